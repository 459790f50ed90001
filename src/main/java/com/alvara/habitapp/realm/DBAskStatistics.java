/*
 * Stores one statistics record as a Realm object: a start and end time, a read-or-write flag and a
 * count, each readable and settable on its own.
 */
package com.alvara.habitapp.realm;

import io.realm.RealmObject;

/**
 * 统计类
 */
public class DBAskStatistics extends RealmObject {

    private long start; //开始时间
    private long end; //结束时间
    private boolean rw;//读还是写
    private int num; //数量

    /**
     * Realm needs this no-argument constructor; a record built through it has rw false and num 0,
     * while start and end stay 0.
     */
    public DBAskStatistics() {
        rw = false;
        num = 0;
    }

    /**
     * Argument values are assigned last, so they decide every field: (10, 20, true, 3) yields rw
     * true and num 3.
     */
    public DBAskStatistics(long start, long end, boolean rw, int num) {
        this.rw = false;
        this.num = 0;
        this.start = start;
        this.end = end;
        this.rw = rw;
        this.num = num;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isRw() {
        return rw;
    }

    public void setRw(boolean rw) {
        this.rw = rw;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public String toString() {
        return "DBAskStatistics{" +
                "start=" + start +
                ", end=" + end +
                ", rw=" + rw +
                ", num=" + num +
                '}';
    }
}
