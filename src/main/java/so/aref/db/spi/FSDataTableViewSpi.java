/*
 * Declares the contract for a table view that holds data rows. It covers the row count and
 * timestamp, sorting by a column into an index, loading through that index, and inserting,
 * updating and deleting rows.
 */
package so.aref.db.spi;

import java.util.Date;

import so.aref.TableRow;
import so.aref.db.FSIndex;
import so.aref.db.FSLoader;

public interface FSDataTableViewSpi extends FSTableViewSpi {

    public int getRowCount();

    public Date getTimestamp();

    public FSIndex sortBy(int column);

    public FSLoader loader(FSIndex index);

    public boolean insertRow(TableRow row);

    public boolean updateRow(TableRow row, int index);

    public boolean deleteRow(TableRow row, int index);

    public boolean deleteAll();

    public void updateTimestamp(Date timestamp);
}
