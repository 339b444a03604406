/*
 * An in-memory mirror of a database table: its definition, revision and global rows, plus
 * connections per sort column (optionally for a date), refresh and reset.
 */
package so.aref.mem;

import java.util.Date;

import so.aref.TableDef;
import so.aref.db.TableAdapter;

public interface MemTable {

    public MemFactory getFactory();

    public TableDef getTableDef();

    public int getColumnCount();

    public int getRevision();

    public TableAdapter getDBTable();

    public MemRow getGlobalRow(int rowIndex);

    public MemTableConnection getConnection(int sortColumn);

    public MemTableConnection getConnection(int sortColumn, Date date);

    public void refresh();

    public void reset();
}
