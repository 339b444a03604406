/*
 * Tests DITreeMap and DITreeSet over four intervals keyed by day: [0,10), [10,20), [20,30) and
 * [30, open). The tests cover lookup of the interval that holds a date, views bounded by dates or
 * by keys, views taken of views, and removal through iterators reaching the map and its views.
 * They also cover last keys of bounded views, clones that change apart, and the set surviving Java
 * serialization. A date view keeps the interval that holds its bound, so a head view at day 15
 * still includes [10,20).
 */
package so.aref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static so.aref.DateIntervalTest.day;
import static so.aref.DateIntervalTest.interval;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.SortedMap;

import org.junit.Test;

public class DITreeTest {

    /**
     * Keys [d0,d10), [d10,d20), [d20,d30) and [d30,-) with the values a, b, c and d.
     */
    private static DITreeMap<String> map() {
        DITreeMap<String> map = new DITreeMap<String>();
        map.put(interval(0, 10), "a");
        map.put(interval(10, 20), "b");
        map.put(interval(20, 30), "c");
        map.put(interval(30, null), "d");
        return map;
    }

    private static DITreeSet set() {
        return new DITreeSet(map().keySet());
    }

    private static List<String> values(DIMap<String> map) {
        return new ArrayList<String>(map.values());
    }

    @Test
    public void theValueWhoseIntervalHoldsADate() {
        DITreeMap<String> map = map();
        // getTempFrom wraps a date so that get finds the key whose interval holds it. Start dates
        // count as inside, as day 0 and day 20 show.
        assertEquals("a", map.get(DateInterval.getTempFrom(day(0))));
        assertEquals("b", map.get(DateInterval.getTempFrom(day(15))));
        assertEquals("c", map.get(DateInterval.getTempFrom(day(20))));
        // Day 500 lies in the open-ended [30, open), so an open end reaches any later date.
        assertEquals("d", map.get(DateInterval.getTempFrom(day(500))));
        // Day -1 comes before every key, so the lookup gives null.
        assertNull(map.get(DateInterval.getTempFrom(day(-1))));
    }

    @Test
    public void viewsBoundedByDate() {
        DITreeMap<String> map = map();
        // Day 15 lies inside [10,20), so the head view holds that interval as well as [0,10), and
        // it holds no later interval.
        assertEquals(Arrays.asList("a", "b"), values(map.headDIMap(day(15))));
        assertEquals(interval(0, 10), map.headDIMap(day(15)).firstKey());
        assertEquals(Arrays.asList("b", "c", "d"), values(map.tailDIMap(day(15))));
        assertEquals(interval(10, 20), map.tailDIMap(day(15)).firstKey());
        assertEquals(Arrays.asList("a", "b", "c"), values(map.subDIMap(day(5), day(25))));
        assertEquals(2, map.headDIMap(day(15)).size());
        assertTrue(map.headDIMap(day(15)).containsKey(interval(10, 20)));
        assertFalse(map.headDIMap(day(15)).containsKey(interval(20, 30)));
        // A key outside the sub view gives null even though the whole map maps it to "d".
        assertNull(map.subDIMap(day(5), day(25)).get(interval(30, null)));
    }

    /**
     * Builds one kind of view from a map, so that every pairing of outer and inner views can be
     * checked by assertViewOfView.
     */
    private interface View {
        SortedMap<DateInterval, String> of(DIMap<String> map);
    }

    /**
     * Mixes date-bounded and key-bounded views. Their expected contents are not written out here
     * but computed in assertViewOfView from the same views over the whole map.
     */
    private static final View[] VIEWS = {
        m -> m.headDIMap(day(15)), m -> m.tailDIMap(day(15)), m -> m.subDIMap(day(12), day(25)),
        m -> m.headMap(interval(20, 30)), m -> m.tailMap(interval(10, 20)),
        m -> m.subMap(interval(0, 10), interval(20, 30)),
        m -> m.subMap(interval(10, 20), interval(30, null)),
    };

    /**
     * Includes a one-date window (day 15 to day 15) and a key range whose upper key [15,16) is not
     * a key of the map.
     */
    private static final View[] INNER_VIEWS = {
        m -> m.headDIMap(day(15)), m -> m.tailDIMap(day(15)), m -> m.subDIMap(day(15), day(15)),
        m -> m.headMap(interval(10, 20)), m -> m.tailMap(interval(10, 20)),
        m -> m.subMap(interval(10, 20), interval(15, 16)),
    };

    /**
     * The inner view of the outer one holds the keys that the outer view holds and that the inner
     * view of the whole map holds.
     */
    private static void assertViewOfView(View outer, View inner) {
        DITreeMap<String> map = map();
        // The four values are distinct letters, so keeping the outer view's values that the inner
        // view also holds stands for intersecting their keys, in the outer view's order.
        List<String> expected = new ArrayList<String>(outer.of(map).values());
        expected.retainAll(inner.of(map).values());
        // Every outer view must itself be a DIMap for the inner view's date methods to apply;
        // otherwise the cast throws ClassCastException.
        SortedMap<DateInterval, String> view = inner.of((DIMap<String>) outer.of(map));
        assertEquals(expected, new ArrayList<String>(view.values()));
        assertEquals(expected.size(), view.size());
        // Every key of the whole map is probed, so the view must also refuse the keys it lacks,
        // not just list the right ones.
        for (Map.Entry<DateInterval, String> entry : map.entrySet()) {
            assertEquals(expected.contains(entry.getValue()), view.containsKey(entry.getKey()));
        }
        // firstKey and lastKey throw on an empty view, so the ends are checked only when something
        // is expected.
        if (!expected.isEmpty()) {
            assertEquals(expected.get(0), view.get(view.firstKey()));
            assertEquals(expected.get(expected.size() - 1), view.get(view.lastKey()));
        }
    }

