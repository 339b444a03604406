/*
 * Tests IdComparator.COMP across number classes and AbstractArefObject.COMP on cell values. sign
 * reduces each comparison result to -1, 0 or 1, so only the direction is checked.
 */
package so.aref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class IdComparatorTest {

    private static int sign(Number n1, Number n2) {
        return Integer.signum(IdComparator.COMP.compare(n1, n2));
    }

    @Test
    public void idsOfMixedClasses() {
        assertEquals(0, sign(5, 5L));
        assertEquals(-1, sign((byte) 4, (short) 5));
        // 10^19 exceeds Long.MAX_VALUE (about 9.22 × 10^18), and the comparison gets the order
        // right both ways.
        assertEquals(1, sign(new BigInteger("10000000000000000000"), Long.MAX_VALUE));
        assertEquals(-1, sign(Long.MAX_VALUE, new BigInteger("10000000000000000000")));
        assertEquals(-1, sign(new BigInteger("2"), new BigDecimal("2.5")));
        assertEquals(1, sign(3, 2.5d));
        // A float cannot hold 1.00000001, so that literal rounds to 1.0f and compares equal to
        // 1.0d.
        assertEquals(0, sign(1.0d, 1.00000001f));
        assertEquals(1, sign(new BigDecimal("2.5"), 2));
        assertEquals(-1, sign(1L, new BigDecimal("1.5")));
        assertEquals(1, sign(new BigDecimal("1.5"), 1L));
        assertEquals(1, sign((short) 2, new BigDecimal("1.5")));
        // Under this comparator null comes before 0, whereas the value comparator below puts null
        // last.
        assertEquals(-1, sign(null, 0));
        assertEquals(0, sign(null, null));

        List<Number> sorted = Arrays.<Number>asList(-1L, 0.5d, 1, new BigDecimal("1.5"), new BigInteger("2"), 2.5f,
                new BigDecimal("3.5"));
        TreeSet<Number> set = new TreeSet<Number>(IdComparator.COMP);
        // The numbers are added in reverse, so the TreeSet's order shows the comparator's work
        // rather than the insertion order.
        for (int i = sorted.size() - 1; i >= 0; i--) {
            set.add(sorted.get(i));
        }
        assertEquals(sorted, Arrays.asList(set.toArray()));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherNumberClassesAreRefused() {
        // AtomicLong is not one of the handled classes, so the comparison throws
        // IllegalArgumentException.
        IdComparator.COMP.compare(new java.util.concurrent.atomic.AtomicLong(1), 1);
    }

    @Test
    public void valuesOrderNumbersAcrossClassesAndNullsLast() {
        assertTrue(AbstractArefObject.COMP.compare(1, 2L) < 0);
        assertTrue(AbstractArefObject.COMP.compare("b", "a") > 0);
        assertTrue(AbstractArefObject.COMP.compare(null, "a") > 0);
        assertTrue(AbstractArefObject.COMP.compare("a", null) < 0);
    }
}
