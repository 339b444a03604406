/*
 * Sorted set of DateInterval values, with views bounded by dates rather than elements.
 */
package so.aref;

import java.util.Date;
import java.util.SortedSet;

public interface DISet extends SortedSet<DateInterval> {

    public DISet tailDISet(final Date from);

    public DISet headDISet(final Date to);

    public DISet subDISet(final Date from, final Date to);
}
