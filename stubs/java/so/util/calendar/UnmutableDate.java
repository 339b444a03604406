/*
 * Stand-in for UnmutableDate of the maker's utility library so.util, which cannot be had: a
 * java.util.Date whose setters throw.
 */
package so.util.calendar;

import java.util.Date;

/**
 * Copies the given date's milliseconds once; each setter Date declares is overridden to throw
 * UnsupportedOperationException, so the value cannot change through them.
 */
public class UnmutableDate extends Date {

    private static final long serialVersionUID = 1L;

    public UnmutableDate(Date date) {
        super(date.getTime());
    }

    @Override
    public void setTime(long time) {
        throw new UnsupportedOperationException("The date cannot be changed.");
    }

    @Override
    @Deprecated
    public void setYear(int year) {
        throw new UnsupportedOperationException("The date cannot be changed.");
    }

    @Override
    @Deprecated
    public void setMonth(int month) {
        throw new UnsupportedOperationException("The date cannot be changed.");
    }

    @Override
    @Deprecated
    public void setDate(int date) {
        throw new UnsupportedOperationException("The date cannot be changed.");
    }

    @Override
    @Deprecated
    public void setHours(int hours) {
        throw new UnsupportedOperationException("The date cannot be changed.");
    }

    @Override
    @Deprecated
    public void setMinutes(int minutes) {
        throw new UnsupportedOperationException("The date cannot be changed.");
    }

    @Override
    @Deprecated
    public void setSeconds(int seconds) {
        throw new UnsupportedOperationException("The date cannot be changed.");
    }
}
