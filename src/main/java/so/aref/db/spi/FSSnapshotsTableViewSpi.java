/*
 * Declares a table view over snapshots, each addressed by a column number. Snapshots can be
 * listed, fetched, opened as their own data view, inserted for an interval and timestamp, updated
 * or deleted.
 */
package so.aref.db.spi;

import java.util.Date;
import java.util.List;

import so.aref.DateInterval;
import so.aref.db.Snapshot;

public interface FSSnapshotsTableViewSpi extends FSTableViewSpi {

    public List<Snapshot> getSnapshots();

    public Snapshot getSnapshot(int column);

    public FSDataTableViewSpi getSnapshotTable(int column);

    public Snapshot insertSnapshot(DateInterval interval, Date timestamp);

    public boolean updateSnapshot(int column, DateInterval interval, Date timestamp);

    public boolean deleteSnapshot(int column);
}
