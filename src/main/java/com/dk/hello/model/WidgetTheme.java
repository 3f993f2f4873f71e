/*
 * Holds a display style: a background color and background address, values named noneCircle and
 * okCircle, and colors for the number and the habit name. There are no checks or defaults beyond
 * Java's 0 and null.
 */
package com.dk.hello.model;

public class WidgetTheme {
    /**
     * Colors are stored as plain ints with no range check, and unset fields read 0.
     */
    private int backColor;
    private String backUrl;
    private int noneCircle;
    private int okCircle;
    private int numberColor;
    private int habitNameColor;

    public int getBackColor() {
        return backColor;
    }

    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public int getNoneCircle() {
        return noneCircle;
    }

    public void setNoneCircle(int noneCircle) {
        this.noneCircle = noneCircle;
    }

    public int getOkCircle() {
        return okCircle;
    }

    public void setOkCircle(int okCircle) {
        this.okCircle = okCircle;
    }

    public int getNumberColor() {
        return numberColor;
    }

    public void setNumberColor(int numberColor) {
        this.numberColor = numberColor;
    }

    public int getHabitNameColor() {
        return habitNameColor;
    }

    public void setHabitNameColor(int habitNameColor) {
        this.habitNameColor = habitNameColor;
    }
}
