/*
 * Only start is fixed; end and during each have their own setter, and nothing here keeps during
 * equal to end minus start. A caller that moves end must set during itself.
 */
package com.alvara.habitapp.bean;

/**
 * One span of phone use: start and end stamps and its length.
 */
public class DuringTimeBean {
    private long start;
    private long end;
    private long during;

    public DuringTimeBean(long start, long end, long during) {
        this.start = start;
        this.end = end;
        this.during = during;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * Changing end leaves during as it was.
     */
    public void setEnd(long end) {
        this.end = end;
    }

    public long getDuring() {
        return during;
    }

    public void setDuring(long during) {
        this.during = during;
    }
}
