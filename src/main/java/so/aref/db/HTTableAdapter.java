package so.aref.db;

import so.aref.DateInterval;

/**
 * The adapter of one snapshot of a historized table.
 */
public interface HTTableAdapter extends TableAdapter {

    public DateInterval getDateInterval();
}
