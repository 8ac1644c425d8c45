package com.belrovan.xd.model.entity;

/**
 * One chart entry: a label, its value, its colour and an optional description text.
 */
public class BelrovanChartData {

    private String label;
    private float value;
    private int color;
    private String description;

    public BelrovanChartData(String label, float value, int color) {
        this.label = label;
        this.value = value;
        this.color = color;
    }

    public BelrovanChartData(String label, float value, int color, String description) {
        this(label, value, color);
        this.description = description;
    }

    public float getValue() {
        return value;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
