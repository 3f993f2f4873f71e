/*
 * Holds a text label and a float value; the setters store any value unchanged, including a null
 * label.
 */
package com.dk.hello.model;

/**
 * One point of a line chart.
 */
public class ChartPoint {
    private String label;
    private float value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
