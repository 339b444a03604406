/*
 * Fills the rows of a page on one shared background thread, started when the class initializes,
 * using an index to turn page positions into row ids and a loader to read each row. loadPage
 * queues a request only when page.tryLoading succeeds; the thread takes requests from a concurrent
 * queue and parks while it is empty. Each processing does one step inside page.runWrite and puts
 * the request back at the end of the queue until the page is loaded, then finish returns the
 * scratch map and calls leaveLoading. The first step only lists the unloaded rows; later steps
 * load them in ascending row id order and give way to other pages.
 */
package so.aref.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.aref.Page;
import so.aref.Row;

public class FSLoaderWrapper {

    private static final Logger LOGGER = Logger.getLogger(FSLoaderWrapper.class.getName());
    private static final HashMapIntPool HASH_MAP_INT_POOL = new HashMapIntPool();
    private static final LoaderThread LOADER_THREAD = new LoaderThread();

    private final FSIndex fsIndex;
    private final FSLoader fsLoader;

    FSLoaderWrapper(AbstractFSDataTableView tableView, FSIndex fsIndex, FSLoader fsLoader) {
        this.fsIndex = fsIndex;
        this.fsLoader = fsLoader;
    }

    FSLoader getLoader() {
        return fsLoader;
    }

    FSIndex getIndex() {
        return fsIndex;
    }

    void loadPage(Page page) {
        if (page.tryLoading()) {
            LoadPageRequest request = new LoadPageRequest(page);
            LOADER_THREAD.addRequest(request);
        }
    }

    private abstract class AbstractLoadRequest {

        protected final Page page;

        public AbstractLoadRequest(Page page) {
            this.page = page;
        }

