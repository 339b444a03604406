/*
 * Holds a table's status flags, optional timestamp and hash, column types and names, key column
 * count, sortable columns and an optional date-interval type, and converts them to and from a
 * compact byte form. The public constructor validates and copies its inputs, and the getters
 * return copies of the hash and sortable set. writeObject emits a flag byte followed by only the
 * fields that are present. getInstance fills an empty instance through readObject, which must read
 * fields in exactly the order writeObject writes them.
 */
package so.aref.msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.BitSet;
import java.util.Date;
import java.util.logging.Logger;

import so.util.ArrayUtil;
import so.util.IOUtil;
import so.util.calendar.UnmutableDate;

public class ResponseTableInfoImpl implements ResponseTableInfo {
    
    private static final boolean DEBUG = true;

    /**
     * In the flag byte the four lowest bits are set when the property is true, while TIMESTAMP,
     * HASH, COLUMN_TYPE and SORTABLE are set when that field is null, so a clear bit means the
     * field follows in the stream.
     */
    private static final int EXISTS = 0X01;
    private static final int WTT = 0X02;
    private static final int MODIFIED = 0X04;
    private static final int SUPPORTGT = 0X08; // support for history period
    private static final int TIMESTAMP = 0X10;
    private static final int HASH = 0X20;
    private static final int COLUMN_TYPE = 0X40;
    private static final int SORTABLE = 0X80;

    private boolean exists;

    private boolean wtt;

    private boolean modified;

    private UnmutableDate timestamp;

    private byte[] hash;

    private int[] columnTypes;

    private String[] columnNames;

    private int keyColumnCount;

    private BitSet sortable;

    private boolean supportHT;

    private int diType;

    private ResponseTableInfoImpl() {
    }

    public ResponseTableInfoImpl(boolean exists, boolean wtt, boolean modified, Date timestamp
                               , byte[] hash, int[] columnTypes, String[] columnNames
                               , int keyColumnCount, BitSet sortable
                               , boolean supportHT, int diType) {
        this.exists = exists;
        this.wtt = wtt;
        this.modified = modified;
        this.setTimestamp(timestamp);
        this.keyColumnCount = keyColumnCount;
        this.supportHT = supportHT;
        this.diType = diType;
        // Validation runs before anything is copied, so a rejected argument leaves no partly built
        // instance in use.
        checkInputParam(hash, columnTypes, sortable);
        this.hash = ArrayUtil.cloneByteArray(hash);
        if (columnTypes != null) {
            // The key count is checked against the columns only when types are given; with null
            // types any key count is accepted and it is never written.
            if (columnTypes.length < keyColumnCount) {
            throw new IllegalArgumentException("KeyColumnMax > columns.count! "
                    + keyColumnCount + " > " +  columnTypes.length);
            }
            this.columnTypes = new int[columnTypes.length];
            System.arraycopy(columnTypes, 0, this.columnTypes, 0, columnTypes.length);
        }
        if (columnNames != null) {
            // Names without types are accepted, but getColumnCount then reports 0 and writeObject
            // writes no names, so they are lost in a round trip.
            if (columnTypes != null) {
                if (columnNames.length != columnTypes.length) {
                    throw new IllegalArgumentException("ColumnNames.len != ColumnTypes.len");
                }
            }
            this.columnNames = new String[columnNames.length];
            System.arraycopy(columnNames, 0, this.columnNames, 0, columnNames.length);
        }
        this.sortable = (sortable != null)?(BitSet)sortable.clone():null;
    }

    /**
     * A date that is already an UnmutableDate is kept as is; any other non-null date is wrapped,
     * so getTimestamp always yields an UnmutableDate or null.
     */
    private void setTimestamp(Date date) {
        if (date instanceof UnmutableDate) {
            timestamp = (UnmutableDate)date;
        }
        else if (date != null) {
            timestamp = new UnmutableDate(date);
        }
        else {
            timestamp = null;
        }
    }

    /**
     * The limits follow the byte form: lengths are written as shorts and each column type as a
     * single byte.
     */
    private void checkInputParam(byte[] hash, int[] columnTypes, BitSet sortable) {
        if (hash != null) {
            if (hash.length > Short.MAX_VALUE) {
                throw new IllegalArgumentException("Hash is too big!");
            }
        }
        if (columnTypes != null) {
            if (columnTypes.length > Short.MAX_VALUE) {
                throw new IllegalArgumentException("ColumnTypes is too big!");
            }
            for (int i = 0; i < columnTypes.length; i++) {
                if (columnTypes[i] > Byte.MAX_VALUE) {
                    throw new IllegalArgumentException("The column " + i + " contain incorrect type");
                }
            }
        } else if (sortable != null) {
            throw new IllegalArgumentException("There is sortable column, but missing columns");
        }
    }

    @Override
    public boolean exists() {
        return exists;
    }

