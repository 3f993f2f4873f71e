/*
 * Describes a named color theme as six int colors, color1 to color6, each with a plain getter and
 * setter; nothing relates the fields to one another or checks their values.
 */
package com.dk.hello.model;

public class AppTheme {

    private String colorName;
    /**
     * With no constructor, unset colors read 0 and the name reads null.
     */
    private int color6;
    private int color5;
    private int color4;
    private int color3;
    private int color2;
    private int color1;

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public int getColor6() {
        return color6;
    }

    public void setColor6(int color6) {
        this.color6 = color6;
    }

    public int getColor5() {
        return color5;
    }

    public void setColor5(int color5) {
        this.color5 = color5;
    }

    public int getColor4() {
        return color4;
    }

    public void setColor4(int color4) {
        this.color4 = color4;
    }

    public int getColor3() {
        return color3;
    }

    public void setColor3(int color3) {
        this.color3 = color3;
    }

    public int getColor2() {
        return color2;
    }

    public void setColor2(int color2) {
        this.color2 = color2;
    }

    public int getColor1() {
        return color1;
    }

    public void setColor1(int color1) {
        this.color1 = color1;
    }
}
