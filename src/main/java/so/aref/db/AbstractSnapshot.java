/*
 * Holds a snapshot's id, fixed at construction, and its date interval, which subclasses may
 * replace through setInterval.
 */
package so.aref.db;

import so.aref.DateInterval;

public abstract class AbstractSnapshot implements Snapshot {

    private final int id;
    private DateInterval interval;

    protected AbstractSnapshot(int id, DateInterval interval) {
        this.id = id;
        this.interval = interval;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public DateInterval getInterval() {
        return interval;
    }

    protected void setInterval(DateInterval interval) {
        this.interval = interval;
    }

}
