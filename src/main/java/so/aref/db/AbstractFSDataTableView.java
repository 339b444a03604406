/*
 * Forwards row count, timestamp and row changes to the spi held by the superclass, cast to the
 * data view spi, and caches one loader per sorted column. Loaders sit in a map keyed by column
 * number behind weak references, so a loader nobody holds can be collected and is built again
 * through createLoader on the next request. getLoader looks up under the reader side of a Mutex
 * and takes the writer side only to build a missing loader.
 */
package so.aref.db;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import so.aref.TableRow;
import so.aref.db.spi.FSDataTableViewSpi;
import so.util.Mutex;

abstract class AbstractFSDataTableView extends FSTableViewImpl implements FSDataTableView {

    private final Mutex lock = new Mutex();
    /**
     * Column number to loader; only weak references are kept, so the returned loader must be held
     * by the caller.
     */
    private final Map<Integer, Reference<FSLoaderWrapper>> loaders = new HashMap<Integer, Reference<FSLoaderWrapper>>();

    protected AbstractFSDataTableView(FSTable fsTable, FSDataTableViewSpi spi) {
        super(fsTable, spi);
    }

    protected abstract FSLoaderWrapper createLoader(int sortedColumn);

    @Override
    public int getRowCount() {
        return ((FSDataTableViewSpi) spi).getRowCount();
    }

    @Override
    public Date getTimestamp() {
        return ((FSDataTableViewSpi) spi).getTimestamp();
    }

    @Override
    public boolean insertRow(TableRow row) {
        return ((FSDataTableViewSpi) spi).insertRow(row);
    }

    @Override
    public boolean updateRow(TableRow row, int index0) {
        return ((FSDataTableViewSpi) spi).updateRow(row, index0);
    }

    @Override
    public boolean deleteRow(TableRow row, int index0) {
        return ((FSDataTableViewSpi) spi).deleteRow(row, index0);
    }

    @Override
    public boolean deleteAll() {
        return ((FSDataTableViewSpi) spi).deleteAll();
    }

    @Override
    public void updateTimestamp(Date timestamp) {
        ((FSDataTableViewSpi) spi).updateTimestamp(timestamp);
    }

    /**
     * Null both when no loader was built for the column and when the built one has been collected.
     */
    private FSLoaderWrapper getLoaderImpl(int sortedColumn) {
        Reference<FSLoaderWrapper> ref = loaders.get(sortedColumn);
        FSLoaderWrapper wrapper = null;
        if (ref != null) {
            wrapper = ref.get();
        }
        return wrapper;
    }

    @Override
    public FSLoaderWrapper getLoader(int sortedColumn) {
        lock.enterReader();
        try {
            FSLoaderWrapper wrapper = getLoaderImpl(sortedColumn);
            if (wrapper == null) {
                lock.enterWriter();
                try {
                    // Looked up again under the writer side, since another thread may have stored
                    // a loader between the first lookup and this point.
                    wrapper = getLoaderImpl(sortedColumn);
                    if (wrapper == null) {
                        wrapper = createLoader(sortedColumn);
                        // A null from createLoader is not stored, so the next call tries to build
                        // again and this caller gets null.
                        if (wrapper != null) {
                            loaders.put(sortedColumn, new WeakReference<FSLoaderWrapper>(wrapper));
                        }
                    }
                } finally {
                    lock.leaveWriter();
                }
            }
            return wrapper;
        } finally {
            lock.leaveReader();
        }
    }

}
