/*
 * Creates table adapters for named tables and looks them up by name.
 */
package so.aref.db;

public interface DBFactory {

    public TableAdapter createTableAdapter(String tName, FSDataTableView fsTableView);

    public TableAdapter getTableAdapter(String tName);
}
