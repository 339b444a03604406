/*
 * Tests DateInterval and provides the day-based helpers that DITreeTest imports. The tests cover
 * cutting DATE intervals to the day, sub-intervals and overlap, splitting at a date, and matching
 * a date half-open. They also read back the binary and the Java-serialized forms, including
 * intervals open at either end.
 */
package so.aref;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;

import so.aref.DateInterval.Type;

public class DateIntervalTest {

    /**
     * One day in milliseconds, 86,400,000; the long 24L makes the whole product long.
     */
    public static final long DAY = 24L * 60 * 60 * 1000;

    public static Date day(int n) {
        // An int times a long is computed as long, so large day counts do not overflow; day(500)
        // is 43,200,000,000 ms after the epoch.
        return new Date(n * DAY);
    }

    public static DateInterval interval(int from, Integer to) {
        // Builds a DATETIME interval from day from to day to; a null to gives an open end.
        return new DateInterval(Type.DATETIME, day(from), to == null ? null : day(to));
    }

    public static DataInputStream input(ByteArrayOutputStream bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void dateIntervalsAreCutToTheDay() {
        // DATE drops the time of day, so 3 days plus 5000 ms starts at day 3 and 4 days plus 1 ms
        // ends at day 4. DATETIME keeps the 5000 ms.
        DateInterval di = new DateInterval(Type.DATE, new Date(3 * DAY + 5000), new Date(4 * DAY + 1));
        assertEquals(day(3), di.getStart());
        assertEquals(day(4), di.getEnd());
        assertEquals(new Date(3 * DAY + 5000),
                new DateInterval(Type.DATETIME, new Date(3 * DAY + 5000), null).getStart());
    }

    @Test
    public void subintervalsAndInterweaving() {
        DateInterval outer = interval(0, 10);
        assertTrue(outer.isSubinterval(interval(2, 5)));
        assertTrue(outer.isSubinterval(interval(0, 10)));
        // [2,11) runs past day 10, and an open-ended interval is never inside a closed one,
        // although it fits inside the open [0, open).
        assertFalse(outer.isSubinterval(interval(2, 11)));
        assertFalse(outer.isSubinterval(interval(2, null)));
        assertTrue(interval(0, null).isSubinterval(interval(2, null)));

        assertTrue(outer.isInterweaving(interval(5, 15)));
        assertTrue(interval(5, 15).isInterweaving(outer));
        // Overlap counts as interweaving only when neither interval holds the other, so the
        // contained [2,5) is false.
        assertFalse(outer.isInterweaving(interval(2, 5)));
        // [10,15) only touches the exclusive end day 10, so it does not overlap.
        assertFalse(outer.isInterweaving(interval(10, 15)));
        assertTrue(interval(5, null).isInterweaving(outer));
    }

    @Test
    public void devideSplitsAtADateInside() {
        // Splitting at day 4 gives [0,4) and [4,10).
        DateInterval[] parts = interval(0, 10).devide(day(4));
        assertArrayEquals(new DateInterval[]{interval(0, 4), interval(4, 10)}, parts);
        // Splitting at the end date, day 10, gives back the interval whole as one part.
        assertArrayEquals(new DateInterval[]{interval(0, 10)}, interval(0, 10).devide(day(10)));
        assertEquals(2, interval(0, null).devide(day(20)).length);
    }

    @Test
    public void equalsADateHalfOpen() {
        // The start date is inside and the end date is outside, so [0,10) matches days 0 through 9
        // but not day 10.
        assertTrue(interval(0, 10).equals(day(0)));
        assertTrue(interval(0, 10).equals(day(9)));
        assertFalse(interval(0, 10).equals(day(10)));
        assertTrue(interval(0, null).equals(day(1000)));
        // Against another interval, equals compares ends too, so a closed end differs from an open
        // one.
        assertFalse(interval(0, 10).equals(interval(0, null)));
    }

    @Test
    public void binaryFormWithAndWithoutEnd() throws IOException {
        DateInterval date = new DateInterval(Type.DATE, day(3), day(7));
        DateInterval time = new DateInterval(Type.TIME, new Date(3 * 3600000L + 1234), null);
        DateInterval open = interval(5, null);
        DateInterval openAtStart = DateInterval.dateToDateIntervalTo(day(9));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        date.writeObject(out);
        time.writeObject(out);
        open.writeObject(out);
        openAtStart.writeObject(out);
        // A trailing zero byte follows the four intervals; the fifth getInstance reads it and
        // returns null.
        out.writeByte(0);

        DataInputStream in = input(bytes);
        DateInterval readDate = DateInterval.getInstance(in);
        assertEquals(date, readDate);
        assertEquals(Type.DATE, readDate.getType());
        assertEquals(time, DateInterval.getInstance(in));
        DateInterval readOpen = DateInterval.getInstance(in);
        assertEquals(open, readOpen);
        assertNull(readOpen.getEnd());
        DateInterval readOpenAtStart = DateInterval.getInstance(in);
        // dateToDateIntervalTo makes an interval open at the start, stored as Long.MIN_VALUE, that
        // ends at day 9.
        assertEquals(new Date(Long.MIN_VALUE), readOpenAtStart.getStart());
        assertEquals(day(9), readOpenAtStart.getEnd());
        assertNull(DateInterval.getInstance(in));
    }

    @Test
    public void javaSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(interval(1, 2));
        out.writeObject(interval(3, null));
        out.writeObject(DateInterval.dateToDateIntervalTo(day(9)));
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(interval(1, 2), in.readObject());
        DateInterval open = (DateInterval) in.readObject();
        assertEquals(interval(3, null), open);
        // The DATETIME type survives the round trip.
        assertEquals(Type.DATETIME, open.getType());
        DateInterval openAtStart = (DateInterval) in.readObject();
        assertEquals(new Date(Long.MIN_VALUE), openAtStart.getStart());
        assertEquals(day(9), openAtStart.getEnd());
    }
}
