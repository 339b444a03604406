/*
 * Writes request and response messages to bytes and reads them back, checking each field that
 * returns. It covers table-info and content requests, and table-info responses with their column
 * checks. It also covers reference and historized responses carrying rows, read from bytes or from
 * a stream, KTL responses with a wildcard, and refresh content sent through Java serialization.
 * FACTORY gives the readers the objects to fill: rows of TableRowTest.ALL_TYPES and fresh content
 * of each kind, but none for historized KTL.
 */
package so.aref.msg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static so.aref.DateIntervalTest.day;
import static so.aref.DateIntervalTest.interval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import so.aref.ArefFactory;
import so.aref.DateInterval;
import so.aref.DITreeSet;
import so.aref.MemTableRow;
import so.aref.TableRow;
import so.aref.TableRowTest;
import so.util.calendar.DateValue;

public class MessagesTest {

    /**
     * A reference response that also carries a KTL wildcard. The factory hands one out for KTL
     * reads, and tests write one with a chosen wildcard.
     */
    private static class KTLRefResponseContent extends RefResponseContent implements KTLResponse {

        private Object wildCard;

        KTLRefResponseContent(Object wildCard) {
            this.wildCard = wildCard;
        }

        @Override
        public Object getKTLWildCard() {
            return wildCard;
        }

        @Override
        public void setKTLWildCard(Object obj) {
            wildCard = obj;
        }
    }

    private static final ArefFactory FACTORY = new ArefFactory() {

        @Override
        public TableRow getTableRow() {
            return new MemTableRow(TableRowTest.ALL_TYPES);
        }

        @Override
        public ResponseContent getRefResponseContent() {
            return new RefResponseContent();
        }

        @Override
        public ResponseContent getHTResponseContent() {
            return new HTResponseContent();
        }

        @Override
        public ResponseContent getRefKTLResponseContent() {
            return new KTLRefResponseContent(null);
        }

        @Override
        public ResponseContent getHTKTLResponseContent() {
            // No historized KTL content is made here.
            return null;
        }
    };

    @Test
    public void tableInfoRequestsWithAndWithoutHash() throws Exception {
        // Written with writeObject and read back with getInstance; the id is a Long here.
        RequestTableInfo withHash = RequestTableInfo.getInstance(
                new RequestTableInfo(day(3), 17L, new byte[]{1, 2, 3}, true).writeObject());
        assertEquals(17L, withHash.getTableId());
        assertEquals(day(3), withHash.getTimestamp());
        assertTrue(withHash.isHistorize());
        assertArrayEquals(new byte[]{1, 2, 3}, withHash.getHash());

        RequestTableInfo plain = RequestTableInfo.getInstance(
                new RequestTableInfo(null, new BigDecimal("4.5"), null, false).writeObject());
        // The id keeps its BigDecimal type; a Long would not be equal to it.
        assertEquals(new BigDecimal("4.5"), plain.getTableId());
        assertNull(plain.getTimestamp());
        assertFalse(plain.isHistorize());
        assertNull(plain.getHash());
    }

    @Test
    public void contentRequestsWithSnapshotDatesAndIntervals() throws Exception {
        // Five days plus four seconds after the epoch, held as a DateValue.
        DateValue dayValue = new DateValue(new Date(5 * 24 * 3600 * 1000L + 4000));
        RequestContent byDay = RequestContent.getInstance(
                new RequestContent(day(1), 2, true, dayValue).writeObject());
        assertEquals(dayValue, byDay.getSnapshotDate());
        // The snapshot date must come back as a DateValue, not as a plain Date.
        assertTrue(byDay.getSnapshotDate() instanceof DateValue);
        assertEquals(2, byDay.getTableId());
        // No interval was given, so none is read back.
        assertNull(byDay.getInterval());

        Date dateTime = new Date(123456789L);
        RequestContent byDateTime = RequestContent.getInstance(
                new RequestContent(null, (short) 2, true, dateTime, interval(1, 9)).writeObject());
        assertEquals(dateTime, byDateTime.getSnapshotDate());
        // A plain Date stays a plain Date.
        assertFalse(byDateTime.getSnapshotDate() instanceof DateValue);
        assertEquals(interval(1, 9), byDateTime.getInterval());
        // assertEquals with a boxed Short passes only if the id reads back as a Short.
        assertEquals((short) 2, byDateTime.getTableId());

        // The two-argument form gives no snapshot date and no historize flag.
        RequestContent none = RequestContent.getInstance(new RequestContent(day(1), 3).writeObject());
        assertNull(none.getSnapshotDate());
        assertFalse(none.isHistorize());
    }

