/*
 * Implements a table adapter by delegating to a data table view and the table it comes from. Row
 * changes, transactions, timestamps and row counts go to the view; column names, types and counts
 * come from the table's definition; page loading and value searches go to the loader the view
 * supplies for the sorted column. Views per sorted column are built on demand by createTableView,
 * reached through a lazy map keyed by column number.
 */
package so.aref.db;

import java.util.Date;

import so.aref.Page;
import so.aref.TableDef;
import so.aref.TableRow;
import so.util.Mutex;
import so.util.concurrent.Builder;
import so.util.concurrent.LazyConcurrentHashMap;
import so.util.concurrent.LazyMap;

public abstract class AbstractTableAdapter implements TableAdapter {

    protected final FSTable fsTable;
    protected final FSDataTableView fsTableView;
    /**
     * Filled lazily: BuilderImpl calls createTableView for a column the map does not hold yet.
     */
    protected final LazyMap<Integer, FSSColumnTableView> view;

    protected AbstractTableAdapter(FSDataTableView fsTableView) {
        this.fsTableView = fsTableView;
        // The table is taken from the view once, so every later call uses the same table object.
        this.fsTable = fsTableView.getFSTable();
        this.view = new LazyConcurrentHashMap<Integer, FSSColumnTableView>(new BuilderImpl());
    }

    protected abstract FSSColumnTableView createTableView(Integer column);

    @Override
    public Mutex getMutex() {
        return fsTable.getMutex();
    }

    @Override
    public String getName() {
        return fsTableView.getName();
    }

    @Override
    public int getRowsCount() {
        return fsTableView.getRowCount();
    }

    @Override
    public void loadPage(Page page, int sortedColumn) {
        // Queues the page on the sorted column's loader and returns without waiting; the page is
        // filled on the shared loader thread.
        FSLoaderWrapper loader = fsTableView.getLoader(sortedColumn);
        loader.loadPage(page);
    }

    @Override
    public TableDef getTableDef() {
        return fsTable.getTableDef();
    }

    @Override
    public int getColumnCount() {
        // Each schema call asks fsTable for its definition again rather than keeping it.
        return fsTable.getTableDef().getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return fsTable.getTableDef().getColumnName(column);
    }

    @Override
    public int getColumnType(int column) {
        return fsTable.getTableDef().getColumnType(column);
    }

    @Override
    public boolean startTransaction() {
        return fsTableView.startTransaction();
    }

    @Override
    public boolean commitTransaction() {
        return fsTableView.commitTransaction();
    }

    @Override
    public void rollbackTransaction() {
        fsTableView.rollbackTransaction();
    }

    @Override
    public void reset() {
        // Resets by deleting every row through the view; the boolean result of deleteAll is
        // dropped.
        fsTableView.deleteAll();
    }

    @Override
    public boolean insertRow(TableRow row) {
        return fsTableView.insertRow(row);
    }

    @Override
    public boolean updateRow(TableRow row, int index0) {
        return fsTableView.updateRow(row, index0);
    }

    @Override
    public boolean deleteRow(TableRow row, int index0) {
        return fsTableView.deleteRow(row, index0);
    }

    @Override
    public void updateTimestamp(Date timestamp) {
        fsTableView.updateTimestamp(timestamp);
    }

    @Override
    public boolean nativeSearch() {
        return fsTable.nativeSearch();
    }

    @Override
    public int indexOf(int scolumn, Object target) {
        FSLoaderWrapper loader = fsTableView.getLoader(scolumn);
        // indexOf, findLE and findGE all search the index of the loader for the given column, the
        // same loader loadPage uses.
        return loader.getIndex().indexOf(target);
    }

    @Override
    public int findLE(int scolumn, Object value) {
        FSLoaderWrapper loader = fsTableView.getLoader(scolumn);
        return loader.getIndex().findLE(value);
    }

    @Override
    public int findGE(int scolumn, Object value) {
        FSLoaderWrapper loader = fsTableView.getLoader(scolumn);
        return loader.getIndex().findGE(value);
    }

    /**
     * Lets the lazy map build a column's view by passing the column key to createTableView.
     */
    class BuilderImpl implements Builder<Integer, FSSColumnTableView> {

        @Override
        public FSSColumnTableView make(Integer key) {
            return createTableView(key);
        }

    }

}
