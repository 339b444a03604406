/*
 * Serializes one table row with its delete and cache-reset flags, and reads rows back from a
 * stream of such records. Each record is an option byte, then a bit set marking null columns, then
 * each non-null value written according to its column type. A deleted row carries only its key
 * columns. A per-thread flag records that the record marked last has been read, so getInstance
 * returns null after it until getFirstInstance starts a new stream.
 */
package so.aref;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.BitSet;

public abstract class AbstractTableRow implements TableRow {
    /**
     * getWriteOptions values are ORed in with these bits, and readOptions receives the whole
     * option byte.
     */
    private static final int LAST = 1;
    private static final int DELETED = 2;
    private static final int CLEAR_ALL = 4;
    private boolean deleted = false;
    private boolean clearAll = false;

    protected AbstractTableRow() {
    }

    protected AbstractTableRow(boolean deleted) {
        this.deleted = deleted;
    }

    protected abstract int getWriteOptions();

    protected abstract void readOptions(int options);

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public boolean resetCache() {
        return clearAll;
    }

    protected void setResetCache(boolean b) {
        clearAll = b;
    }

    @Override
    public void writeObject(DataOutput out, boolean last) throws IOException {
        int options = last ? LAST : 0;
        options |= (isDeleted() ? DELETED : 0);
        options |= (resetCache() ? CLEAR_ALL : 0);
        options |= getWriteOptions();
        out.writeByte(options);
        final TableDef tableDef = this.getTableDef();
        // Example: with 2 keys and 5 columns, a deleted row writes columns 0 and 1 only.
        // readObject reads back the same count because it sees the same flag.
        final int max = (isDeleted() ? tableDef.getKeysCount() : tableDef.getColumnCount());
        final Object[] values = new Object[max];
        BitSet nulls = new BitSet();
        for (int i = 0; i < max; ++i) {
            values[i] = get(i);
            if (values[i] == null) {
                nulls.set(i);
            }
        }
        so.util.IOUtil.writeBits(out, nulls);
        for (int i = 0; i < max; ++i) {
            final int type = tableDef.getColumnType(i);
            if (values[i] != null) {
                IOUtil.writeObject(out, type, values[i]);
            }
        }
    }

    private void readObject(DataInput in, int options) throws IOException {
        deleted = (options & DELETED) != 0;
        clearAll = (options & CLEAR_ALL) != 0;
        readOptions(options);
        final TableDef tableDef = this.getTableDef();
        final int max = (deleted ? tableDef.getKeysCount() : tableDef.getColumnCount());
        final BitSet nulls = so.util.IOUtil.readBits(in);
        for (int i = 0; i < max; ++i) {
            Object value = null;
            if (!nulls.get(i)) {
                final int type = tableDef.getColumnType(i);
                value = IOUtil.readObject(in, type);
            }
            set(i, value);
        }
    }
    private static final ThreadLocal<Boolean> TL_LAST = new ThreadLocal<Boolean>();

    public static TableRow getFirstInstance(DataInput in, ArefFactory factory)
            throws IOException {
        // Clears the end mark that a previous stream left on this thread, so reading can start
        // again.
        TL_LAST.remove();
        return getInstance(in, factory);
    }

    public static TableRow getInstance(DataInput in, ArefFactory factory)
            throws IOException {
        final Object obj = TL_LAST.get();
        if (obj != null) {
            return null;
        }
        final int options = in.readByte() & 0xFF;
        // This only marks the end for this thread. This row is still read and returned, and the
        // next call returns null.
        if ((options & LAST) != 0) {
            TL_LAST.set(Boolean.TRUE);
        }
        AbstractTableRow row = (AbstractTableRow) factory.getTableRow();
        row.readObject(in, options);
        return row;
    }
}
