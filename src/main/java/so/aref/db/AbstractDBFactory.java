/*
 * Keeps at most one table adapter per table name, holding each adapter only through a weak
 * reference so it can be collected once nothing else uses it. Subclasses build adapters in create;
 * createTableAdapter replaces whatever was registered for the name, and getTableAdapter returns
 * the registered adapter or null. Both public methods hold the same write lock for their whole
 * run, and each map access first purges entries whose adapters were collected.
 */
package so.aref.db;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class AbstractDBFactory implements DBFactory {

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReferenceQueue<TableAdapter> rQueue = new ReferenceQueue<TableAdapter>();
    /**
     * Name to entry; the map holds the entries strongly but the adapters only weakly.
     */
    private final Map<String, Entry> adapters = new HashMap<String, Entry>();

    protected AbstractDBFactory() {
    }

    /**
     * Called under the write lock after any old entry for the name is removed; the result is
     * registered weakly, so the caller must keep a reference to it.
     */
    protected abstract TableAdapter create(String tName, FSDataTableView tableView);

    /**
     * Drains cleared references from the queue and removes their map entries, unless a newer
     * adapter has taken the name. Runs before every get and put.
     */
    private void expungeStalepages() {
        for (Object r = rQueue.poll(); r != null; r = rQueue.poll()) {
            Entry e = (Entry) r;
            // Compares with == rather than equals, because equals looks only at the name and would
            // also match the newer entry registered under it.
            if (adapters.get(e.tableName) == e) {
                adapters.remove(e.tableName);
            }
        }
    }

    private TableAdapter get(String tName) {
        expungeStalepages();
        Entry e = adapters.get(tName);
        if (e == null) {
            return null;
        }
        // Null when the adapter was collected but its entry has not reached the queue yet.
        return e.get();
    }

    private void put(String tName, TableAdapter adaper) {
        expungeStalepages();
        adapters.put(tName, new Entry(tName, adaper, rQueue));
    }

    @Override
    public final TableAdapter getTableAdapter(String tName) {
        // The write lock, because get drops the entries of collected adapters from the map.
        lock.writeLock().lock();
        try {
            return get(tName);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public final TableAdapter createTableAdapter(String tName, FSDataTableView tableView) {
        lock.writeLock().lock();
        try {
            // The old adapter stays usable by whoever holds it but is no longer returned for this
            // name.
            adapters.remove(tName);
            TableAdapter rval = create(tName, tableView);
            put(tName, rval);
            return rval;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Weak reference to an adapter that carries its name, so a cleared entry taken from the queue
     * can be traced back to its map key.
     */
    private static class Entry extends WeakReference<TableAdapter> {

        private final String tableName;

        Entry(String tName, TableAdapter adapter, ReferenceQueue<TableAdapter> rQueue) {
            super(adapter, rQueue);
            this.tableName = tName;
        }

        String getTableName() {
            return tableName;
        }

        /**
         * Hash and equality use the name only, not the referenced adapter.
         */
        @Override
        public int hashCode() {
            return this.tableName.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                Entry other = (Entry) obj;
                return this.tableName.equals(other.tableName);
            }
            return false;
        }

    }
}
