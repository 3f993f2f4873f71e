/*
 * Pairs two int counters, exp and usedExp; the fields are public, so callers can bypass the
 * getters and setters.
 */
package com.dk.hello.model;

public class UsedExp {
    public int exp;
    public int usedExp;

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getUsedExp() {
        return usedExp;
    }

    public void setUsedExp(int usedExp) {
        this.usedExp = usedExp;
    }

}
