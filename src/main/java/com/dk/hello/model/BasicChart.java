/*
 * Carries two summary counts, total sign-in days and achieved habits, as package-visible ints with
 * getters and setters.
 */
package com.dk.hello.model;

public class BasicChart {
    int signTotal;          // 签到总天数
    int okHabitNum;         // 达成习惯数量

    public int getOkHabitNum() {
        return okHabitNum;
    }

    public void setOkHabitNum(int okHabitNum) {
        this.okHabitNum = okHabitNum;
    }

    public int getSignTotal() {
        return signTotal;
    }

    public void setSignTotal(int signTotal) {
        this.signTotal = signTotal;
    }
}
