/*
 * Extends a table view with row count, timestamp, inserting, updating and deleting rows, and a
 * loader per sorted column.
 */
package so.aref.db;

import java.util.Date;

import so.aref.TableRow;

public interface FSDataTableView extends FSTableView {

    public int getRowCount();

    public Date getTimestamp();

    public FSLoaderWrapper getLoader(int sortedColumn);

    public boolean insertRow(TableRow row);

    public boolean updateRow(TableRow row, int index0);

    public boolean deleteRow(TableRow row, int index0);

    public boolean deleteAll();

    public void updateTimestamp(Date timestamp);

}
