/*
 * Picks the adapter for a table view: a snapshot view gets HTTableAdapterImpl, and any other view
 * gets RefTableAdapter.
 */
package so.aref.db;

public class DBFactoryImpl extends AbstractDBFactory {

    @Override
    protected TableAdapter create(String tName, FSDataTableView tableView) {
        if (tableView instanceof HTFSTableView) {
            return new HTTableAdapterImpl((HTFSTableView) tableView);
        }
        return new RefTableAdapter(tableView);
    }
}