    @Override
    public boolean wrongTableType() {
        return wtt;
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public Date getTimestamp() {
        return timestamp;
    }

    @Override
    public byte[] getHash() {
        return ArrayUtil.cloneByteArray(hash);
    }

    @Override
    public int getColumnCount() {
        return (columnTypes != null)?columnTypes.length:0;
    }

    /**
     * With no column types this throws for any index; with types, an index out of range fails on
     * the array access itself.
     */
    @Override
    public int getColumnType(int column) {
        if (columnTypes != null) {
            return columnTypes[column];
        } else {
            throw new ArrayIndexOutOfBoundsException("The column count is null!");
        }
    }

    @Override
    public String getColumnName(int column) {
        if (columnNames != null) {
            return columnNames[column];
        } else {
            throw new ArrayIndexOutOfBoundsException("The column count is null!");
        }
    }

    @Override
    public int getKeyColumnCount() {
        return keyColumnCount;
    }

    @Override
    public BitSet getSortableColumn() {
        return (sortable != null)?(BitSet)sortable.clone():null;
    }

    @Override
    public boolean supportDateInterval() {
        return supportHT;
    }

    /**
     * The type is only meaningful, and only serialized, when date-interval support is set.
     */
    @Override
    public int getDIType() {
        if (supportHT) {
            return diType;
        }
        else {
            throw new UnsupportedOperationException("The instance is not support historize.");
        }
    }

    /**
     * An IOException is logged through Logger.throwing, which records at FINER level, and null is
     * returned instead of bytes.
     */
    public byte[] writeObject() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            writeObject(out);
            // Closing flushes the data stream before the buffer is copied out.
            out.close();
            return baos.toByteArray();
        } catch (IOException ex) {
            Logger.getLogger(getClass().getName()).throwing(ResponseTableInfoImpl.class.getName()
                    , "writeObject", ex);
            return null;
        }
    }

    private void writeObject(DataOutputStream out) throws IOException {

        int mask; // mask of flags

        mask = exists?EXISTS:0;
        mask |= wtt?WTT:0;
        mask |= modified?MODIFIED:0;
        mask |= supportHT?SUPPORTGT:0;
        mask |= (timestamp == null)?TIMESTAMP:0;
        mask |= (hash == null)?HASH:0;
        mask |= (columnTypes == null)?COLUMN_TYPE:0;
        mask |= (sortable == null)?SORTABLE:0;
        out.writeByte(mask);
        if (timestamp != null) {
            IOUtil.writeDatetime(out, timestamp);
        }
        if (hash != null) {
            IOUtil.writeBytes(out, hash);
        }
        if (columnTypes != null) {
            // The column block is the key count and column count as shorts, then a type byte and
            // UTF name per column, then the packed sortable longs.
            out.writeShort(keyColumnCount);
            out.writeShort(columnTypes.length);
            for (int i = 0; i < columnTypes.length; i++) {
                out.writeByte(columnTypes[i]);
                // Without names each column is written with an empty one.
                out.writeUTF(columnNames != null ? columnNames[i] : "");
            }
            if (sortable != null) {
                // sortable flags are packed 32 columns per long
                long sort = 0, bit;
                int shift = 0;
                for (int i = 0; i < columnTypes.length; i++) {
                    if (shift == 32) {
                        out.writeLong(sort);
                        shift = 0;
                        sort = 0;
                    }
                    if (sortable.get(i)) {
                        bit = ((long)1) << shift;
                        sort |= bit;
                    }
                    shift++;    
                }
                // This writes the last partial group. With zero columns shift stays 0 and no long
                // is written, which matches the reader reading none.
                if (shift != 0) {
                    out.writeLong(sort);                   
                }
            }
        }
        // Only the low byte of diType is written, so it reads back in the range 0 to 255.
        if (supportHT) {
            out.writeByte(diType);
        }
    }

    private void readObject(DataInputStream in) throws IOException {

        // The mask keeps the flag byte unsigned, so bit 0x80 (SORTABLE) is tested correctly.
        int mask = in.readByte() & 0xFF;

        exists = (mask & EXISTS) != 0;
        wtt = (mask & WTT) != 0;
        modified = (mask & MODIFIED) != 0;
        supportHT = (mask & SUPPORTGT) != 0;

        if ((mask & TIMESTAMP) == 0) {
            setTimestamp(IOUtil.readDatetime(in));
        }
        if ((mask & HASH) == 0) {
            hash = IOUtil.readBytes(in);           
        }
        if ((mask & COLUMN_TYPE) == 0) {
            // readShort is signed, so lengths above 32767 would show as negative here and are
            // rejected.
            keyColumnCount = in.readShort();
            if (keyColumnCount < 0) {
                throw new IOException("Wrong lenght value of keys column count. "
                            + keyColumnCount);          	    	    	
            }
            int len = in.readShort();
            if (len < 0) {
                throw new IOException("Wrong lenght value of column count. "
                            + len);          	    	    	
            }
            if (keyColumnCount > len) {
                throw new IOException("Keys are more then whole column. "
                            + keyColumnCount + " " + len);          
            }
            columnTypes = new int[len];
            // Names are always allocated here, so a writer that had no names yields empty strings
            // rather than null.
            columnNames = new String[len];
            for (int i = 0; i < len; i++) {
                // Types are read unsigned, giving values from 0 to 255.
                columnTypes[i] = in.readByte() & 0xFF;
                columnNames[i] = in.readUTF();
            }
            if ((mask & SORTABLE) == 0) {
                // sortable flags are packed 32 columns per long
                sortable = new BitSet();
                long sort = 0, mask64 = 1;
                int shift = 0;
                for (int i = 0; i < len; i++) {
                    // The reset every 32 columns mirrors the writer, so a new long is read at
                    // columns 0, 32, 64 and so on.
                    if (shift == 32) {
                        shift = 0;
                        mask64 = 1;
                    }
                    if (shift == 0) {
                        sort = in.readLong();
                    }
                    if ((sort & mask64) != 0) {
                        sortable.set(i);
                    }
                    shift++;
                    mask64 <<= 1; 
                }
            } 
        }
        if (supportHT) {
            diType = in.readByte() & 0xFF;        
        }
    }

    /**
     * The private constructor leaves every field at its default, so any field the flag byte marks
     * as absent stays null, zero or false.
     */
    public static ResponseTableInfo getInstance(byte[] data) throws IOException {
        ResponseTableInfoImpl result =  new ResponseTableInfoImpl();
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteStream);
        result.readObject(in);
        return result;
    }
}
