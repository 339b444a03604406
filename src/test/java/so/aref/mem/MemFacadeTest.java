/*
 * Tests the views the in-memory facade builds over Storage tables: their row order, searches and
 * insert positions, and how they follow new rows after a reset and refresh. It also covers
 * identity after collection, concurrent reads and searches, and empty views. events records the
 * property names a view fires, so a test can look for REFRESH afterwards.
 */
package so.aref.mem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static so.aref.db.Storage.idsByName;
import static so.aref.db.Storage.name;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import so.aref.ArefObject;
import so.aref.EmptyArefObject;
import so.aref.SortArefObject;
import so.aref.db.Storage;
import so.aref.db.TableAdapter;

public class MemFacadeTest {

    static List<String> events(ArefObject view) {
        List<String> events = new ArrayList<String>();
        view.addPropertyChangeListener(event -> events.add(event.getPropertyName()));
        return events;
    }

    private void pagedViewSortedByName(String table, boolean nativeSearch) {
        TableAdapter adapter = Storage.adapter(table, nativeSearch);
        Storage.insert(adapter, 0, 620, true);
        ArefObject view = MemFacade.getRefInstance().getArefObject(adapter, 1);
        assertEquals(620, view.getRowCount());
        assertEquals(3, view.getColumnCount());
        assertEquals("size", view.getColumnName(2));
        // The column given to getArefObject, here 1, is the sorted column.
        assertEquals(1, view.getSortedColumn());
        List<Integer> ids = idsByName(620);
        for (int row = 0; row < 620; row++) {
            int id = ids.get(row);
            assertEquals(id, view.getValueAt(row, 0));
            assertEquals(name(id), view.getValueAt(row, 1));
            // Sizes are id * 10, and null for every multiple of 7.
            assertEquals(id % 7 == 0 ? null : id * 10L, view.getValueAt(row, 2));
        }

        assertEquals(ids.indexOf(123), view.indexOf(name(123), 1));
        // The name n001 belongs to id 973, since 37 * 973 = 36001, and 973 lies beyond the 620
        // rows inserted.
        assertEquals(-1, view.indexOf("n001", 1));
        assertEquals(ids.indexOf(7), view.indexOf(7, 0));
        // 80L is the size of id 8.
        assertEquals(ids.indexOf(8), view.indexOf(80L, 2));
        assertEquals(-1, view.indexOf(5000, 0));
        // Columns -1 and 3 lie outside the three columns, so both searches and insert positions
        // give -1.
        assertEquals(-1, view.indexOf(name(1), -1));
        assertEquals(-1, view.indexOf(name(1), 3));
        assertEquals(-1, view.whereInsert(name(1), 3));
        assertEquals(ids.indexOf(123), view.whereInsert(name(123), 1));
        assertEquals(ids.indexOf(8), view.whereInsert(8, 0));
        int before = 0;
        while (name(ids.get(before)).compareTo("n500a") < 0) {
            before++;
        }
        // n500 (id 500, since 37 * 500 = 18500) is the last name below n500a, and the expected
        // position is its row, before - 1.
        assertEquals(before - 1, view.whereInsert("n500a", 1));

        List<String> events = events(view);
        Storage.insert(adapter, 620, 680, true);
        // The reset and refresh must pick up the 60 new rows and fire REFRESH.
        MemFacade.getRefInstance().reset(adapter);
        MemFacade.getRefInstance().refresh(adapter);
        assertEquals(680, view.getRowCount());
        ids = idsByName(680);
        for (int row = 0; row < 680; row += 7) {
            assertEquals(ids.get(row), view.getValueAt(row, 0));
        }
        assertEquals(ids.indexOf(677), view.indexOf(name(677), 1));
        assertTrue(events.contains(SortArefObject.REFRESH));
    }

    /**
     * A page whose load fails is waited for without end, so these tests end on a timeout.
     */
    @Test(timeout = 60000)
    public void pagedViewSearchingInMemory() {
        pagedViewSortedByName("mem.paged", false);
    }

