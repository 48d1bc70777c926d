package com.galtavik.lightstopwatch.entity;

/**
 * One lap of a run. Duration is measured from the previous lap, total duration from the start,
 * both in milliseconds.
 */
public class Lap {

    private int id;
    private long duration;
    /**
     * Each total is the previous total plus this duration, e.g. laps of 300 and 700 ms have totals
     * 300 and 1000.
     */
    private long totalDuration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

}
