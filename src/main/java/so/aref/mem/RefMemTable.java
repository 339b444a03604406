/*
 * Wraps a TableAdapter and hands out one MemTableConnection per sorted column. Each connection is
 * held only through a weak Entry, so one that no caller references can be collected and is later
 * rebuilt by getConnection. Rows shared across connections come from a RowsInTablePool made by the
 * factory. reset copies the adapter's revision and resets every live connection and the row pool,
 * while refresh forwards to every live connection. Every access to the connection map happens
 * while holding this table's own lock.
 */
package so.aref.mem;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import so.aref.TableDef;
import so.aref.db.TableAdapter;

/**
 * Represents a wrapper of TableAdapter.
 * The Table is a thread-safe.
 */
public class RefMemTable extends AbstractMemTable {
    private final RowsInTablePool rowsPool;
    private final ReferenceQueue<Object> rQueue = new ReferenceQueue<Object>();
    /**
     * Keyed by sorted column. An entry whose connection was collected stays here until
     * expungeStaleTC polls it from rQueue, so a present key can still yield a null connection.
     */
    private final Map<Integer,Entry> connections = new HashMap<Integer, Entry>();
    /**
     * Set from the adapter in reset and read under the same lock by getRevision.
     */
    private int revision;

    public RefMemTable(MemFactory factory, TableAdapter dbTable) {
        super(factory, dbTable);
        rowsPool = factory.createRowsInTablePool(this);
    }

    public int getRevision() {
        synchronized (this) {
            return revision;
        }
    }
    

    private void expungeStaleTC() {
        for (Object r = rQueue.poll(); r != null; r = rQueue.poll()) {
            Entry e = (Entry) r;
            // Each polled reference is an Entry whose connection was collected. A newer
            // connection for the column keeps its entry.
            if (connections.get(e.sortedColumn) == e) {
                connections.remove(e.sortedColumn);
            }
        }
    }

    /**
     * Returns null both when no entry exists and when the entry's connection was already
     * collected; getConnection treats both cases as needing a new connection.
     */
    private MemTableConnection get(int scolumn) {
        Entry e = connections.get(scolumn);
        if (e != null) return e.get();
        return null;
    }

    private void put(int scolumn, MemTableConnection con) {
        connections.put(scolumn, new Entry(scolumn, con, rQueue));
    }
    
    /**
     * Connections already collected are skipped, and stale entries are not expunged here, unlike
     * in refresh and getConnection.
     */
    public void reset() {
        synchronized (this) {
            revision = dbTable.getRevision();
            for (Entry entry : connections.values()) {
                MemTableConnection con = entry.get();
                if (con != null) {
                    con.reset();
                }
            }
            rowsPool.reset();
        }
        
    }

    protected MemTableConnection createConnection(int scolumn) {
        return factory.createMemTableConnection(this, scolumn);
    }

    public TableDef getTableDef() {
        return getDBTable().getTableDef();
    }

    @Override
    public final int getColumnCount() {
        return getTableDef().getColumnCount();
    }

    public final String getColumnName(int column) {
        return getTableDef().getColumnName(column);
    }

    public final int getColumnType(int column) {
        return getTableDef().getColumnType(column);
    }

    @Override
    public MemRow getGlobalRow(int pos) {
        return rowsPool.getRow(pos);
    }

    /**
     * Example: two calls for column 2 return the same object while the first result is still
     * referenced. Once it has been collected, the next call expunges its entry and builds a new
     * connection through the factory.
     */
    public MemTableConnection getConnection(int sortedColumn) {
        synchronized (this) {
            expungeStaleTC();
            MemTableConnection con = get(sortedColumn);
            if (con == null) {
                con = createConnection(sortedColumn);
                put(sortedColumn, con);
            }
            return con;
        }
    }

    public MemTableConnection getConnection(int sortColumn, Date date) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void refresh() {
        synchronized (this) {
            expungeStaleTC();
            for (Entry entry : connections.values()) {
                MemTableConnection con = entry.get();
                if (con != null) {
                    con.refresh();
                }
            }
        }
    }

    /**
     * Equality and hash use only the column, not the referent, so two entries for one column
     * compare equal; expungeStaleTC therefore compares with == so a newer entry is not removed.
     */
    private static class Entry extends WeakReference<MemTableConnection> {
        private final int sortedColumn;
        Entry(int sortedColumn, MemTableConnection con, ReferenceQueue<? super MemTableConnection> rQueue) {
            super(con, rQueue);
            this.sortedColumn = sortedColumn;
        }

        int getSortedColumn() {
            return sortedColumn;
        }

        @Override
        public int hashCode() {
            return sortedColumn;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                Entry other = (Entry)obj;
                return sortedColumn == other.sortedColumn;
            }
            return false;
        }        
    }
}
