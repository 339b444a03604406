/*
 * Part of the in-memory storage provider that stands in for the real provider behind
 * so.aref.db.spi, which cannot be had: the snapshots of a historized table, each with rows of its
 * own.
 */
package memfs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.aref.DateInterval;
import so.aref.TableDef;
import so.aref.db.AbstractSnapshot;
import so.aref.db.Snapshot;
import so.aref.db.spi.FSDataTableViewSpi;
import so.aref.db.spi.FSSnapshotsTableViewSpi;

public class MemSnapshotsTableViewSpi extends MemTableViewSpi<MemSnapshotsTableViewSpi.MemSnapshot>
        implements FSSnapshotsTableViewSpi {

    static class MemSnapshot extends AbstractSnapshot {

        private final MemDataTableViewSpi rows;

        MemSnapshot(int id, DateInterval interval, MemDataTableViewSpi rows) {
            super(id, interval);
            this.rows = rows;
        }

        @Override
        protected void setInterval(DateInterval interval) {
            super.setInterval(interval);
        }
    }

    private int nextId;
    /**
     * The intervals given by updateSnapshot, by snapshot id, until they reach the committed
     * snapshots.
     */
    private final Map<Integer, DateInterval> intervals = new HashMap<Integer, DateInterval>();

    MemSnapshotsTableViewSpi(TableDef tableDef) {
        super(tableDef);
    }

    @Override
    public synchronized List<Snapshot> getSnapshots() {
        return new ArrayList<Snapshot>(committed.values());
    }

    @Override
    public synchronized Snapshot getSnapshot(int id) {
        return committed.get(id);
    }

    @Override
    public synchronized FSDataTableViewSpi getSnapshotTable(int id) {
        MemSnapshot snapshot = current().get(id);
        return snapshot != null ? snapshot.rows : null;
    }

    @Override
    public synchronized Snapshot insertSnapshot(DateInterval interval, Date timestamp) {
        MemSnapshot snapshot = new MemSnapshot(nextId++, interval, new MemDataTableViewSpi(getTableDef()));
        snapshot.rows.updateTimestamp(timestamp);
        current().put(snapshot.getId(), snapshot);
        return snapshot;
    }

    /**
     * The committed snapshot, and so every adapter made from it, takes the new interval once the
     * change is committed.
     */
    @Override
    public synchronized boolean updateSnapshot(int id, DateInterval interval, Date timestamp) {
        MemSnapshot snapshot = current().get(id);
        if (snapshot == null) {
            return false;
        }
        snapshot.rows.updateTimestamp(timestamp);
        intervals.put(id, interval);
        changed();
        return true;
    }

    @Override
    protected void committedChanged() {
        for (Map.Entry<Integer, DateInterval> entry : intervals.entrySet()) {
            MemSnapshot snapshot = committed.get(entry.getKey());
            if (snapshot != null) {
                snapshot.setInterval(entry.getValue());
            }
        }
        intervals.clear();
    }

    @Override
    public synchronized void rollbackTransaction() {
        super.rollbackTransaction();
        intervals.clear();
    }

    @Override
    public synchronized boolean deleteSnapshot(int id) {
        return current().remove(id) != null;
    }
}
