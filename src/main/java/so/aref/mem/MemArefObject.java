/*
 * Presents a MemTableConnection as an ArefObject. Column names and counts come from the in-memory
 * table's definition, and row count and cell values come from the connection. Searches use the
 * connection's indexOf, or smaller on the sorted column. I/O errors are logged and become null or
 * -1 instead of propagating.
 */
package so.aref.mem;

import java.io.IOException;
import java.util.logging.Logger;

import so.aref.AbstractArefObject;
import so.aref.TableDef;

public class MemArefObject extends AbstractArefObject {

    private static final Logger LOGGER = Logger.getLogger(MemArefObject.class.getName());
    private final MemTableConnection tableConnection;

    public MemArefObject(MemTableConnection tableConnection) {
        this.tableConnection = tableConnection;
    }

    /**
     * Sortability is read from the database adapter's definition, not from the in-memory table's
     * definition used below.
     */
    @Override
    public boolean supportSort(int column) {
        TableDef tableDef = tableConnection.getTable().getDBTable().getTableDef();
        return tableDef.isSortable(column);
    }

    @Override
    public int getSortedColumn() {
        return tableConnection.getIndexField();
    }

    @Override
    public int getColumnCount() {
        return tableConnection.getTable().getTableDef().getColumnCount();
    }

    @Override
    public String getColumnName(int columnIndex) {
        return tableConnection.getTable().getTableDef().getColumnName(columnIndex);
    }

    @Override
    public int getRowCount() {
        return tableConnection.getSize();
    }

    /**
     * Null means either a failed read or a null cell; callers cannot tell the two apart.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            return tableConnection.getValue(rowIndex, columnIndex);
        } catch (IOException ex) {
            LOGGER.throwing(MemArefObject.class.getName(), "getValueAt", ex);
            return null;
        }
    }

    /**
     * Returns -1 when the read fails, otherwise whatever the connection's indexOf reports.
     */
    @Override
    protected int indexOfImpl(Object value, int column) {
        try {
            return tableConnection.indexOf(value, column);
        } catch (IOException ex) {
            LOGGER.throwing(MemArefObject.class.getName(), "indexOfImpl", ex);
            return -1;
        }
    }

    /**
     * On the sorted column the position comes from smaller, which takes no column and so works on
     * the connection's own sort column. Other columns fall back to indexOf, and -1 marks a read
     * failure.
     */
    @Override
    protected int whereInsertImpl(Object value, int column) {
        try {
            if (column == getSortedColumn()) {
                return tableConnection.smaller(value);
            } else {
                return tableConnection.indexOf(value, column);
            }
        } catch (IOException ex) {
            LOGGER.throwing(MemArefObject.class.getName(), "whereInsertImpl", ex);
            return -1;
        }
    }

    @Override
    protected boolean isReady() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void addTask(Runnable task) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
