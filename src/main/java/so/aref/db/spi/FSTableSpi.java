/*
 * Declares a stored table's description: whether it searches natively and is historized, its
 * definition, timestamp, hash and view, and how that information is written back.
 */
package so.aref.db.spi;

import java.util.Date;

import so.aref.TableDef;

public interface FSTableSpi {

    public boolean nativeSearch();

    public boolean isHistorized();

    public TableDef getTableDef();

    public Date getTimestamp();

    public byte[] getHash();

    public FSTableViewSpi getTableView();

    public void setTableDef(Date timestamp, TableDef tableDef);

    public void writeTableInfo(boolean historized, TableDef tableDef, Date timestamp, byte[] hash);
}