    @Test
    public void viewsOfViewsHoldTheKeysOfBoth() {
        for (View outer : VIEWS) {
            for (View inner : INNER_VIEWS) {
                assertViewOfView(outer, inner);
            }
        }
        // Adds inner bounds (day 5 and [0,10)) that neither list holds.
        assertViewOfView(m -> m.headMap(interval(20, 30)), m -> m.tailDIMap(day(5)));
        assertViewOfView(m -> m.headDIMap(day(15)), m -> m.tailMap(interval(0, 10)));
    }

    @Test
    public void removalThroughTheSetsIteratorReachesItsViews() {
        DITreeSet set = set();
        DISet head = set.headDISet(day(15));
        assertEquals(2, head.size());
        // The set iterator's first element is [0,10), so removing it shrinks the head view from 2
        // to 1, which shows that views read the backing set live.
        Iterator<DateInterval> it = set.iterator();
        it.next();
        it.remove();
        assertEquals(1, head.size());
        assertEquals(Arrays.asList(interval(10, 20)), new ArrayList<DateInterval>(head));
    }

    @Test
    public void removalThroughTheIteratorOfADateView() {
        DITreeMap<String> map = map();
        Iterator<String> head = map.headDIMap(day(15)).values().iterator();
        assertEquals("a", head.next());
        // Removing "a" through the view's iterator also removes it from the map, leaving "b" as
        // the view's last element.
        head.remove();
        assertEquals("b", head.next());
        assertFalse(head.hasNext());
        assertEquals(Arrays.asList("b", "c", "d"), values(map));

        // Days 15 to 25 fall in [10,20) and [20,30), so the view starts with "b" and "c".
        DIMap<String> sub = map.subDIMap(day(15), day(25));
        assertEquals(2, sub.size());
        Iterator<String> it = sub.values().iterator();
        assertEquals("b", it.next());
        it.remove();
        assertEquals(1, sub.size());
        assertEquals("c", it.next());
        assertFalse(it.hasNext());
        try {
            // A second remove without a next in between throws IllegalStateException, as the
            // Iterator contract requires.
            it.remove();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals(Arrays.asList("c", "d"), values(map));
    }

    @Test
    public void setViewsBoundedByDate() {
        DITreeSet set = set();
        assertEquals(Arrays.asList(interval(0, 10), interval(10, 20)),
                new ArrayList<DateInterval>(set.headDISet(day(15))));
        assertEquals(interval(10, 20), set.tailDISet(day(15)).first());
        assertEquals(3, set.tailDISet(day(15)).size());
        assertEquals(3, set.subDISet(day(5), day(25)).size());
        assertTrue(set.contains(interval(20, 30)));
        // Adding an interval the set already holds returns false.
        assertFalse(set.add(interval(20, 30)));
    }

    @Test
    public void tailViewsHoldTheirOwnKeys() {
        // A key-bounded tail view includes its own from-key, so [10,20) is both its first key and
        // mapped to "b".
        SortedMap<DateInterval, String> tail = map().tailMap(interval(10, 20));
        assertEquals(Arrays.asList("b", "c", "d"), new ArrayList<String>(tail.values()));
        assertEquals(interval(10, 20), tail.firstKey());
        assertTrue(tail.containsKey(interval(20, 30)));
        assertEquals("b", tail.get(interval(10, 20)));
        assertFalse(tail.containsKey(interval(0, 10)));
        assertEquals(interval(10, 20), set().tailSet(interval(10, 20)).first());
    }

    @Test
    public void lastKeysOfViewsEndingBeforeTheMap() {
        DITreeMap<String> map = map();
        // The last key of a bounded view is the last interval inside its bound, not the map's last
        // key; a tail view's last key is the map's last key.
        assertEquals(interval(10, 20), map.headDIMap(day(15)).lastKey());
        assertEquals(interval(20, 30), map.subDIMap(day(5), day(25)).lastKey());
        assertEquals(interval(10, 20), set().headDISet(day(15)).last());
        assertEquals(interval(30, null), map.tailDIMap(day(15)).lastKey());
        try {
            // Every key starts on or after day 0, so a head view at day -5 is empty and lastKey
            // throws NoSuchElementException.
            map.headDIMap(day(-5)).lastKey();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void clonesChangeApart() {
        DITreeMap<String> map = map();
        // Removing from the clone leaves the map intact, and putting [-10,0) in the map does not
        // reach the clone; "z" sorts first because its interval starts earliest.
        DITreeMap<String> clone = (DITreeMap<String>) map.clone();
        clone.remove(interval(0, 10));
        map.put(interval(-10, 0), "z");
        assertEquals(Arrays.asList("z", "a", "b", "c", "d"), new ArrayList<String>(map.values()));
        assertEquals(Arrays.asList("b", "c", "d"), new ArrayList<String>(clone.values()));

        DITreeSet set = set();
        DITreeSet setClone = (DITreeSet) set.clone();
        setClone.remove(interval(10, 20));
        assertEquals(4, set.size());
        assertEquals(3, setClone.size());
    }

    @Test
    public void setThroughJavaSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(set());
        out.close();
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        DITreeSet read = (DITreeSet) in.readObject();
        // The set read back equals a fresh one, and its last element keeps its open end.
        assertEquals(set(), read);
        assertEquals(interval(30, null), read.last());
    }
}
