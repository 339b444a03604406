/*
 * Pools one MemRow per row position for a table, each sized to the table's column count and held
 * weakly. A row that no caller keeps can be collected and is recreated empty on the next getRow
 * for its position. Stale entries are purged from the queue on each getRow, and reset empties the
 * map.
 */
package so.aref.mem;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RowsInTablePool {
    private final ReferenceQueue<Object> rQueue = new ReferenceQueue<Object>();
    private final Map<Integer,Entry> rows = new HashMap<Integer, Entry>();
    private final MemTable table;

    RowsInTablePool(MemTable table) {
        this.table = table;
    }

    private MemRow createRow() {
        return new MemRow(table.getColumnCount());
    }

    private void expungeStaleRows() {
        for (Object r = rQueue.poll(); r != null; r = rQueue.poll()) {
            Entry e = (Entry)r;
            // A row made anew for the position keeps its entry.
            if (rows.get(e.pos) == e) {
                rows.remove(e.pos);
            }
        }
    }

    private MemRow get(int pos) {
        Entry e = rows.get(pos);
        if (e != null) return e.get();
        return null;
    }

    private void put(int pos, MemRow row) {
        Entry e = new Entry(pos, row, rQueue);
        rows.put(pos, e);
    }

    /**
     * Callers asking for the same position while its row is still reachable share one MemRow; for
     * example, getRow(7) twice returns the same object unless it was collected between the calls.
     */
    MemRow getRow(int pos) {
        synchronized (this) {
            expungeStaleRows();
            MemRow row = get(pos);
            if (row == null) {
                row = createRow();
                put(pos, row);
            }
            return row;
        }
    }

    /**
     * Rows handed out earlier remain usable objects, but later getRow calls for their positions
     * create new ones; the reference queue is not drained here.
     */
    void reset() {
        synchronized (this) {
            rows.clear();
        }
    }


    /**
     * Equality and hash use only the position, so expungeStaleRows compares entries with == to
     * keep an entry made anew for the same position.
     */
    private static class Entry extends WeakReference<MemRow> {
        private final int pos;
        /**
         * Allows to associate a row position with the weak reference.
         */
        Entry(int pos, MemRow row, ReferenceQueue<? super MemRow> rQueue) {
            super(row, rQueue);
            this.pos = pos;
        }
        int getPos() {
            return pos;
        }

        @Override
        public int hashCode() {
            return pos;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                Entry other = (Entry)obj;
                return pos == other.pos;
            }
            return false;
        }
    }

}
