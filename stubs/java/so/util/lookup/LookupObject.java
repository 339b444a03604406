/*
 * Stand-in for LookupObject of the maker's utility library so.util, which cannot be had: rows of
 * values addressed by row and column.
 */
package so.util.lookup;

public interface LookupObject {

    int getRowCount();

    Object getValueAt(int row, int column);
}
