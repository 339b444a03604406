/*
 * Declares the transaction calls shared by all table views, plus access to the view's table
 * definition.
 */
package so.aref.db.spi;

import so.aref.TableDef;

public interface FSTableViewSpi {

    public boolean startTransaction();

    public boolean commitTransaction();

    public void rollbackTransaction();

    public TableDef getTableDef();

}
