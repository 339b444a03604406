/*
 * Row backed by an array whose size is fixed at construction. get and set index it directly, so a
 * column outside that size throws.
 */
package so.aref;

public abstract class AbstractRow implements Row {
    private final Object[] columns;

    protected AbstractRow(int columnsCount) {
        columns = new Object[columnsCount];
    }

    @Override
    public Object get(int column) {
        return columns[column];
    }

    @Override
    public void set(int column, Object value) {
        columns[column] = value;
    }
}
