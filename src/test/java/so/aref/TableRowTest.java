/*
 * Round-trips table rows through a data stream and checks what reads back. fullRow fills one
 * ALL_TYPES row with a value for each column. The test writes that row plain, again with its odd
 * columns null, as a deleted row, and once more. It then reads with AbstractTableRow until null
 * comes back, and rows(ALL_TYPES) makes a fresh row for each read. ALL_TYPES and fullRow are
 * public and static, so MessagesTest builds its response rows from them too.
 */
package so.aref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import so.aref.msg.ResponseContent;
import so.util.calendar.DateValue;

public class TableRowTest {

    /**
     * A key of type INT, then one field of each other type, in type order.
     */
    public static final TestTableDef ALL_TYPES = TestTableDef.create(false, new int[]{TableDef.INT},
            new int[]{0, 1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
            "int", "byte", "short", "long", "float", "double", "bigInt", "bigDec", "boolean", "char",
            "time", "date", "datetime", "bytes", "string", "bits");

    /**
     * Rows of one definition, and no responses.
     */
    public static ArefFactory rows(final TableDef def) {
        // Each getTableRow call makes a new MemTableRow, so every row read from a stream gets its
        // own object.
        return new ArefFactory() {

            @Override
            public TableRow getTableRow() {
                return new MemTableRow(def);
            }

            @Override
            public ResponseContent getRefResponseContent() {
                return null;
            }

            @Override
            public ResponseContent getHTResponseContent() {
                return null;
            }

            @Override
            public ResponseContent getRefKTLResponseContent() {
                return null;
            }

            @Override
            public ResponseContent getHTKTLResponseContent() {
                return null;
            }
        };
    }

    public static MemTableRow fullRow() {
        // Bits 3 and 70 lie in different 64-bit words of the set, so the bits column needs more
        // than one word to come back whole.
        BitSet bits = new BitSet();
        bits.set(3);
        bits.set(70);
        // Index 11 is a DateValue for the date column and index 13 a byte array; 'ж' and "name ü"
        // are non-ASCII. The date value is 1000 days after the epoch: 1000 * 24 * 3600 * 1000 ms.
        Object[] values = {42, (byte) -3, (short) 300, 1L << 40, 1.5f, -2.25d,
            new BigInteger("123456789012345678901234567890"), new BigDecimal("-12.3400"), true, 'ж',
            new DateInterval(DateInterval.Type.TIME, new Date(12345678L), null).getStart(),
            new DateValue(new Date(1000L * 24 * 3600 * 1000)), new Date(1234567890123L),
            new byte[]{1, -2, 3}, "name ü", bits};
        MemTableRow row = new MemTableRow(ALL_TYPES);
        for (int i = 0; i < values.length; i++) {
            row.set(i, values[i]);
        }
        return row;
    }

    @Test
    public void rowsOfEveryTypeReadBackUntilTheLast() throws Exception {
        MemTableRow full = fullRow();
        MemTableRow withNulls = fullRow();
        // Nulls columns 1, 3, ..., 15, eight in all, and leaves the key in column 0 set.
        for (int i = 1; i < 16; i += 2) {
            withNulls.set(i, null);
        }
        MemTableRow deleted = new MemTableRow(ALL_TYPES) {

            @Override
            public boolean isDeleted() {
                return true;
            }
        };
        for (int i = 0; i < 16; i++) {
            deleted.set(i, full.get(i));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        full.writeObject(out, false);
        withNulls.writeObject(out, false);
        // This row is written with true and is expected to be the last one read. The loop stops
        // after it and never reads the full row written next, so only three rows come back.
        deleted.writeObject(out, true);
        full.writeObject(out, true);

        DataInputStream in = DateIntervalTest.input(bytes);
        List<TableRow> read = new ArrayList<TableRow>();
        for (TableRow row = AbstractTableRow.getFirstInstance(in, rows(ALL_TYPES)); row != null;
                row = AbstractTableRow.getInstance(in, rows(ALL_TYPES))) {
            read.add(row);
        }
        assertEquals(3, read.size());
        for (int i = 0; i < 16; i++) {
            if (i == 13) {
                // Arrays have no value equality, so the byte column is compared element by
                // element.
                assertArrayEquals((byte[]) full.get(i), (byte[]) read.get(0).get(i));
            } else {
                assertEquals(ALL_TYPES.getColumnName(i), full.get(i), read.get(0).get(i));
            }
            // Row 1 must hold null in each odd column and the full row's value in each even one.
            assertEquals(i % 2 == 1 ? null : full.get(i), read.get(1).get(i));
        }
        // The date column must come back as a DateValue, not as a plain Date.
        assertTrue(read.get(0).get(11) instanceof DateValue);
        assertFalse(read.get(1).isDeleted());
        assertTrue(read.get(2).isDeleted());
        // The deleted row is expected to keep its key 42, while its other columns, such as column
        // 1, read as null.
        assertEquals(42, read.get(2).get(0));
        assertNull(read.get(2).get(1));
    }
}
