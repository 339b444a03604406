package so.aref.db;

import so.aref.db.spi.FSDataTableViewSpi;

/**
 * The rows of one snapshot. Its name tells the snapshot apart from the table's others.
 */
class HTFSTableViewImpl extends FSDataTableViewImpl implements HTFSTableView {

    private final Snapshot snapshot;

    HTFSTableViewImpl(FSTable fsTable, FSDataTableViewSpi spi, Snapshot snapshot) {
        super(fsTable, spi);
        this.snapshot = snapshot;
    }

    @Override
    public Snapshot getSnapshot() {
        return snapshot;
    }

    @Override
    public String getName() {
        return super.getName() + "#" + snapshot.getId();
    }
}
