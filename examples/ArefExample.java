/*
 * A caller of the library: a small table in the in-memory store, filled in a transaction and shown
 * through MemFacade in name order. After the build: java -cp target/classes examples/ArefExample.java
 */
import java.util.BitSet;

import memfs.MemTableManager;
import so.aref.AbstractTableDef;
import so.aref.ArefObject;
import so.aref.MemTableRow;
import so.aref.TableDef;
import so.aref.db.DBFactoryImpl;
import so.aref.db.FSDataTableView;
import so.aref.db.FSTable;
import so.aref.db.TableAdapter;
import so.aref.db.transaction.Transaction;
import so.aref.mem.MemFacade;

public class ArefExample {

    /**
     * The caller's own definition: an INT key "id" and a STRING field "name", both sortable.
     */
    static class CityDef extends AbstractTableDef {

        /**
         * Marks which columns may be sorted on. It is filled once in the constructor and read by
         * getSortables and isSortable.
         */
        private final BitSet sortables = new BitSet();

        CityDef() {
            setKeys(new int[]{TableDef.INT});
            setFields(new int[]{TableDef.STRING});
            // BitSet.set(0, 2) sets bits 0 and 1 because the end index is exclusive, so both the
            // key "id" and the field "name" are sortable.
            sortables.set(0, 2);
        }

        @Override
        protected BitSet getSortables() {
            return sortables;
        }

        /**
         * This setter and the two below do nothing, so the names, sortables and DI type stay as
         * the constructor and the getters fix them.
         */
        @Override
        protected void setSortables(BitSet sortables) {
        }

        @Override
        protected void setColumnName(int column, String name) {
        }

        @Override
        protected void setDIType(int diType) {
        }

        @Override
        public boolean isSortable(int column) {
            return sortables.get(column);
        }

        @Override
        public String getColumnName(int column) {
            // Any column other than 0 is reported as "name", so only indices 0 and 1 are
            // meaningful for this two-column definition.
            return column == 0 ? "id" : "name";
        }

        @Override
        public boolean isHistorized() {
            return false;
        }

        @Override
        public int getDIType() {
            return 0;
        }
    }

    public static void main(String[] args) {
        final TableDef def = new CityDef();
        FSTable table = new FSTable("cities", new MemTableManager(false).create("cities", def));
        // The cast needs the plain data view, which FSTable builds when its spi reports the table
        // as not historized.
        TableAdapter adapter = new DBFactoryImpl().createTableAdapter("cities",
                (FSDataTableView) table.getTableView());
        final String[] names = {"Oslo", "Bern", "Rome", "Kyiv", "Lima"};
        // The anonymous transaction's process inserts all five rows and returns true; run drives
        // it over the adapter.
        new Transaction<TableAdapter>(adapter) {

            @Override
            protected Boolean process(TableAdapter cities) {
                for (int i = 0; i < names.length; i++) {
                    MemTableRow row = new MemTableRow(def);
                    // Keys start at 1, so Oslo gets id 1, Bern 2, Rome 3, Kyiv 4 and Lima 5, in
                    // array order.
                    row.set(0, i + 1);
                    row.set(1, names[i]);
                    cities.insertRow(row);
                }
                return true;
            }
        }.run();

        // Column 1 is the name column, so rows are read back in name order rather than in key
        // order.
        ArefObject byName = MemFacade.getRefInstance().getArefObject(adapter, 1);
        for (int row = 0; row < byName.getRowCount(); row++) {
            System.out.println(byName.getValueAt(row, 0) + " " + byName.getValueAt(row, 1));
        }
        // Looks up "Rome" in column 1 and prints the row it holds in that name order.
        System.out.println("Rome stands at row " + byName.indexOf("Rome", 1));
        // Ends the JVM at once, whatever threads are still running.
        System.exit(0);
    }
}
