package so.aref.db;

import java.util.Date;

import so.aref.Page;
import so.aref.TableDef;
import so.aref.TableRow;
import so.aref.db.transaction.SupportTransactoin;

/**
 * A table as the mem layer sees it: its definition, rows in the order of a sorted column, the
 * searches over that order and the changes made in a transaction.
 */
public interface TableAdapter extends SupportTransactoin {

    public String getName();

    public int getRowsCount();

    public void loadPage(Page page, int sortedColumn);

    public TableDef getTableDef();

    public int getColumnCount();

    public String getColumnName(int column);

    public int getColumnType(int column);

    public void reset();

    public boolean insertRow(TableRow row);

    public boolean updateRow(TableRow row, int index0);

    public boolean deleteRow(TableRow row, int index0);

    public void updateTimestamp(Date timestamp);

    public boolean nativeSearch();

    public int indexOf(int scolumn, Object target);

    public int findLE(int scolumn, Object value);

    public int findGE(int scolumn, Object value);

    public int getRevision();
}
