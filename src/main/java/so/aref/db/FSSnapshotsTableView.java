/*
 * Declares the snapshot side of a table view: snapshots listed by date interval, looked up by id
 * or date, the current snapshot's table, and inserting, updating, deleting or resetting snapshots.
 */
package so.aref.db;

import java.util.Date;
import java.util.Set;
import java.util.SortedMap;

import so.aref.DateInterval;

public interface FSSnapshotsTableView extends FSTableView {

    public Set<DateInterval> getDateIntervals();

    public SortedMap<DateInterval, Snapshot> getIntervals();

    public Snapshot getSnapshot(int snapshotId);

    public HTFSTableView getNowSnapshotTable();

    public HTFSTableView getSnapshotTable(Date date);

    public Snapshot insertSnapshot(DateInterval interval, Date maxTime);

    public boolean updateSnapshot(int snapshotId, DateInterval interval, Date stamp);

    public boolean deleteSnapshot(int snapshotId);

    public void reset();

}