    @Test(timeout = 60000)
    public void pagedViewSearchingNatively() {
        pagedViewSortedByName("mem.native", true);
    }

    /**
     * Rows 0 to 599, 1000 to 1599 and 2000 to 2599, so each name stands in a run of three rows.
     */
    private static void searchesOverRunsOfEqualNames(String table, boolean nativeSearch) {
        TableAdapter adapter = Storage.adapter(table, nativeSearch);
        for (int from = 0; from < 3000; from += 1000) {
            Storage.insert(adapter, from, from + 600, true);
        }
        ArefObject view = MemFacade.getRefInstance().getArefObject(adapter, 1);
        List<String> names = new ArrayList<String>();
        for (int row = 0; row < view.getRowCount(); row++) {
            names.add((String) view.getValueAt(row, 1));
            // Keys are distinct, so a search on column 0 finds each row's own key.
            assertEquals(row, view.indexOf(view.getValueAt(row, 0), 0));
        }
        assertEquals(1800, names.size());
        // m sorts before every name starting with n, so the result is -1. o sorts after all of
        // them, so the result is the last row, 1799.
        assertEquals(-1, view.whereInsert("m", 1));
        assertEquals(1799, view.whereInsert("o", 1));
        for (String name : names) {
            // For a name in the table, the position is the first row of its run. The name plus "a"
            // sorts after it but before the next name, so its position is the last row of the run.
            assertEquals(names.indexOf(name), view.whereInsert(name, 1));
            assertEquals(names.lastIndexOf(name), view.whereInsert(name + "a", 1));
        }
    }

    @Test(timeout = 60000)
    public void bothSearchModesAgreeOverRunsOfEqualValues() {
        searchesOverRunsOfEqualNames("mem.runs.memory", false);
        searchesOverRunsOfEqualNames("mem.runs.native", true);
    }

    /**
     * Checks that null sizes form one block at the start or at the end, and that the other sizes
     * strictly increase.
     */
    private static void assertSortedBySize(ArefObject sorted, boolean nullsFirst, int nullCount) {
        Long last = null;
        int nulls = 0;
        for (int row = 0; row < sorted.getRowCount(); row++) {
            Long size = (Long) sorted.getValueAt(row, 2);
            if (size == null) {
                // The k-th null, counting from 0, must sit at row k when nulls come first, or at
                // rowCount - nullCount + k when they come last.
                assertEquals(nullsFirst ? nulls : sorted.getRowCount() - nullCount + nulls, row);
                nulls++;
            } else {
                assertTrue(last == null || last < size);
                last = size;
            }
        }
        assertEquals(nullCount, nulls);
    }

    @Test
    public void sortedViewsOverAPagedView() {
        TableAdapter adapter = Storage.adapter("mem.sorted", false);
        Storage.insert(adapter, 0, 350, true);
        ArefObject view = MemFacade.getRefInstance().getArefObject(adapter, 1);
        SortArefObject nullsFirst = new SortArefObject(view, 2, true);
        SortArefObject nullsLast = new SortArefObject(view, 2, false);
        assertEquals(350, nullsFirst.getRowCount());
        // Ids 0, 7, ..., 343 are the 50 multiples of 7 below 350, so 50 rows have null sizes.
        assertSortedBySize(nullsFirst, true, 50);
        assertSortedBySize(nullsLast, false, 50);
        // After the 50 nulls come sizes 10 to 60 for ids 1 to 6, then size 80 for id 8, at row 50
        // + 6 = 56.
        assertEquals(50 + 6, nullsFirst.indexOf(80L, 2));
        // With nulls last, row 6 holds size 80 and row 7 holds 90 for id 9; the expected position
        // for 81 is 7.
        assertEquals(7, nullsLast.whereInsert(81L, 2));
        assertEquals(nullsLast.indexOf(name(8), 1), nullsLast.whereInsert(name(8), 1));
        assertEquals(-1, nullsLast.indexOf(81L, 2));

        List<String> events = events(nullsLast);
        Storage.insert(adapter, 350, 357, true);
        MemFacade.getRefInstance().reset(adapter);
        MemFacade.getRefInstance().refresh(adapter);
        assertEquals(357, nullsLast.getRowCount());
        // Id 350 is a multiple of 7, so the nulls rise to 51.
        assertSortedBySize(nullsLast, false, 51);
        // 357 - 51 = 306 sizes fill rows 0 to 305, and the largest, 3560 for id 356, comes last.
        assertEquals(3560L, nullsLast.getValueAt(305, 2));
        assertTrue(events.contains(SortArefObject.REFRESH));
    }

