package com.mitario.baseapp.api;

/**
 * Answer of UpdateUtil.itNeedsUpdate: whether a game is due for new results, when its next update
 * is (ms; in the past while due) and the date of its latest stored draw (0 when none).
 */
public class TimerChecker {

    private final boolean needsUpdate;
    private final long nextUpdateLong;
    private final long lastDrawLong;

    public TimerChecker(boolean needsUpdate, long nextUpdateLong, long lastDrawLong) {
        this.needsUpdate = needsUpdate;
        this.nextUpdateLong = nextUpdateLong;
        this.lastDrawLong = lastDrawLong;
    }

    public boolean needsUpdate() {
        return needsUpdate;
    }

    public long getNextUpdateLong() {
        return nextUpdateLong;
    }

    public long getLastDrawLong() {
        return lastDrawLong;
    }

    @Override
    public String toString() {
        return "TimerChecker{needsUpdate=" + needsUpdate +
                ", nextUpdateLong=" + nextUpdateLong +
                ", lastDrawLong=" + lastDrawLong + '}';
    }
}
