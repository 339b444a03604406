/*
 * Part of the in-memory storage provider that stands in for the real provider behind
 * so.aref.db.spi, which cannot be had: one table, its definition, timestamp, hash and rows.
 */
package memfs;

import java.util.Date;

import so.aref.TableDef;
import so.aref.db.spi.FSTableSpi;
import so.aref.db.spi.FSTableViewSpi;

public class MemTableSpi implements FSTableSpi {

    private final boolean nativeSearch;
    private TableDef tableDef;
    private Date timestamp;
    private byte[] hash;
    private FSTableViewSpi tableView;

    MemTableSpi(boolean nativeSearch, TableDef tableDef) {
        this.nativeSearch = nativeSearch;
        this.tableDef = tableDef;
    }

    @Override
    public boolean nativeSearch() {
        return nativeSearch;
    }

    @Override
    public synchronized boolean isHistorized() {
        return tableDef.isHistorized();
    }

    @Override
    public synchronized TableDef getTableDef() {
        return tableDef;
    }

    @Override
    public synchronized Date getTimestamp() {
        return timestamp;
    }

    @Override
    public synchronized byte[] getHash() {
        return hash;
    }

    @Override
    public synchronized FSTableViewSpi getTableView() {
        if (tableView == null) {
            tableView = tableDef.isHistorized() ? new MemSnapshotsTableViewSpi(tableDef)
                    : new MemDataTableViewSpi(tableDef);
        }
        return tableView;
    }

    @Override
    public synchronized void setTableDef(Date timestamp, TableDef tableDef) {
        this.timestamp = timestamp;
        this.tableDef = tableDef;
    }

    @Override
    public synchronized void writeTableInfo(boolean historized, TableDef tableDef, Date timestamp, byte[] hash) {
        setTableDef(timestamp, tableDef);
        this.hash = hash;
    }
}
