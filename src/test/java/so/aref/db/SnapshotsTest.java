/*
 * Exercises the snapshots view of a historized table: which snapshot covers a day, and how
 * updating or deleting a snapshot changes that. It checks that each snapshot's adapter sees only
 * its own rows. It also checks that a new interval reaches an adapter only once its transaction
 * commits. snapshots builds a fresh table with two snapshots, one from 0 to 10 and an open one
 * from 10. snapshotAt maps a day to a snapshot id.
 */
package so.aref.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static so.aref.DateIntervalTest.day;
import static so.aref.DateIntervalTest.interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import memfs.MemTableManager;
import so.aref.ArefObject;
import so.aref.TableDef;
import so.aref.TestTableDef;
import so.aref.mem.MemFacade;

public class SnapshotsTest {

    private static FSSnapshotsTableView snapshots(String name) {
        // Historized, with an INT key and a string and a long field, so the rows Storage makes fit
        // it.
        TableDef def = TestTableDef.create(true, new int[]{TableDef.INT}, new int[]{TableDef.STRING, TableDef.LONG},
                "id", "name", "size");
        FSTable table = new FSTable(name, new MemTableManager(false).create(name, def));
        FSSnapshotsTableView snapshots = (FSSnapshotsTableView) table.getTableView();
        snapshots.insertSnapshot(interval(0, 10), day(1));
        // A null end leaves the second interval open.
        snapshots.insertSnapshot(interval(10, null), day(11));
        return snapshots;
    }

    private static int snapshotAt(FSSnapshotsTableView snapshots, int day) {
        HTFSTableView view = snapshots.getSnapshotTable(day(day));
        // Gives -1 when no snapshot holds the day.
        return view == null ? -1 : view.getSnapshot().getId();
    }

    @Test
    public void theSnapshotWhoseIntervalHoldsADate() {
        FSSnapshotsTableView snapshots = snapshots("ht.snapshots");
        // The intervals come back ordered by their start.
        assertEquals(Arrays.asList(interval(0, 10), interval(10, null)),
                new ArrayList<Object>(snapshots.getIntervals().keySet()));
        int first = snapshots.getIntervals().get(interval(0, 10)).getId();
        int second = snapshots.getIntervals().get(interval(10, null)).getId();
        assertEquals(first, snapshotAt(snapshots, 5));
        // Day 10, where the first interval ends, belongs to the second snapshot.
        assertEquals(second, snapshotAt(snapshots, 10));
        assertEquals(second, snapshotAt(snapshots, 15));
        assertEquals(second, snapshots.getNowSnapshotTable().getSnapshot().getId());
        // Day -1 lies before every interval.
        assertEquals(-1, snapshotAt(snapshots, -1));

        // Moving the second snapshot to start at 20 leaves days 10 to 19 in no snapshot.
        assertTrue(snapshots.updateSnapshot(second, interval(20, null), day(21)));
        assertEquals(-1, snapshotAt(snapshots, 15));
        assertEquals(second, snapshotAt(snapshots, 25));
        assertTrue(snapshots.deleteSnapshot(first));
        assertEquals(-1, snapshotAt(snapshots, 5));
        // After the delete, only the moved interval is left.
        assertEquals(Arrays.asList(interval(20, null)), new ArrayList<Object>(snapshots.getDateIntervals()));
    }

    @Test
    public void aSnapshotsViewShowsItsOwnRows() {
        FSSnapshotsTableView snapshots = snapshots("ht.view");
        HTFSTableView firstView = snapshots.getSnapshotTable(day(5));
        HTFSTableView secondView = snapshots.getSnapshotTable(day(15));
        TableAdapter first = Storage.FACTORY.createTableAdapter(firstView.getName(), firstView);
        TableAdapter second = Storage.FACTORY.createTableAdapter(secondView.getName(), secondView);
        // 120 rows go into the first snapshot, and ids 200 to 229, 30 rows, go into the second.
        Storage.insert(first, 0, 120, true);
        Storage.insert(second, 200, 230, true);
        assertEquals(interval(0, 10), ((HTTableAdapter) first).getDateInterval());

        // Column 1 sorts by name, so the rows must follow idsByName(120).
        ArefObject view = MemFacade.getHTInstance().getArefObject(first, 1, day(5));
        assertEquals(120, view.getRowCount());
        List<Integer> ids = Storage.idsByName(120);
        for (int row = 0; row < 120; row++) {
            assertEquals(ids.get(row), view.getValueAt(row, 0));
        }
        // Id 210 lives in the second snapshot, so a search in the first one can't find its name.
        assertEquals(-1, view.indexOf(Storage.name(210), 1));
        assertEquals(30, MemFacade.getHTInstance().getArefObject(second, 1, day(15)).getRowCount());
        // The first snapshot's adapter asked for day 15, outside its interval, gives no rows but
        // keeps the definition's columns.
        ArefObject outside = MemFacade.getHTInstance().getArefObject(first, 1, day(15));
        assertEquals(0, outside.getRowCount());
        assertEquals("size", outside.getColumnName(2));
    }

    @Test
    public void aViewFollowsItsSnapshotsNewIntervalOnceCommitted() {
        FSSnapshotsTableView snapshots = snapshots("ht.moved");
        HTFSTableView firstView = snapshots.getSnapshotTable(day(5));
        TableAdapter first = Storage.FACTORY.createTableAdapter(firstView.getName(), firstView);
        Storage.insert(first, 0, 20, true);
        assertEquals(20, MemFacade.getHTInstance().getArefObject(first, 1, day(5)).getRowCount());
        int id = firstView.getSnapshot().getId();

        assertTrue(snapshots.startTransaction());
        assertTrue(snapshots.updateSnapshot(id, interval(-10, 10), day(1)));
        // The rolled-back update must leave the interval as it was.
        snapshots.rollbackTransaction();
        assertTrue(snapshots.startTransaction());
        // A transaction with no changes still commits.
        assertTrue(snapshots.commitTransaction());
        assertEquals(interval(0, 10), ((HTTableAdapter) first).getDateInterval());
        assertTrue(snapshots.startTransaction());
        assertTrue(snapshots.updateSnapshot(id, interval(-20, 10), day(1)));
        // Until the commit, the adapter still sees the old interval.
        assertEquals(interval(0, 10), ((HTTableAdapter) first).getDateInterval());
        assertTrue(snapshots.commitTransaction());
        assertEquals(interval(-20, 10), ((HTTableAdapter) first).getDateInterval());
        // Day -15 now falls inside the widened interval.
        assertEquals(id, snapshotAt(snapshots, -15));

        HTFSTableView moved = snapshots.getSnapshotTable(day(-15));
        TableAdapter adapter = Storage.FACTORY.createTableAdapter(moved.getName(), moved);
        // A new adapter over the moved snapshot still sees the 20 rows inserted before the move.
        assertEquals(20, MemFacade.getHTInstance().getArefObject(adapter, 1, day(-15)).getRowCount());
    }
}
