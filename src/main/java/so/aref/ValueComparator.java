package so.aref;

import java.util.Comparator;

/**
 * Orders cell values: numbers of mixed classes through IdComparator.COMP, other values by their
 * natural order, and null after every value.
 */
public class ValueComparator implements Comparator<Object> {

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object value, Object other) {
        if (value == null || other == null) {
            return value == other ? 0 : (value == null ? 1 : -1);
        }
        if (value instanceof Number && other instanceof Number) {
            return IdComparator.COMP.compare((Number) value, (Number) other);
        }
        return ((Comparable<Object>) value).compareTo(other);
    }
}
