/*
 * Stand-in for DateValue of the maker's utility library so.util, which cannot be had: a day
 * without time, held as its midnight in GMT.
 */
package so.util.calendar;

import java.util.Date;

public class DateValue extends UnmutableDate {

    private static final long serialVersionUID = 1L;
    private static final long DAY = 24L * 60 * 60 * 1000;

    public DateValue(Date date) {
        super(new Date(Math.floorDiv(date.getTime(), DAY) * DAY));
    }
}
