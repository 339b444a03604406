/*
 * Serves the snapshots of a historized table and caches them in a DITreeMap keyed by their date
 * intervals; the map is built from the spi on first request. Inserting, updating and deleting a
 * snapshot, and committing, each go to the spi first and then drop the cache, so the next read
 * rebuilds it from the spi. A date is turned into a snapshot by looking up a temporary interval in
 * that map. That snapshot's rows come wrapped in a new HTFSTableViewImpl over the spi's table for
 * its id.
 */
package so.aref.db;

import java.util.Date;
import java.util.Set;
import java.util.SortedMap;

import so.aref.DITreeMap;
import so.aref.DateInterval;
import so.aref.db.spi.FSSnapshotsTableViewSpi;

/**
 * The snapshots of a historized table. The map from their intervals is kept until reset or a
 * change through this view.
 */
class FSSnapshotsTableViewImpl extends FSTableViewImpl implements FSSnapshotsTableView {

    private DITreeMap<Snapshot> intervals;

    FSSnapshotsTableViewImpl(FSTable fsTable, FSSnapshotsTableViewSpi spi) {
        super(fsTable, spi);
    }

    private FSSnapshotsTableViewSpi snapshots() {
        return (FSSnapshotsTableViewSpi) spi;
    }

    @Override
    public synchronized SortedMap<DateInterval, Snapshot> getIntervals() {
        // Null means the map was never built or was reset. getIntervals and reset are both
        // synchronized, so a rebuild and a clear cannot interleave.
        if (intervals == null) {
            intervals = new DITreeMap<Snapshot>();
            for (Snapshot snapshot : snapshots().getSnapshots()) {
                intervals.put(snapshot.getInterval(), snapshot);
            }
        }
        // Callers get the cache itself, which stays in use until the next reset replaces the
        // field.
        return intervals;
    }

    @Override
    public Set<DateInterval> getDateIntervals() {
        return getIntervals().keySet();
    }

    @Override
    public Snapshot getSnapshot(int snapshotId) {
        // Goes straight to the spi and does not use the interval cache.
        return snapshots().getSnapshot(snapshotId);
    }

    @Override
    public HTFSTableView getNowSnapshotTable() {
        return getSnapshotTable(new Date());
    }

    @Override
    public HTFSTableView getSnapshotTable(Date date) {
        Snapshot snapshot = getIntervals().get(DateInterval.getTempFrom(date));
        // A date that no interval holds gives null rather than an exception.
        if (snapshot == null) {
            return null;
        }
        return new HTFSTableViewImpl(fsTable, snapshots().getSnapshotTable(snapshot.getId()), snapshot);
    }

    @Override
    public Snapshot insertSnapshot(DateInterval interval, Date maxTime) {
        Snapshot snapshot = snapshots().insertSnapshot(interval, maxTime);
        reset();
        return snapshot;
    }

    @Override
    public boolean updateSnapshot(int snapshotId, DateInterval interval, Date stamp) {
        boolean updated = snapshots().updateSnapshot(snapshotId, interval, stamp);
        reset();
        return updated;
    }

    @Override
    public boolean deleteSnapshot(int snapshotId) {
        boolean deleted = snapshots().deleteSnapshot(snapshotId);
        reset();
        return deleted;
    }

    @Override
    public boolean commitTransaction() {
        boolean commited = super.commitTransaction();
        reset();
        return commited;
    }

    @Override
    public synchronized void reset() {
        intervals = null;
    }
}
