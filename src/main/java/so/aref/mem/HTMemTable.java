/*
 * In-memory table for a historized adapter, which hands out connections only for a date matching
 * the adapter's interval.
 */
package so.aref.mem;

import java.util.Date;

import so.aref.DateInterval;
import so.aref.db.HTTableAdapter;

public class HTMemTable extends RefMemTable {

    public HTMemTable(MemFactory factory, HTTableAdapter dbTable) {
        super(factory, dbTable);
    }

    /**
     * The reset runs while holding this table's monitor, so concurrent resets of one table happen
     * one after another.
     */
    public void reset() {
        // syncronize only HT
        synchronized (this) {
            super.reset();
        }
    }

    /**
     * Returns null unless the adapter's interval compares equal to DateInterval.getTempFrom(date);
     * MemFacade turns that null into an empty view.
     */
    public MemTableConnection getConnection(int sortColumn, Date date) {
        MemTableConnection rval = null;
        HTTableAdapter htTableAdapter = (HTTableAdapter) dbTable;
        DateInterval dateInterval = htTableAdapter.getDateInterval();
        if (dateInterval.compareTo(DateInterval.getTempFrom(date)) == 0) {
            rval = super.getConnection(sortColumn);
        }
        return rval;
    }
}