    @Test
    public void tableInfoResponsesWithManySortableColumns() throws Exception {
        int[] types = new int[40];
        String[] names = new String[40];
        BitSet sortable = new BitSet();
        for (int i = 0; i < 40; i++) {
            // Types cycle from 0 to 15, so column 31 has type 31 % 16 = 15.
            types[i] = i % 16;
            names[i] = "c" + i;
            // Every third column from 0 to 39 is sortable, 14 bits in all.
            if (i % 3 == 0) {
                sortable.set(i);
            }
        }
        ResponseTableInfo read = ResponseTableInfoImpl.getInstance(new ResponseTableInfoImpl(true, false,
                true, day(2), new byte[]{9}, types, names, 2, sortable, true, 3).writeObject());
        assertTrue(read.exists());
        assertFalse(read.wrongTableType());
        assertTrue(read.isModified());
        assertEquals(day(2), read.getTimestamp());
        assertArrayEquals(new byte[]{9}, read.getHash());
        assertEquals(40, read.getColumnCount());
        assertEquals(2, read.getKeyColumnCount());
        assertEquals(15, read.getColumnType(31));
        assertEquals("c39", read.getColumnName(39));
        assertEquals(sortable, read.getSortableColumn());
        assertEquals(3, read.getDIType());

        ResponseTableInfo empty = ResponseTableInfoImpl.getInstance(new ResponseTableInfoImpl(false, true,
                false, null, null, null, null, 0, null, false, 0).writeObject());
        assertFalse(empty.exists());
        assertTrue(empty.wrongTableType());
        assertNull(empty.getTimestamp());
        assertEquals(0, empty.getColumnCount());
        assertFalse(empty.supportDateInterval());

        ResponseTableInfo unnamed = ResponseTableInfoImpl.getInstance(new ResponseTableInfoImpl(true, false,
                false, null, null, new int[]{1, 2}, null, 1, null, false, 0).writeObject());
        assertEquals(2, unnamed.getColumnCount());
        assertEquals(2, unnamed.getColumnType(1));
    }

