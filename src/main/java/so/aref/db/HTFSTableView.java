package so.aref.db;

/**
 * The rows of one snapshot of a historized table.
 */
public interface HTFSTableView extends FSDataTableView {

    public Snapshot getSnapshot();
}
