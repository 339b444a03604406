/*
 * Factory for the historized in-memory variant: it builds HTMemTable only from an HTTableAdapter,
 * plus plain connections, pages and row pools.
 */
package so.aref.mem;

import so.aref.db.HTTableAdapter;
import so.aref.db.TableAdapter;

public class HTMemFactory implements MemFactory {

    /**
     * Any other adapter type throws IllegalArgumentException, and the message names both the
     * received and the expected class; null gets its own message.
     */
    public MemTable createMemTable(TableAdapter dbTable) {
        if (dbTable instanceof HTTableAdapter) {
            return new HTMemTable(this, (HTTableAdapter) dbTable);
        } else if (dbTable != null) {
            throw new IllegalArgumentException("Illegal argument: dbTable is instance of " + dbTable.getClass().getName()+". Expect instance is "+HTTableAdapter.class.getName());
        } else {
            throw new IllegalArgumentException("Illegal argument: dbTable is null");
        }
    }

    public MemTableConnection createMemTableConnection(MemTable memTable, int sortColumn) {
        return new MemTableConnection(memTable, sortColumn);
    }

    public MemPage createMemPage(MemTableConnection tableConnection) {
        return new MemPage(tableConnection);
    }

    public RowsInTablePool createRowsInTablePool(MemTable table) {
        return new RowsInTablePool(table);
    }
}
