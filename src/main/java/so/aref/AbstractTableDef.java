/*
 * Table definition that stores column types in two arrays, keys first and then fields, and
 * serializes itself to a compact byte form. The stream starts with a historized flag, which
 * getInstance reads to choose the factory method that creates the object. readObject then restores
 * the arrays, the column names, the sortable bits and, for historized definitions, the DI type,
 * passing the last three to the subclass through the abstract setters. A static default factory,
 * set once, serves the getInstance overloads that take no factory.
 */
package so.aref;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.BitSet;
import java.util.logging.Logger;

public abstract class AbstractTableDef implements TableDef {
    /**
     * This can be set only once, through setDefaultFactory. Until then, the getInstance overloads
     * without a factory argument throw.
     */
    private static TableDefFactory defaultFactory = null;

    public static void setDefaultFactory(TableDefFactory defFactory) {
        synchronized (AbstractTableDef.class) {
            if (defaultFactory != null) {
                throw new IllegalStateException("Default factory has been set.");
            }
            defaultFactory = defFactory;
        }
    }
    /**
     * Column c is keys[c] when c is below the key count, and fields[c - keyCount] otherwise.
     */
    private int[] keys, fields;

    protected AbstractTableDef() {
    }

    protected abstract BitSet getSortables();

    protected abstract void setSortables(BitSet sortables);

    protected abstract void setColumnName(int column, String name);

    protected abstract void setDIType(int diType);

    protected void setKeys(int[] keys) {
        // Copies the argument, so later changes made by the caller do not reach this definition.
        this.keys = new int[keys.length];
        System.arraycopy(keys, 0, this.keys, 0, keys.length);
    }

    protected void setFields(int[] fields) {
        this.fields = new int[fields.length];
        System.arraycopy(fields, 0, this.fields, 0, fields.length);
    }

    @Override
    public int getKeysCount() {
        return keys != null ? keys.length : 0;
    }

    @Override
    public int getColumnCount() {
        return getKeysCount() + (fields != null ? fields.length : 0);
    }

    @Override
    public int getColumnType(int column) {
        if (column < 0) {
            throw new IndexOutOfBoundsException("Column is negative: " + column);
        }
        final int keyCount = getKeysCount();
        // Example: with 2 keys and 3 fields, column 3 maps to fields[1]. Column 5 throws, because
        // 5 - 2 = 3 is not below 3.
        if (column < keyCount) {
            return keys[column];
        } else {
            column -= keyCount;
            final int fldCount = (fields != null ? fields.length : 0);
            if (column < fldCount) {
                return fields[column];
            } else {
                throw new IndexOutOfBoundsException("column=" + column + ", len=" + getColumnCount());
            }
        }
    }

    private void writeIntArray(DataOutputStream out, int[] array) throws IOException {
        so.util.IOUtil.writeLen(out, array.length);
        for (int i = 0; i < array.length; ++i) {
            // Each type is written as one byte, so only its low 8 bits are kept. readIntArray
            // reads the byte back unsigned, giving a value from 0 to 255.
            out.writeByte(array[i]);
        }
    }

    private int[] readIntArray(DataInputStream in) throws IOException {
        final int len = so.util.IOUtil.readLen(in);
        final int[] array = new int[len];
        for (int i = 0; i < array.length; ++i) {
            array[i] = in.readByte() & 0xFF;
        }
        return array;
    }

    /**
     * The order here must match readObject exactly: key types, field types, one name per column,
     * the sortable bits, then the DI type byte only for historized definitions.
     */
    private void writeObject(DataOutputStream out) throws IOException {
        writeIntArray(out, keys);
        writeIntArray(out, fields);
        final int len = getColumnCount();
        for (int i = 0; i < len; ++i) {
            so.util.IOUtil.writeString(out, getColumnName(i));
        }
        so.util.IOUtil.writeBits(out, getSortables());
        if (isHistorized()) {
            out.writeByte(getDIType());
        }
    }

    private void readObject(DataInputStream in) throws IOException {
        keys = readIntArray(in);
        fields = readIntArray(in);
        final int len = getColumnCount();
        for (int i = 0; i < len; ++i) {
            setColumnName(i, so.util.IOUtil.readString(in));
        }
        setSortables(so.util.IOUtil.readBits(in));
        if (isHistorized()) {
            setDIType(in.readByte() & 0xFF);
        }
    }

    public final byte[] writeObject() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            // The flag goes first so that getInstance can choose between createHTTableDef and
            // createRefTableDef before it reads the body.
            out.writeBoolean(isHistorized());
            writeObject(out);
            out.close();
            return baos.toByteArray();
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).throwing(AbstractTableDef.class.getName(), "writeObject", ex);
            return null;
        }
    }

    /**
     * getColumnName of this definition must not return null for the index, since its equals method
     * is called on the result.
     */
    private boolean eq(TableDef other, int index) {
        return this.getColumnType(index) == other.getColumnType(index)
                && this.getColumnName(index).equals(other.getColumnName(index))
                && this.isSortable(index) == other.isSortable(index);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TableDef) {
            TableDef other = (TableDef) obj;
            // Key count, column count and historized flag must match. The DI type is compared only
            // when the definitions are historized, and then every column goes through eq.
            if (this.getKeysCount() == other.getKeysCount()
                    && this.getColumnCount() == other.getColumnCount()
                    && this.isHistorized() == other.isHistorized()
                    && (!this.isHistorized() || this.getDIType() == other.getDIType())) {
                final int len = this.getColumnCount();
                for (int i = 0; i < len; ++i) {
                    if (!eq(other, i)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the key and field type arrays feed the hash. Names, sortables and DI type, which
        // equals also checks, do not change it.
        int hash = 7;
        hash = 97 * hash + Arrays.hashCode(this.keys);
        hash = 97 * hash + Arrays.hashCode(this.fields);
        return hash;
    }

    public static AbstractTableDef getInstance(byte[] buf) {
        if (defaultFactory == null) {
            throw new IllegalStateException("Default factory has not been set.");
        }
        return getInstance(defaultFactory, buf);
    }

    public static AbstractTableDef getInstance(TableDefFactory factory, byte[] buf) {
        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        DataInputStream in = new DataInputStream(bais);
        return getInstance(factory, in);
    }

    public static AbstractTableDef getInstance(InputStream in) {
        if (defaultFactory == null) {
            throw new IllegalStateException("Default factory has not been set.");
        }
        return getInstance(defaultFactory, in);
    }

    public static AbstractTableDef getInstance(TableDefFactory factory, InputStream is) {
        try {
            DataInputStream in;
            // A DataInputStream is used as it is, and any other stream is wrapped.
            if (is instanceof DataInputStream) {
                in = (DataInputStream) is;
            } else {
                in = new DataInputStream(is);
            }
            final boolean ht = in.readBoolean();
            AbstractTableDef tableDef;
            tableDef = ht ? factory.createHTTableDef() : factory.createRefTableDef();
            tableDef.readObject(in);
            return tableDef;
        } catch (IOException e) {
            Logger.getLogger(AbstractTableDef.class.getName()).throwing(AbstractTableDef.class.getName(), "getInstance", e);
            return null;
        }
    }
}
