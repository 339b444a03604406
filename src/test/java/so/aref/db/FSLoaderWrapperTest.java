/*
 * Checks what happens when a page is cleared and handed to the adapter again while its first load
 * is running. The page must get a second loading turn, and both turns must be left. CountingPage
 * counts the turns entered and left, and its getGlobalRow does the clear and re-request once. The
 * test polls until two turns are left.
 */
package so.aref.db;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import so.aref.AbstractPage;
import so.aref.Row;
import so.aref.mem.MemRow;

public class FSLoaderWrapperTest {

    /**
     * A caller's page of the first rows of a table that counts its loading turns. While its first
     * row is loaded, it is cleared and handed in again, as a reset and a reader that held it would.
     */
    private static class CountingPage extends AbstractPage {

        private final TableAdapter adapter;
        private final Row[] rows;
        /**
         * Counted by the loading threads and read by the test thread, so atomic counters are used.
         */
        private final AtomicInteger turns = new AtomicInteger();
        private final AtomicInteger left = new AtomicInteger();
        private boolean handedInAgain;

        CountingPage(TableAdapter adapter, int count) {
            this.adapter = adapter;
            this.rows = new Row[count];
            use(Storage.DEF, 1, 0, count);
        }

        @Override
        public boolean tryLoading() {
            // Counts only the turns that were actually entered.
            boolean rval = super.tryLoading();
            if (rval) {
                turns.incrementAndGet();
            }
            return rval;
        }

        @Override
        public void leaveLoading() {
            left.incrementAndGet();
            super.leaveLoading();
        }

        @Override
        protected boolean hasPageToLoad() {
            // The page still needs loading while any slot is empty.
            return Arrays.asList(rows).contains(null);
        }

        @Override
        protected void setRowImpl(Row row, int rIndex) {
            ((MemRow) row).setLoaded();
            rows[rIndex] = row;
        }

        @Override
        public Row getGlobalRow(int row) {
            // The flag limits the clear and re-request to the first row fetched, so rows fetched
            // by the second load do not start a third.
            if (!handedInAgain) {
                handedInAgain = true;
                clear();
                adapter.loadPage(this, 1);
            }
            return new MemRow(3);
        }

        @Override
        public Row getRow(int row) {
            return rows[row];
        }

        @Override
        public boolean isLoadedRow(int row) {
            return rows[row] != null;
        }

        @Override
        public boolean isNeededPage() {
            return false;
        }

        @Override
        public int getRevision() {
            return 0;
        }
    }

    @Test
    public void aRequestForAPageLoadedMeanwhileLeavesItsTurn() throws InterruptedException {
        TableAdapter adapter = Storage.adapter("loader.turns", false);
        Storage.insert(adapter, 0, 5, true);
        CountingPage page = new CountingPage(adapter, 5);
        adapter.loadPage(page, 1);
        // Polls for at most 500 * 10 ms, five seconds, until both turns are left.
        for (int i = 0; i < 500 && page.left.get() < 2; i++) {
            Thread.sleep(10);
        }
        assertEquals(2, page.turns.get());
        assertEquals(2, page.left.get());
        // name(0) is n000. Ids 0 to 4 have the names n000, n037, n074, n111 and n148, so id 0
        // sorts to index 0.
        assertEquals(Storage.name(0), page.getRow(Storage.idsByName(5).indexOf(0)).get(1));
    }
}
