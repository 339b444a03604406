/*
 * Creates the in-memory table and its sorted connections, pages and row pools, which lets each
 * facade choose its table variant.
 */
package so.aref.mem;

import so.aref.db.TableAdapter;

public interface MemFactory {

    public MemTable createMemTable(TableAdapter dbTable);

    public MemTableConnection createMemTableConnection(MemTable memTable, int sortColumn);

    public MemPage createMemPage(MemTableConnection tableConnection);

    public RowsInTablePool createRowsInTablePool(MemTable table);
}
