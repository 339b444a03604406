/*
 * Stand-in for LookupSorter of the maker's utility library so.util, which cannot be had: the rows
 * of a delegate ordered by one column, values in their natural order and nulls first or last.
 */
package so.util.lookup;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts the delegate's row indices once, in init called from the constructor, by one column's
 * values in natural order with nulls placed by nilAtBeginning; reads map sorted rows through that
 * order, and whereInsert binary-searches only on the sorted column.
 */
public class LookupSorter<T extends LookupObject> {

    private final T delegate;
    private final int column;
    private final boolean nilAtBeginning;
    private volatile Integer[] order;

    public LookupSorter(T delegate, int column, boolean nilAtBeginning) {
        this.delegate = delegate;
        this.column = column;
        this.nilAtBeginning = nilAtBeginning;
        initListeners();
        init();
    }

    protected void initListeners() {
    }

    @SuppressWarnings("unchecked")
    private int compare(Object value, Object other) {
        if (value == null || other == null) {
            return value == other ? 0 : (value == null) == nilAtBeginning ? -1 : 1;
        }
        return ((Comparable<Object>) value).compareTo(other);
    }

    protected void init() {
        Integer[] rows = new Integer[delegate.getRowCount()];
        final Object[] values = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i;
            values[i] = delegate.getValueAt(i, column);
        }
        Arrays.sort(rows, new Comparator<Integer>() {

            @Override
            public int compare(Integer row, Integer other) {
                return LookupSorter.this.compare(values[row], values[other]);
            }
        });
        order = rows;
    }

    public T getDelegate() {
        return delegate;
    }

    public int getSortedColumn() {
        return column;
    }

    public boolean isReady() {
        return order != null;
    }

    public Object getValueAt(int row, int column) {
        return delegate.getValueAt(order[row], column);
    }

    public int indexOf(Object value, int column) {
        for (int row = 0; row < order.length; row++) {
            if (compare(getValueAt(row, column), value) == 0) {
                return row;
            }
        }
        return -1;
    }

    /**
     * On the sorted column, the first row whose value does not come before value.
     */
    public int whereInsert(Object value, int column) {
        if (column != this.column) {
            return indexOf(value, column);
        }
        int low = 0;
        int high = order.length;
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (compare(getValueAt(middle, column), value) < 0) {
                low = middle + 1;
            } else {
                high = middle;
            }
        }
        return low;
    }
}
