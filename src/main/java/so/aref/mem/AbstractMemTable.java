/*
 * Base class for in-memory tables, keeping the factory that built them and the database table
 * adapter they mirror. getDBTable is final, so subclasses cannot substitute another adapter.
 */
package so.aref.mem;

import so.aref.db.TableAdapter;

public abstract class AbstractMemTable implements MemTable {

    protected final MemFactory factory;
    protected final TableAdapter dbTable;

    protected AbstractMemTable(MemFactory factory, TableAdapter dbTable) {
        this.factory = factory;
        this.dbTable = dbTable;
    }

    @Override
    public MemFactory getFactory() {
        return this.factory;
    }

    @Override
    public final TableAdapter getDBTable() {
        return dbTable;
    }
}