    @Test
    public void tableInfoResponsesRefuseInconsistentColumns() {
        int[] types = {1, 2};
        // Four constructions that must each be refused: a key count of 3 with two types, one name
        // for two types, a type of 200, and a sortable set with no types.
        List<Runnable> refused = Arrays.<Runnable>asList(
                () -> new ResponseTableInfoImpl(true, false, false, null, null, types, null, 3, null, false, 0),
                () -> new ResponseTableInfoImpl(true, false, false, null, null, types, new String[]{"a"}, 1,
                        null, false, 0),
                () -> new ResponseTableInfoImpl(true, false, false, null, null, new int[]{200}, null, 0, null,
                        false, 0),
                () -> new ResponseTableInfoImpl(true, false, false, null, null, null, null, 0, new BitSet(),
                        false, 0));
        for (Runnable construction : refused) {
            try {
                construction.run();
                // fail throws an AssertionError, which this catch does not take, so a construction
                // that succeeds fails the test.
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static List<TableRow> rows(Iterator<TableRow> it) {
        List<TableRow> rows = new ArrayList<TableRow>();
        // Drains the iterator into a list.
        it.forEachRemaining(rows::add);
        return rows;
    }

    @Test
    public void responsesWithRowsFromBytesAndFromAStream() throws Exception {
        List<TableRow> rows = Arrays.<TableRow>asList(TableRowTest.fullRow(), TableRowTest.fullRow());
        // Changes the second row's key so the two rows can be told apart once read back.
        rows.get(1).set(0, 43);
        RefResponseContent ref = new RefResponseContent(day(4), false, false, false, true, rows);
        ResponseContent readRef = AbstractResponseContent.getInstance(ref.writeObject(), FACTORY);
        assertTrue(readRef instanceof RefResponseContent);
        assertEquals(day(4), readRef.getTimestamp());
        assertTrue(readRef.isModified());
        assertFalse(readRef.isMissingTable());
        List<TableRow> readRows = rows(readRef.elements());
        assertEquals(2, readRows.size());
        assertEquals(42, readRows.get(0).get(0));
        assertEquals(43, readRows.get(1).get(0));
        // The non-ASCII string in column 14 must survive the round trip.
        assertEquals("name ü", readRows.get(1).get(14));

        HTResponseContent ht = new HTResponseContent(null, false, true, true, false, rows, interval(2, 8));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ht.writeObject(bytes);
        // Written twice to one stream, so each read must take exactly one content and leave the
        // next one intact.
        ht.writeObject(bytes);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes.toByteArray());
        for (int i = 0; i < 2; i++) {
            HTResponseContent readHt = (HTResponseContent) AbstractResponseContent.getInstance(in, FACTORY);
            assertNull(readHt.getTimestamp());
            assertTrue(readHt.isWrongTableType());
            assertTrue(readHt.isMissingTableContent());
            assertEquals(interval(2, 8), readHt.getSnapshotInterval());
            // Both rows come back in each copy.
            assertEquals(2, rows(readHt.elements()).size());
        }

        // With true as the second argument, the response reads back as a missing table with no
        // rows.
        ResponseContent empty = AbstractResponseContent.getInstance(
                new RefResponseContent(null, true, false, false, false, Collections.<TableRow>emptyList())
                        .writeObject(), FACTORY);
        assertTrue(empty.isMissingTable());
        assertFalse(empty.elements().hasNext());
    }

    @Test
    public void ktlResponsesCarryTheirWildCard() throws Exception {
        KTLRefResponseContent ktl = new KTLRefResponseContent(Arrays.asList("a*", 7));
        ResponseContent read = AbstractResponseContent.getInstance(ktl.writeObject(), FACTORY);
        // A list of a String and an Integer reads back equal.
        assertEquals(Arrays.asList("a*", 7), ((KTLResponse) read).getKTLWildCard());

        // A File as the wildcard is written, but reading it is expected to throw
        // InvalidClassException.
        byte[] file = new KTLRefResponseContent(new File("a*")).writeObject();
        try {
            AbstractResponseContent.getInstance(file, FACTORY);
            fail();
        } catch (InvalidClassException expected) {
        }
    }

    private static RefreshContent serialized(RefreshContent content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(content);
        // Closing flushes the object stream, so the byte array holds the whole object.
        out.close();
        return (RefreshContent) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
                .readObject();
    }

    @Test
    public void refreshContentThroughJavaSerialization() throws Exception {
        // The intervals are given out of order.
        DITreeSet intervals = new DITreeSet(Arrays.asList(interval(5, 9), interval(1, 5), interval(9, null)));
        RefreshContent read = serialized(new RefreshContent(12, intervals));
        assertEquals(12, read.getId());
        List<DateInterval> readIntervals = new ArrayList<DateInterval>();
        read.getIntervals().forEachRemaining(readIntervals::add);
        // They must read back ordered by their start.
        assertEquals(Arrays.asList(interval(1, 5), interval(5, 9), interval(9, null)), readIntervals);

        RefreshContent none = serialized(new RefreshContent(new BigDecimal("1.25"), null));
        assertEquals(new BigDecimal("1.25"), none.getId());
        // A null interval set reads back as an empty iterator.
        assertFalse(none.getIntervals().hasNext());
    }
}
