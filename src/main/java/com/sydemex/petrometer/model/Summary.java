package com.sydemex.petrometer.model;

public class Summary {

    public Summary(int count, String code, String unit, String label) {
        setCount(count);
        setLabel(label);
        setUnit(unit);
        setCode(code);
    }

    public float getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private int count;
    private String label;
    private String unit;
    private String code;
}
