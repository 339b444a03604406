/*
 * Base of the table views. It keeps the owning table and its spi, takes its name from the table,
 * and hands each transaction call straight to the spi.
 */
package so.aref.db;

import so.aref.db.spi.FSTableViewSpi;

/**
 * Passes transactions to the spi. Its name is its table's.
 */
abstract class FSTableViewImpl implements FSTableView {

    protected final FSTable fsTable;
    protected final FSTableViewSpi spi;

    protected FSTableViewImpl(FSTable fsTable, FSTableViewSpi spi) {
        this.fsTable = fsTable;
        this.spi = spi;
    }

    @Override
    public FSTable getFSTable() {
        return fsTable;
    }

    /**
     * Subclasses may extend this name; the snapshot view appends "#" and its snapshot id.
     */
    @Override
    public String getName() {
        return fsTable.getName();
    }

    @Override
    public boolean startTransaction() {
        return spi.startTransaction();
    }

    @Override
    public boolean commitTransaction() {
        return spi.commitTransaction();
    }

    @Override
    public void rollbackTransaction() {
        spi.rollbackTransaction();
    }
}
