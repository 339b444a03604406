package so.aref.db;

public class DBFactoryImpl extends AbstractDBFactory {

    @Override
    protected TableAdapter create(String tName, FSDataTableView tableView) {
        return new RefTableAdapter(tableView);
    }
}
