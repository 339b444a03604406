/*
 * Sorted map keyed by DateInterval, with views bounded by dates rather than by keys.
 */
package so.aref;

import java.util.Date;
import java.util.SortedMap;

public interface DIMap<V> extends SortedMap<DateInterval, V> {
    public DIMap<V> tailDIMap(final Date from);

    public DIMap<V> headDIMap(final Date to);

    public DIMap<V> subDIMap(final Date from, final Date to);
}
