/*
 * Holds a named table of the storage provider and builds its view once, on first request. That
 * view is a snapshots view when the spi reports the table as historized and a plain data view
 * otherwise. The definition and the native-search flag are read from the spi on each call, and the
 * mutex lives as long as the table.
 */
package so.aref.db;

import so.aref.TableDef;
import so.aref.db.spi.FSDataTableViewSpi;
import so.aref.db.spi.FSSnapshotsTableViewSpi;
import so.aref.db.spi.FSTableSpi;
import so.util.Mutex;

/**
 * A table of the storage provider, under its name.
 */
public class FSTable {

    private final String name;
    private final FSTableSpi spi;
    private final Mutex mutex = new Mutex();
    private FSTableView tableView;

    public FSTable(String name, FSTableSpi spi) {
        this.name = name;
        this.spi = spi;
    }

    public String getName() {
        return name;
    }

    public TableDef getTableDef() {
        return spi.getTableDef();
    }

    public boolean nativeSearch() {
        return spi.nativeSearch();
    }

    public Mutex getMutex() {
        return mutex;
    }

    public synchronized FSTableView getTableView() {
        if (tableView == null) {
            tableView = spi.isHistorized()
                    ? new FSSnapshotsTableViewImpl(this, (FSSnapshotsTableViewSpi) spi.getTableView())
                    : new FSDataTableViewImpl(this, (FSDataTableViewSpi) spi.getTableView());
        }
        return tableView;
    }
}
