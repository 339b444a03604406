/*
 * Base for table-like aref objects. It checks the column and row count before handing index
 * searches to the subclass, and it reports changes to listeners through one PropertyChangeSupport
 * that uses this object as the event source.
 */
package so.aref;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Comparator;

public abstract class AbstractArefObject implements ArefObject {
    public static final String REFRESH = "refresh";
    public static final String DATA_CHANGED = "data";
    public static final Comparator<Object> COMP = new ValueComparator();
    private final PropertyChangeSupport pcSupport;

    protected AbstractArefObject() {
        pcSupport = new PropertyChangeSupport(this);
    }

    protected abstract int indexOfImpl(Object value, int column);

    protected abstract int whereInsertImpl(Object value, int column);

    protected abstract boolean isReady();

    protected abstract void addTask(Runnable task);

    @Override
    public final int indexOf(Object value, int column) {
        // A column outside the view or an empty table returns -1 without calling indexOfImpl.
        if (column >= 0 && column < getColumnCount()) {
            if (getRowCount() == 0) {
                return -1;
            } else {
                return indexOfImpl(value, column);
            }
        } else {
            return -1;
        }
    }

    @Override
    public int whereInsert(Object value, int column) {
        if (column >= 0 && column < getColumnCount()) {
            if (getRowCount() == 0) {
                return -1;
            } else {
                return whereInsertImpl(value, column);
            }
        } else {
            return -1;
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcSupport.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport drops an event whose old and new values are equal. A call with the
     * same row count on both sides, such as 10 and 10, reaches no listener.
     */
    protected void fireDataChanged(int oldRows, int newRows) {
        pcSupport.firePropertyChange(DATA_CHANGED, oldRows, newRows);
    }

    public void refresh() {
        pcSupport.firePropertyChange(REFRESH, false, true);
    }
}