        private void process(final LoaderThread thread) {
            // One step runs through page.runWrite; its result is true while the page is still not
            // loaded, meaning the request must run again.
            Future<Boolean> val = page.runWrite(new Callable<Boolean>() {

                @Override
                public Boolean call() {
                    boolean b = false;
                    load(thread);
                    if (!isLoaded()) {
                        b = true;
                    } else {
                        finish();
                    }
                    return b;
                }
            });
            try {
                // Waits for the step, and an unfinished request goes to the tail of the queue so
                // other waiting pages get a turn between its steps.
                if (Boolean.TRUE.equals(val.get())) {
                    thread.addRequest(this);
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(FSLoaderWrapper.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(FSLoaderWrapper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        public abstract boolean isLoaded();

        public abstract void load(LoaderThread thread);

        public abstract void finish();

    }

    private class LoadPageRequest extends AbstractLoadRequest {

        /**
         * Row ids of the page rows that were unloaded at the first step, sorted ascending, and
         * null before it; pos is the index of the next id to load, and smap maps each id to its
         * offset from the page's start row.
         */
        private int realRows[] = null;
        private Map<Integer, Integer> smap;
        private int pos = 0;

        LoadPageRequest(Page page) {
            super(page);
        }

        @Override
        public boolean isLoaded() {
            // An empty id list counts as loaded at once: with pos 0 and length 0 the request
            // finishes right after its first step.
            return page.isLoaded() || (realRows != null && pos >= realRows.length);
        }

        /**
         * Loads the row at absolute index rowIndex ahead of the id order, without touching
         * realRows or pos. It falls back to the shared global row for the id when the page has
         * none, reads the row only if it is not loaded, and puts it into the page in every branch;
         * when the same id comes up later in realRows, the page row is found loaded and nothing
         * more is done.
         */
        private void forseLoading(int rowIndex) {
            Row row = page.getRow(rowIndex);
            if (row != null && row.isLoaded()) {
                page.setRow(row, rowIndex);
            } else {
                int rowId = fsIndex.getRowId(rowIndex);
                if (row == null) {
                    row = page.getGlobalRow(rowId);
                }
                if (!row.isLoaded()) {
                    fsLoader.loadRow(rowId, row);
                    page.setRow(row, rowIndex);
                } else {
                    page.setRow(row, rowIndex);
                }
            }
        }

        /**
         * Loads rows in id order from pos, checking before each one whether the page was loaded
         * meanwhile and whether a forced row is pending. i counts the iterations of this pass,
         * forced loads included, and is what isBroken compares with ten.
         */
        private void loadWholePage(LoaderThread thread) {
            for (int i = 0; pos < realRows.length && !thread.isBroken(i, pos, realRows.length); i++) {
                if (page.isLoaded()) {
                    break;
                } else {
                    int flr = page.getForseLoading();
                    if (flr != -1) {
                        forseLoading(flr);
                    } else {
                        int rowId = realRows[pos++];
                        int idx = smap.get(rowId);
                        // smap gives the offset within the page, so the absolute index is the
                        // start row plus that offset.
                        Row row = page.getRow(page.getStartRow() + idx);
                        // setRow is skipped only for a row that came from the page and was already
                        // loaded; a global row always goes into the page.
                        boolean localRow = true;
                        if (row == null) {
                            row = page.getGlobalRow(rowId);
                            localRow = false;
                        }
                        if (!row.isLoaded()) {
                            fsLoader.loadRow(rowId, row);
                            page.setRow(row, page.getStartRow() + idx);
                        } else {
                            if (!localRow) {
                                page.setRow(row, page.getStartRow() + idx);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Maps the row id of every page position whose row is missing or unloaded to its offset.
         * Example: start row 200 and three rows with only 201 loaded yield the ids of positions
         * 200 and 202, mapped to offsets 0 and 2. The ids come out in the hash map's iteration
         * order, and load then sorts them.
         */
        private int[] loadRealRows() {
            smap = HASH_MAP_INT_POOL.get();
            int start = page.getStartRow();
            int max = page.getRowCount();
            for (int i = 0; i < max; i++) {
                int index = start + i;
                Row row = page.getRow(index);
                if (row == null || !row.isLoaded()) {
                    int rowId = fsIndex.getRowId(index);
                    smap.put(rowId, i);
                }
            }

            int rval[] = new int[smap.size()];
            Iterator<Map.Entry<Integer, Integer>> it = smap.entrySet().iterator();
            for (int lpos = 0; it.hasNext();) {
                Map.Entry<Integer, Integer> entry = it.next();
                rval[lpos++] = entry.getKey();
            }
            return rval;
        }

        @Override
        public void load(final LoaderThread thread) {

            // Building the id list is a step of its own, so the first processing only lists rows
            // and loading starts on the request's next turn.
            Callable<Void> task = new Callable<Void>() {

                @Override
                public Void call() {
                    if (page.isLoaded()) {
                        return null;
                    } else {
                        if (realRows == null) {
                            realRows = loadRealRows();
                            Arrays.sort(realRows);
                        } else if (pos < realRows.length) {
                            loadWholePage(thread);
                        }
                        return null;
                    }
                }
            };
            Future<Void> f = page.runWrite(task);
            try {
                f.get();
            } catch (InterruptedException ex) {
                Logger.getLogger(FSLoaderWrapper.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ExecutionException ex) {
                Logger.getLogger(FSLoaderWrapper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        @Override
        public void finish() {
            // Returns the scratch map to the pool, where it is cleared; this request must not use
            // smap afterwards. A page loaded before the first step never took one.
            if (smap != null) {
                HASH_MAP_INT_POOL.push(smap);
            }
            page.leaveLoading();
        }

    }

    /**
     * Single consumer of the request queue; requests may be added from any thread.
     */
    private static class LoaderThread implements Runnable {

        private final Queue<AbstractLoadRequest> requests;
        private final Thread thread;
        private final AtomicBoolean parked;

        public LoaderThread() {
            requests = new ConcurrentLinkedQueue<AbstractLoadRequest>();
            // Starts true so the first addRequest unparks the thread; an unpark that comes before
            // park makes the later park return at once.
            parked = new AtomicBoolean(true);
            thread = new Thread(this, "FSLoader Thread");
            thread.start();
        }

        private void addRequest(AbstractLoadRequest request) {
            requests.add(request);
            // Only the caller that flips parked from true to false unparks, so a burst of requests
            // causes one wake-up.
            if (parked.compareAndSet(true, false)) {
                LockSupport.unpark(this.thread);
            }
        }

        /**
         * park can return without an unpark, so every wake-up polls again. When parked is already
         * true, as at start, it is reset to false while the queue is empty so that the next pass
         * can set it and park.
         */
        private AbstractLoadRequest getRequest() {
            AbstractLoadRequest rval = this.requests.poll();
            while (rval == null) {
                if (parked.compareAndSet(false, true)) {
                    LockSupport.park();
                } else {
                    if (this.requests.isEmpty()) {
                        parked.set(false);
                    }
                }
                rval = this.requests.poll();
            }
            parked.set(false);
            return rval;
        }

        /**
         * Ends a pass early only when other requests wait, the pass has run at least ten
         * iterations and at least ten rows remain. Example: 100 rows with another page queued stop
         * at i 10 and pos 10, and the other 90 load on later turns; once fewer than ten rows
         * remain, a pass never breaks.
         */
        private boolean isBroken(int inpass, int pos, int max) {
            if (!requests.isEmpty() && inpass >= 10 && (max - pos) >= 10) {
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            while (true) {
                AbstractLoadRequest request = getRequest();
                try {
                    // A Throwable from one request is logged through Logger.throwing, which uses
                    // level FINER, and the loop goes on with the next request.
                    request.process(this);
                } catch (Throwable e) {
                    LOGGER.throwing(getClass().getName(), "run", e);
                }
            }

        }

    }

    /**
     * Reuses scratch maps: get takes a pooled map or makes a new one, and push clears a map and
     * keeps it only while fewer than ten are pooled.
     */
    private static class HashMapIntPool {

        private static final int MAX_SIZE = 10;
        private final List<Map<Integer, Integer>> pool = new LinkedList<Map<Integer, Integer>>();

        HashMapIntPool() {
        }

        Map<Integer, Integer> get() {
            Map<Integer, Integer> rval;
            if (!pool.isEmpty()) {
                rval = pool.remove(0);
            } else {
                rval = new HashMap<Integer, Integer>();
            }
            return rval;
        }

        void push(Map<Integer, Integer> map) {
            map.clear();
            if (pool.size() < MAX_SIZE) {
                pool.add(map);
            }
        }
    }
}
