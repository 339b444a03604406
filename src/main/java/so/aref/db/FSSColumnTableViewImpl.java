/*
 * Serves one sorted column of a data table view by delegating to the loader that view hands out
 * for the column: positions, searches and row loads go through that loader, and loadPage queues
 * pages on it. The loader is fetched once at construction and held strongly, so when the view
 * caches loaders weakly, as AbstractFSDataTableView does, it stays alive as long as this object.
 */
package so.aref.db;

import so.aref.Page;
import so.aref.Row;
import so.aref.TableDef;

public class FSSColumnTableViewImpl implements FSSColumnTableView {

    private final int sortedColumn;
    private final FSTable fsTable;
    private final FSDataTableView tableView;
    private final FSLoaderWrapper loader;

    FSSColumnTableViewImpl(FSTable fsTable, FSDataTableView fsTableView, int sortedColumn) {
        this.sortedColumn = sortedColumn;
        this.fsTable = fsTable;
        this.tableView = fsTableView;
        // A null loader from the view would make every later delegating call fail.
        this.loader = fsTableView.getLoader(sortedColumn);
    }

    @Override
    public TableDef getTableDef() {
        return this.fsTable.getTableDef();
    }

    @Override
    public FSDataTableView getDataTableView() {
        return tableView;
    }

    @Override
    public FSTable getFSTable() {
        return this.fsTable;
    }

    @Override
    public void loadPage(Page page) {
        this.loader.loadPage(page);
    }

    @Override
    public int getSortedColumn() {
        return this.sortedColumn;
    }

    @Override
    public int getRowCount() {
        // The row count comes from the data view, not from the loader's index.
        return tableView.getRowCount();
    }

    @Override
    public int getRowId(int pos) {
        return loader.getIndex().getRowId(pos);
    }

    @Override
    public int indexOf(Object value) {
        return loader.getIndex().indexOf(value);
    }

    @Override
    public int findGE(Object value) {
        return loader.getIndex().findGE(value);
    }

    @Override
    public int findLE(Object value) {
        return loader.getIndex().findLE(value);
    }

    @Override
    public FSIndex getIndex() {
        return this.loader.getIndex();
    }

    @Override
    public boolean loadRow(int pos0, Row row) {
        // The argument is passed on unchanged; FSLoaderWrapper calls loadRow with a row id.
        return this.loader.getLoader().loadRow(pos0, row);
    }

}
