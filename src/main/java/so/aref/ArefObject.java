package so.aref;

import java.beans.PropertyChangeListener;

import so.util.lookup.LookupObject;

public interface ArefObject extends LookupObject {
    public boolean supportSort(int column);

    public int getSortedColumn();

    public int getColumnCount();

    public String getColumnName(int column);

    public int getRowCount();

    public Object getValueAt(int row, int column);

    /**
     * Returns -1 when there is no match. AbstractArefObject also returns -1 for a column outside
     * the view or an empty table.
     */
    public int indexOf(Object value, int column);

    public int whereInsert(Object value, int column);

    public void addPropertyChangeListener(PropertyChangeListener listener);

    public void removePropertyChangeListener(PropertyChangeListener listener);
}
