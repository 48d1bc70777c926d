package com.galtavik.lightstopwatch.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One timed run: its duration in milliseconds and its laps. The lap list is never null, so laps
 * can be added to a new Run.
 */
public class Run {

    private int id;
    private String name;
    private long duration;
    /**
     * Final and handed out by getLaps, so callers add to and clear this very list, and the table
     * model reads it too.
     */
    private final List<Lap> laps = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public List<Lap> getLaps() {
        return laps;
    }

}
