/*
 * Checks Transaction on a table adapter. Row counts and the revision rise only on commit, and a
 * false result or a thrown exception rolls the work back. Updates and deletes show in a view after
 * a reset. The factory returns the adapter made last for a name, even after older ones are
 * collected.
 */
package so.aref.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static so.aref.db.Storage.adapter;
import static so.aref.db.Storage.insert;
import static so.aref.db.Storage.row;

import java.lang.ref.WeakReference;

import org.junit.Test;

import so.aref.ArefObject;
import so.aref.MemTableRow;
import so.aref.db.transaction.Transaction;
import so.aref.mem.MemFacade;

public class TransactionTest {

    @Test
    public void committedRowsAreCountedAndRaiseTheRevision() {
        final TableAdapter adapter = adapter("tx.commit", false);
        assertTrue(new Transaction<TableAdapter>(adapter) {

            @Override
            protected Boolean process(TableAdapter table) {
                table.insertRow(row(1));
                table.insertRow(row(2));
                // Inserts are not counted until the transaction commits.
                assertEquals(0, table.getRowsCount());
                return true;
            }
        }.run());
        assertEquals(2, adapter.getRowsCount());
        // One committed transaction raises the revision from 0 to 1.
        assertEquals(1, adapter.getRevision());
    }

    @Test
    public void failedOrThrowingProcessesAreRolledBack() {
        TableAdapter adapter = adapter("tx.rollback", false);
        // process returns false here, so the five inserts are rolled back and run returns false.
        assertFalse(insert(adapter, 0, 5, false));
        assertFalse(new Transaction<TableAdapter>(adapter) {

            @Override
            protected Boolean process(TableAdapter table) {
                table.insertRow(row(1));
                // run is expected to catch this, roll back and return false rather than throw.
                throw new IllegalStateException("failed");
            }
        }.run());
        assertEquals(0, adapter.getRowsCount());
        assertEquals(0, adapter.getRevision());
        // The adapter stays usable after both rollbacks.
        assertTrue(insert(adapter, 0, 3, true));
        assertEquals(3, adapter.getRowsCount());
    }

    @Test
    public void updatesAndDeletesShowAfterAReset() {
        final TableAdapter adapter = adapter("tx.update", false);
        insert(adapter, 0, 10, true);
        ArefObject byId = MemFacade.getRefInstance().getArefObject(adapter, 0);
        assertEquals(Storage.name(4), byId.getValueAt(4, 1));
        new Transaction<TableAdapter>(adapter) {

            @Override
            protected Boolean process(TableAdapter table) {
                MemTableRow changed = row(4);
                changed.set(1, "changed");
                changed.set(2, null);
                // If the update fails, the && skips the delete and process returns false, so a
                // commit needs both steps to succeed.
                return table.updateRow(changed, table.indexOf(0, 4))
                        && table.deleteRow(row(6), table.indexOf(0, 6));
            }
        }.run();
        MemFacade.getRefInstance().reset(adapter);
        // Ten rows less id 6 leave nine.
        assertEquals(9, byId.getRowCount());
        assertEquals("changed", byId.getValueAt(4, 1));
        assertNull(byId.getValueAt(4, 2));
        // With id 6 gone, id 7 moves up to row 6.
        assertEquals(7, byId.getValueAt(6, 0));
        // Two commits so far: the insert and this update.
        assertEquals(2, adapter.getRevision());
    }

    @Test
    public void theFactoryKeepsTheAdapterMadeLastForAName() throws InterruptedException {
        TableAdapter first = adapter("tx.factory", false);
        assertSame(first, Storage.FACTORY.getTableAdapter("tx.factory"));
        TableAdapter second = adapter("tx.factory", false);
        assertSame(second, Storage.FACTORY.getTableAdapter("tx.factory"));
        assertNull(Storage.FACTORY.getTableAdapter("tx.none"));

        for (int round = 0; round < 10; round++) {
            // Each round lets an adapter for the name be collected, then makes a newer one for the
            // same name.
            Storage.collect(new WeakReference<TableAdapter>(adapter("tx.collected", false)));
            TableAdapter latest = adapter("tx.collected", false);
            // Gives the collected adapter's other references time to reach their queues, so any
            // cleanup they trigger has run before the check.
            Thread.sleep(20);
            // Cleanup for the collected adapter must not drop the newer one.
            assertSame(latest, Storage.FACTORY.getTableAdapter("tx.collected"));
        }
    }
}
