/*
 * Tracks one page of a sorted table view and coordinates the threads that load it. use binds the
 * page to a table definition, sort column, start row and length, and unused releases it. A loader
 * claims the page with tryLoading or tryLoadingWait and must then call leaveLoading, which marks
 * the page loaded unless hasPageToLoad still reports work. forseLoading lets a reader wait for one
 * row, which setRow signals, while setNeedRow and getNeededRow pass one requested row at a time.
 * All state sits behind one read-write lock, and every wait is on a condition of its write lock.
 */
package so.aref;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.util.concurrent.AbstractSync;

public abstract class AbstractPage extends AbstractSync implements Page {
    private static final Logger LOGGER = Logger.getLogger(AbstractPage.class.getName());
    protected final ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * This condition belongs to the write lock, so a thread must hold the write lock to wait on
     * it. leaveLoading, setRow and getNeededRow signal it.
     */
    private final Condition block = lock.writeLock().newCondition();
    private boolean used = false;
    private TableDef tableDef;
    private int scolumn, start, len;
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * Row a reader has asked to have fetched, or -1 when none is pending. A new request waits
     * until getNeededRow takes the old one.
     */
    private int neededRow = -1;
    /**
     * Row a forseLoading caller is waiting for, or -1. setRow resets it once that row is stored.
     */
    private int forseLoadingRow = -1;

    protected AbstractPage() {
        setLockExecutor(lock);
    }

    protected abstract boolean hasPageToLoad();

    protected abstract void setRowImpl(Row row, int rIndex);

    protected void clear() {
        loaded = false;
        loading = false;
    }

    protected boolean isUsed() {
        lock.readLock().lock();
        try {
            return used;
        } finally {
            lock.readLock().unlock();
        }
    }

    protected void unused() {
        lock.writeLock().lock();
        try {
            used = false;
            loaded = false;
            loading = false;
            neededRow = -1;
            forseLoadingRow = -1;
            clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * This throws while the page is still bound, so unused must run before the page can take other
     * parameters.
     */
    protected void use(TableDef def, int scolumn, int start, int len) {
        lock.writeLock().lock();
        try {
            if (used) {
                throw new IllegalStateException("This page is already used!");
            }
            tableDef = def;
            this.scolumn = scolumn;
            this.start = start;
            this.len = len;
            used = true;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void checkUsing() {
        lock.readLock().lock();
        try {
            if (!used) {
                throw new IllegalStateException("This page is not using.");
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean tryLoading() {
        lock.writeLock().lock();
        try {
            // checkUsing takes the read lock while this thread holds the write lock.
            // ReentrantReadWriteLock lets a writer also take the read lock, so the call does not
            // block.
            checkUsing();
            // Only the first caller to find the page neither loaded nor loading gets true. That
            // caller becomes the loader and must call leaveLoading later.
            if (!loaded && !loading) {
                loading = true;
                logExiting("tryLoading", true);
                return true;
            } else {
                logExiting("tryLoading", false);
                return false;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean tryLoadingWait() {
        lock.writeLock().lock();
        try {
            checkUsing();
            logEntering("tryLoadingWait");
            if (loaded) {
                return false;
            } else {
                // Waits for a running load to end. Awaiting releases the write lock so that
                // leaveLoading can get in. If that load finished the page, tryLoading then returns
                // false.
                while (loading) {
                    block.awaitUninterruptibly();
                }
                boolean rval = tryLoading();
                logExiting("tryLoadingWait", rval);
                return rval;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void leaveLoading() {
        lock.writeLock().lock();
        try {
            loading = false;
            // The page counts as loaded only when hasPageToLoad reports nothing left. Otherwise
            // the next tryLoading call can claim it again.
            loaded = !hasPageToLoad();
            logExiting("leaveLoading", loaded);
            block.signalAll();
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean isLoaded() {
        lock.readLock().lock();
        try {
            return loaded;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public boolean forseLoading(int row) {
        lock.writeLock().lock();
        try {
            checkUsing();
            logEntering("forseLoading", row);
            if (isLoadedRow(row)) {
                logEntering("forseLoading", true);
                return true;
            }
            // First waits while a load runs and a different row is already being forced, so only
            // one forced row is tracked at a time.
            while (loading && !loaded && forseLoadingRow != row && forseLoadingRow != -1) {
                block.awaitUninterruptibly();
            }
            forseLoadingRow = row;
            // Then waits until setRow stores this row and resets the mark, or until the load ends.
            // The answer is whatever isLoadedRow reports afterwards.
            while (loading && !loaded && forseLoadingRow == row) {
                block.awaitUninterruptibly();
            }
            boolean rval = isLoadedRow(row);
            logExiting("forseLoading", rval);
            return rval;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public final int getForseLoading() {
        lock.readLock().lock();
        try {
            return forseLoadingRow;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public final void setRow(Row row, int rIndex) {
        lock.writeLock().lock();
        try {
            logEntering("setRow", rIndex);
            setRowImpl(row, rIndex);
            // Example: with forseLoadingRow set to 5, storing row 5 resets it to -1 and wakes the
            // forseLoading caller, which then leaves its second loop.
            if (rIndex == forseLoadingRow) {
                forseLoadingRow = -1;
                block.signalAll();
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public TableDef getTableDef() {
        lock.readLock().lock();
        try {
            return tableDef;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getSortColumn() {
        lock.readLock().lock();
        try {
            return scolumn;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getStartRow() {
        lock.readLock().lock();
        try {
            return start;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getRowCount() {
        lock.readLock().lock();
        try {
            return len;
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getNeededRow() {
        // Takes the write lock even though it reads, because it also clears the request and wakes
        // a setNeedRow caller waiting for the slot.
        lock.writeLock().lock();
        try {
            logExiting("getNeededRow", neededRow);
            int retval = neededRow;
            neededRow = -1;
            block.signalAll();
            return retval;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void setNeedRow(int row) {
        lock.writeLock().lock();
        try {
            checkUsing();
            logEntering("setNeedRow", new Object[]{row, neededRow});
            // Blocks until getNeededRow has taken the earlier request, so requests are handed over
            // one at a time and none is overwritten.
            while (neededRow != -1) {
                block.awaitUninterruptibly();
            }
            neededRow = row;
            logExiting("setNeedRow");
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Entering traces are logged only at FINE or finer and exiting traces only at FINEST. The
     * level check skips the logger call otherwise.
     */
    private void logEntering(String mname) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.entering(AbstractPage.class.getName(), mname);
        }
    }

    private void logEntering(String mname, int param) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.entering(AbstractPage.class.getName(), mname, param);
        }
    }

    private void logEntering(String mname, Object[] params) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.entering(AbstractPage.class.getName(), mname, params);
        }
    }

    private void logEntering(String mname, Object params) {
        if (LOGGER.isLoggable(Level.FINE)) {
            LOGGER.entering(AbstractPage.class.getName(), mname, params);
        }
    }

    private void logExiting(String mname) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.exiting(AbstractPage.class.getName(), mname);
        }
    }

    private void logExiting(String mname, int rval) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.exiting(AbstractPage.class.getName(), mname, rval);
        }
    }

    private void logExiting(String mname, Object rval) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.exiting(AbstractPage.class.getName(), mname, rval);
        }
    }

    @Override
    public String toString() {
        return "Page " + scolumn + "," + start + "," + len;
    }
}