    @Test
    public void rangedSearchesLeaveOutTheRowsOfCachedPagesBeyondTheirEnds() throws IOException {
        TableAdapter adapter = Storage.adapter("mem.ranges", false);
        Storage.insert(adapter, 0, 300, true);
        // A connection sorted by name, used directly so searches can be limited to a range of
        // rows.
        MemTableConnection byName = new RefMemFactory().createMemTable(adapter).getConnection(1);
        Object first = byName.getValue(100, 1);
        Object last = byName.getValue(199, 1);
        // The range end is exclusive. Row 100 lies outside 0 to 100 and row 199 outside 200 to
        // 300, so neither is found, though the getValue calls above have read them.
        assertEquals(-1, byName.indexOf(first, 0, 100));
        assertEquals(-1, byName.indexOf(last, 200, 300));
        assertEquals(100, byName.indexOf(first, 100, 300));
    }

    @Test
    public void rowsAndConnectionsMadeAnewStayTheOnesOfTheirPlace() throws InterruptedException {
        MemTable table = new RefMemFactory().createMemTable(Storage.adapter("mem.anew", false));
        for (int round = 0; round < 10; round++) {
            // Lets the row for this index be collected, then asks for it again; that newer object
            // must be the one returned afterwards.
            Storage.collect(new WeakReference<MemRow>(table.getGlobalRow(round)));
            MemRow row = table.getGlobalRow(round);
            Storage.collect(new WeakReference<MemTableConnection>(table.getConnection(round % 3)));
            MemTableConnection con = table.getConnection(round % 3);
            // Leaves time for references still queued to be processed before the identity checks.
            Thread.sleep(20);
            assertSame(row, table.getGlobalRow(round));
            assertSame(con, table.getConnection(round % 3));
        }
    }

    @Test(timeout = 20000)
    public void searchesAndReadsOnTwoThreadsDoNotWaitForEachOther() throws InterruptedException {
        TableAdapter adapter = Storage.adapter("mem.locks", false);
        Storage.insert(adapter, 0, 300, true);
        ArefObject view = MemFacade.getRefInstance().getArefObject(adapter, 1);
        // Searches run on a second thread while this one reads. It is a daemon thread, so a stuck
        // search cannot keep the JVM alive.
        Thread searches = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                view.indexOf(name(i % 300), 1);
            }
        });
        searches.setDaemon(true);
        searches.start();
        // Stops reading early if the searches finish first.
        for (int i = 0; i < 20000 && searches.isAlive(); i++) {
            view.getValueAt(i % 300, 1);
        }
        searches.join(10000);
        // The searches must end within the join's ten seconds, and the test timeout ends a wait
        // that never returns.
        assertFalse(searches.isAlive());
    }

    @Test
    public void emptyViewsHaveTheirDefinitionsColumns() {
        EmptyArefObject empty = new EmptyArefObject(1, Storage.DEF);
        assertEquals(0, empty.getRowCount());
        assertEquals(-1, empty.indexOf("n000", 1));
        assertEquals(-1, empty.whereInsert("n000", 1));
        assertEquals(3, empty.getColumnCount());
        assertEquals("name", empty.getColumnName(1));
        // TestTableDef marks every named column sortable, so column 2 supports sorting.
        assertTrue(empty.supportSort(2));
    }
}
