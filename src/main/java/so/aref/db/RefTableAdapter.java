package so.aref.db;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The adapter of a plain table. Its revision counts the transactions committed through it.
 */
public class RefTableAdapter extends AbstractTableAdapter {

    private final AtomicInteger revision = new AtomicInteger();

    public RefTableAdapter(FSDataTableView fsTableView) {
        super(fsTableView);
    }

    @Override
    protected FSSColumnTableView createTableView(Integer column) {
        return new FSSColumnTableViewImpl(fsTable, fsTableView, column);
    }

    @Override
    public int getRevision() {
        return revision.get();
    }

    @Override
    public void commited() {
        revision.incrementAndGet();
    }

    @Override
    public void rollbacked() {
    }
}
