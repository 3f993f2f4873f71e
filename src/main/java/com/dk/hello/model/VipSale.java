/*
 * Describes a VIP sale: an active flag, start and end times, a main sale text, left and right sub
 * texts, and a unit for the right one. Fields have package access, so classes in this package can
 * read them without the accessors, and nothing checks that start comes before end.
 */
package com.dk.hello.model;

public class VipSale {
    boolean isActivate;
    long startTime;
    long endTime;
    String saleText;
    String leftSubText;
    String rightSubText;
    String rightUnit;

    /**
     * Because the accessors are named isActivate and setActivate, bean-style tools see a property
     * called activate.
     */
    public boolean isActivate() {
        return isActivate;
    }

    public void setActivate(boolean activate) {
        isActivate = activate;
    }

    public String getSaleText() {
        return saleText;
    }

    public void setSaleText(String saleText) {
        this.saleText = saleText;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLeftSubText() {
        return leftSubText;
    }

    public void setLeftSubText(String leftSubText) {
        this.leftSubText = leftSubText;
    }

    public String getRightSubText() {
        return rightSubText;
    }

    public void setRightSubText(String rightSubText) {
        this.rightSubText = rightSubText;
    }

    public String getRightUnit() {
        return rightUnit;
    }

    public void setRightUnit(String rightUnit) {
        this.rightUnit = rightUnit;
    }
}
