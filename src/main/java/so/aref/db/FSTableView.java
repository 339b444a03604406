/*
 * A named table view through which transactions are started, committed and rolled back.
 */
package so.aref.db;

public interface FSTableView {

    public FSTable getFSTable();

    public String getName();

    public boolean startTransaction();

    public boolean commitTransaction();

    public void rollbackTransaction();
}
