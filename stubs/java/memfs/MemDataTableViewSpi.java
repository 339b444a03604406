/*
 * Part of the in-memory storage provider that stands in for the real provider behind
 * so.aref.db.spi, which cannot be had: rows under row ids. Indexes and loaders show the committed
 * rows.
 */
package memfs;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import so.aref.Row;
import so.aref.TableDef;
import so.aref.TableRow;
import so.aref.db.FSIndex;
import so.aref.db.FSLoader;
import so.aref.db.spi.FSDataTableViewSpi;

public class MemDataTableViewSpi extends MemTableViewSpi<Object[]> implements FSDataTableViewSpi {

    /**
     * The committed row ids in the order of a column, by column; cleared by every committed change.
     */
    private final Map<Integer, int[]> orders = new HashMap<Integer, int[]>();
    private int nextRowId;
    private Date timestamp;

    MemDataTableViewSpi(TableDef tableDef) {
        super(tableDef);
    }

    /**
     * Nulls after every value, byte arrays by their signed bytes, other values in their natural
     * order.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object value, Object other) {
        if (value == null || other == null) {
            return value == other ? 0 : (value == null ? 1 : -1);
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            byte[] otherBytes = (byte[]) other;
            for (int i = 0; i < Math.min(bytes.length, otherBytes.length); i++) {
                if (bytes[i] != otherBytes[i]) {
                    return bytes[i] < otherBytes[i] ? -1 : 1;
                }
            }
            return Integer.compare(bytes.length, otherBytes.length);
        }
        return ((Comparable<Object>) value).compareTo(other);
    }

    @Override
    protected void committedChanged() {
        orders.clear();
    }

    private boolean put(Integer rowId, TableRow row) {
        Object[] values = new Object[getTableDef().getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        current().put(rowId, values);
        changed();
        return true;
    }

    /**
     * The id of the committed row at a position in the order of column 0, or null.
     */
    private Integer rowIdAt(int index) {
        int[] ids = sorted(0);
        return index >= 0 && index < ids.length && current().containsKey(ids[index]) ? ids[index] : null;
    }

    @Override
    public synchronized boolean insertRow(TableRow row) {
        return put(nextRowId++, row);
    }

    @Override
    public synchronized boolean updateRow(TableRow row, int index) {
        Integer rowId = rowIdAt(index);
        return rowId != null && put(rowId, row);
    }

    @Override
    public synchronized boolean deleteRow(TableRow row, int index) {
        Integer rowId = rowIdAt(index);
        if (rowId == null) {
            return false;
        }
        current().remove(rowId);
        changed();
        return true;
    }

    @Override
    public synchronized boolean deleteAll() {
        current().clear();
        changed();
        return true;
    }

    @Override
    public synchronized int getRowCount() {
        return committed.size();
    }

    @Override
    public synchronized Date getTimestamp() {
        return timestamp;
    }

    @Override
    public synchronized void updateTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    private int[] sorted(final int column) {
        int[] ids = orders.get(column);
        if (ids == null) {
            Integer[] boxed = committed.keySet().toArray(new Integer[0]);
            Arrays.sort(boxed, (rowId, other) -> compare(committed.get(rowId)[column], committed.get(other)[column]));
            ids = new int[boxed.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = boxed[i];
            }
            orders.put(column, ids);
        }
        return ids;
    }

    /**
     * The first position in the order of column whose value comes after value, or from value on
     * when inclusive.
     */
    private synchronized int bound(int column, Object value, boolean inclusive) {
        int[] ids = sorted(column);
        int low = 0;
        int high = ids.length;
        while (low < high) {
            int middle = (low + high) >>> 1;
            int cmp = compare(committed.get(ids[middle])[column], value);
            if (cmp < 0 || (cmp == 0 && !inclusive)) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }

    @Override
    public FSIndex sortBy(final int column) {
        return new FSIndex() {

            @Override
            public int getSortedColumn() {
                return column;
            }

            @Override
            public int getRowCount() {
                synchronized (MemDataTableViewSpi.this) {
                    return sorted(column).length;
                }
            }

            @Override
            public int getRowId(int pos) {
                synchronized (MemDataTableViewSpi.this) {
                    return sorted(column)[pos];
                }
            }

            @Override
            public int indexOf(Object value) {
                synchronized (MemDataTableViewSpi.this) {
                    int pos = findGE(value);
                    return pos != -1 && compare(committed.get(getRowId(pos))[column], value) == 0 ? pos : -1;
                }
            }

            /**
             * The last row equal to value, else the first row above it, else -1.
             */
            @Override
            public int findGE(Object value) {
                synchronized (MemDataTableViewSpi.this) {
                    int pos = bound(column, value, false);
                    if (pos > 0 && compare(committed.get(getRowId(pos - 1))[column], value) == 0) {
                        return pos - 1;
                    }
                    return pos < sorted(column).length ? pos : -1;
                }
            }

            /**
             * The first row equal to value, else the last row below it, else -1.
             */
            @Override
            public int findLE(Object value) {
                synchronized (MemDataTableViewSpi.this) {
                    int pos = bound(column, value, true);
                    if (pos < sorted(column).length && compare(committed.get(getRowId(pos))[column], value) == 0) {
                        return pos;
                    }
                    return pos - 1;
                }
            }
        };
    }

    @Override
    public FSLoader loader(final FSIndex index) {
        return new FSLoader() {

            @Override
            public FSIndex getIndex() {
                return index;
            }

            @Override
            public int getRowCount() {
                return index.getRowCount();
            }

            @Override
            public boolean loadRow(int rowId, Row row) {
                synchronized (MemDataTableViewSpi.this) {
                    Object[] values = committed.get(rowId);
                    if (values == null) {
                        return false;
                    }
                    for (int i = 0; i < values.length; i++) {
                        row.set(i, values[i]);
                    }
                    return true;
                }
            }
        };
    }
}
