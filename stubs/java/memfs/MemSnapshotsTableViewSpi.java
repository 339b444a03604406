/*
 * Part of the in-memory storage provider that stands in for the real provider behind
 * so.aref.db.spi, which cannot be had: the snapshots of a historized table, each with rows of its
 * own. Changes made in a transaction are seen once it commits.
 */
package memfs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import so.aref.DateInterval;
import so.aref.TableDef;
import so.aref.db.AbstractSnapshot;
import so.aref.db.Snapshot;
import so.aref.db.spi.FSDataTableViewSpi;
import so.aref.db.spi.FSSnapshotsTableViewSpi;

public class MemSnapshotsTableViewSpi implements FSSnapshotsTableViewSpi {

    private static class MemSnapshot extends AbstractSnapshot {

        private final MemDataTableViewSpi rows;

        MemSnapshot(int id, DateInterval interval, MemDataTableViewSpi rows) {
            super(id, interval);
            this.rows = rows;
        }
    }

    private final TableDef tableDef;
    private TreeMap<Integer, MemSnapshot> committed = new TreeMap<Integer, MemSnapshot>();
    /**
     * The snapshots as the open transaction has changed them; null outside a transaction.
     */
    private TreeMap<Integer, MemSnapshot> changed;
    private int nextId;

    MemSnapshotsTableViewSpi(TableDef tableDef) {
        this.tableDef = tableDef;
    }

    @Override
    public TableDef getTableDef() {
        return tableDef;
    }

    @Override
    public synchronized boolean startTransaction() {
        if (changed != null) {
            return false;
        }
        changed = new TreeMap<Integer, MemSnapshot>(committed);
        return true;
    }

    @Override
    public synchronized boolean commitTransaction() {
        if (changed == null) {
            return false;
        }
        committed = changed;
        changed = null;
        return true;
    }

    @Override
    public synchronized void rollbackTransaction() {
        changed = null;
    }

    private TreeMap<Integer, MemSnapshot> snapshots() {
        return changed != null ? changed : committed;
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
        MemSnapshot snapshot = snapshots().get(id);
        return snapshot != null ? snapshot.rows : null;
    }

    @Override
    public synchronized Snapshot insertSnapshot(DateInterval interval, Date timestamp) {
        MemSnapshot snapshot = new MemSnapshot(nextId++, interval, new MemDataTableViewSpi(tableDef));
        snapshot.rows.updateTimestamp(timestamp);
        snapshots().put(snapshot.getId(), snapshot);
        return snapshot;
    }

    /**
     * The snapshot is replaced, so a transaction's change does not reach the committed one.
     */
    @Override
    public synchronized boolean updateSnapshot(int id, DateInterval interval, Date timestamp) {
        MemSnapshot snapshot = snapshots().get(id);
        if (snapshot == null) {
            return false;
        }
        snapshot.rows.updateTimestamp(timestamp);
        snapshots().put(id, new MemSnapshot(id, interval, snapshot.rows));
        return true;
    }

    @Override
    public synchronized boolean deleteSnapshot(int id) {
        return snapshots().remove(id) != null;
    }
}
