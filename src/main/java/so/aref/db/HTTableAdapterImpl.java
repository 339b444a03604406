package so.aref.db;

import so.aref.DateInterval;

/**
 * The adapter of one snapshot of a historized table.
 */
public class HTTableAdapterImpl extends RefTableAdapter implements HTTableAdapter {

    public HTTableAdapterImpl(HTFSTableView fsTableView) {
        super(fsTableView);
    }

    @Override
    public DateInterval getDateInterval() {
        return ((HTFSTableView) fsTableView).getSnapshot().getInterval();
    }
}
