package com.alvara.habitapp.appStatistics.domain;

/**
 * One span in which an app stayed in the foreground; spans order by their start.
 */
public class OneTimeDetails implements Comparable<OneTimeDetails> {
    private long startTimeStamp;
    private long stopTimeStamp;

    public OneTimeDetails(long startTimeStamp, long stopTimeStamp) {
        this.startTimeStamp = startTimeStamp;
        this.stopTimeStamp = stopTimeStamp;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getStopTimeStamp() {
        return stopTimeStamp;
    }

    @Override
    public int compareTo(OneTimeDetails other) {
        return Long.compare(startTimeStamp, other.startTimeStamp);
    }
}
