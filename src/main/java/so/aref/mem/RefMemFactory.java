/*
 * Supplies the memory-layer objects: a RefMemTable over a TableAdapter, and plain
 * MemTableConnection, MemPage and RowsInTablePool instances, each bound to the table or connection
 * passed in.
 */
package so.aref.mem;

import so.aref.db.TableAdapter;

public class RefMemFactory implements MemFactory {

    public MemTable createMemTable(TableAdapter dbTable) {
        return new RefMemTable(this, dbTable);
    }

    public MemTableConnection createMemTableConnection(MemTable memTable,
                                                       int scolumn) {
        return new MemTableConnection(memTable, scolumn);
    }

    public MemPage createMemPage(MemTableConnection tableConnection) {
        return new MemPage(tableConnection);
    }

    public RowsInTablePool createRowsInTablePool(MemTable table) {
        return new RowsInTablePool(table);
    }
}
