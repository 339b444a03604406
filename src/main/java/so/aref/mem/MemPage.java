/*
 * A page over a window of rows from one MemTableConnection, holding the rows set so far keyed by
 * their global index. It records the connection's revision at construction and checks every row
 * index against the window [start, start + count). It link-counts each MemRow while the page holds
 * it. Reads take the inherited read lock and clear takes the write lock.
 */
package so.aref.mem;

import java.util.HashMap;
import java.util.Map;

import so.aref.AbstractPage;
import so.aref.Row;
import so.aref.TableDef;

public class MemPage extends AbstractPage {

    private final Map<Integer, MemRow> rows = new HashMap<Integer, MemRow>();
    private final MemTableConnection con;
    /**
     * Fixed at construction, so later revisions of the connection leave this page's value
     * unchanged.
     */
    private final int revision;

    MemPage(MemTableConnection con) {
        this.con = con;
        this.revision = con.getRevision();
    }

    @Override
    public int getRevision() {
        lock.readLock().lock();
        try {
            return revision;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Rejects windows outside [0, size]. With 100 rows, start 90 and len 10 pass, but start 95 and
     * len 10 throw because 105 exceeds 100.
     */
    void setPageInfo(int scolumn, int start, int len) {
        int max = con.getSize();
        if (start < 0 || len < 0 || start + len > max) {
            throw new ArrayIndexOutOfBoundsException();
        }
        TableDef def = con.getTable().getTableDef();

        use(def, scolumn, start, len);
    }

    @Override
    protected void setRowImpl(Row row, int rIndex) {
        int start = getStartRow();
        int count = getRowCount();
        if (rIndex < start || rIndex >= start + count) {
            throw new ArrayIndexOutOfBoundsException("MemRow.setRow: rIndex=" + rIndex + " [" + start + "," + (start + count) + ")");
        }
        Row old = rows.get(rIndex);
        if (old != null && old != row) {
            ((MemRow) old).unlink();
        }
        if (old != row) {
            ((MemRow) row).link();
            ((MemRow) row).setLoaded();
            rows.put(rIndex, (MemRow) row);
        }
    }

    public boolean isLoadedRow(int rIndex) {
        lock.readLock().lock();
        try {
            int start = getStartRow();
            int count = getRowCount();
            if (rIndex < start || rIndex >= start + count) {
                throw new ArrayIndexOutOfBoundsException("MemRow.isLoadedRow: rIndex=" + rIndex + " [" + start + "," + (start + count) + ")");
            }
            Row row = rows.get(rIndex);
            return (row != null && row.isLoaded());
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    protected boolean hasPageToLoad() {
        lock.readLock().lock();
        try {
            // Because setRowImpl accepts only indices inside the window, holding 10 rows in a
            // 10-row window means every slot is filled.
            return rows.size() != getRowCount();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    protected void clear() {
        // Each held row is unlinked before the map is emptied, undoing the links this page added.
        lock.writeLock().lock();
        try {
            for (MemRow row : rows.values()) {
                row.unlink();
            }
            rows.clear();
            super.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean isNeededPage() {
        return false;
    }

    @Override
    public Row getGlobalRow(int pos) {
        return con.getGlobalRow(pos);
    }

    @Override
    public Row getRow(int rIndex) {
        lock.readLock().lock();
        try {
            int start = getStartRow();
            int count = getRowCount();
            if (rIndex < start || rIndex >= start + count) {
                throw new ArrayIndexOutOfBoundsException("MemRow.getRow: rIndex=" + rIndex + " [" + start + "," + (start + count) + ")");
            }
            // Null when no row has been set at that index yet.
            return rows.get(rIndex);
        } finally {
            lock.readLock().unlock();
        }
    }
}
