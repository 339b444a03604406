/*
 * A snapshot, seen as an id and the date interval it covers.
 */
package so.aref.db;

import so.aref.DateInterval;

public interface Snapshot {

    public int getId();

    public DateInterval getInterval();
}
