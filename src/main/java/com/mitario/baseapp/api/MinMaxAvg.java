package com.mitario.baseapp.api;

/**
 * Minimum, average and maximum of a statistic column. Min and max are whole numbers (they are
 * stored as settings text and parsed back as ints); an empty instance has all three null.
 */
public class MinMaxAvg {

    private Integer min;
    private Float avg;
    private Integer max;

    public MinMaxAvg() {
    }

    public MinMaxAvg(Integer min, Float avg, Integer max) {
        this.min = min;
        this.avg = avg;
        this.max = max;
    }

    public Integer getMin() {
        return min;
    }

    public Float getAvg() {
        return avg;
    }

    public void setAvg(Float avg) {
        this.avg = avg;
    }

    public Integer getMax() {
        return max;
    }

    @Override
    public String toString() {
        return "MinMaxAvg{min=" + min + ", avg=" + avg + ", max=" + max + '}';
    }
}
