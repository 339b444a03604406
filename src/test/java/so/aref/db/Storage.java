package so.aref.db;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import memfs.MemTableManager;
import so.aref.MemTableRow;
import so.aref.TableDef;
import so.aref.TestTableDef;
import so.aref.db.transaction.Transaction;

/**
 * Tables of the in-memory store joined as the example joins them. Row i has the key i, the name
 * "n" and three digits of (37 * i) % 1000, distinct below 1000 ids, and the size i * 10, null when
 * i is a multiple of 7.
 */
public class Storage {

    public static final TestTableDef DEF = TestTableDef.create(false, new int[]{TableDef.INT},
            new int[]{TableDef.STRING, TableDef.LONG}, "id", "name", "size");
    public static final DBFactory FACTORY = new DBFactoryImpl();

    public static TableAdapter adapter(String name, boolean nativeSearch) {
        FSTable table = new FSTable(name, new MemTableManager(nativeSearch).create(name, DEF));
        return FACTORY.createTableAdapter(name, (FSDataTableView) table.getTableView());
    }

    public static String name(int id) {
        return String.format("n%03d", 37 * id % 1000);
    }

    /**
     * The ids of the rows from 0 up to count in the order of their names.
     */
    public static List<Integer> idsByName(int count) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id = 0; id < count; id++) {
            ids.add(id);
        }
        ids.sort((id, other) -> name(id).compareTo(name(other)));
        return ids;
    }

    public static MemTableRow row(int id) {
        MemTableRow row = new MemTableRow(DEF);
        row.set(0, id);
        row.set(1, name(id));
        row.set(2, id % 7 == 0 ? null : id * 10L);
        return row;
    }

    /**
     * Runs the collector until probe is cleared and returns at once, so the other weak references
     * to the same object may still be on their way to their queues.
     */
    public static void collect(WeakReference<?> probe) {
        for (int i = 0; i < 100 && probe.get() != null; i++) {
            System.gc();
        }
    }

    /**
     * Inserts the rows from up to to in one transaction, committed when commit is true.
     */
    public static boolean insert(TableAdapter adapter, final int from, final int to, final boolean commit) {
        return new Transaction<TableAdapter>(adapter) {

            @Override
            protected Boolean process(TableAdapter table) {
                for (int id = from; id < to; id++) {
                    table.insertRow(row(id));
                }
                return commit;
            }
        }.run();
    }
}
