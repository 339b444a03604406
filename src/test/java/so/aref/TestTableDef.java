/*
 * Keeps a table definition's column names, sortable columns and date-interval type in its own
 * fields. create sets the keys, fields and names, marks every named column sortable and sets the
 * DATE interval type. FACTORY makes bare reference and historized definitions.
 */
package so.aref;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The tests' own table definition and its factory: every column sortable unless set otherwise.
 */
public class TestTableDef extends AbstractTableDef {

    /**
     * The reference definition is not historized; the HT one is.
     */
    public static final TableDefFactory FACTORY = new TableDefFactory() {

        @Override
        public AbstractTableDef createRefTableDef() {
            return new TestTableDef(false);
        }

        @Override
        public AbstractTableDef createHTTableDef() {
            return new TestTableDef(true);
        }
    };
    private final boolean historized;
    /**
     * Maps a column index to its name; getColumnName gives null for a column that was never named.
     */
    private final Map<Integer, String> names = new HashMap<Integer, String>();
    private BitSet sortables = new BitSet();
    private int diType;

    private TestTableDef(boolean historized) {
        this.historized = historized;
    }

    public static TestTableDef create(boolean historized, int[] keys, int[] fields, String... names) {
        TestTableDef def = new TestTableDef(historized);
        def.setKeys(keys);
        def.setFields(fields);
        for (int i = 0; i < names.length; i++) {
            def.setColumnName(i, names[i]);
        }
        // Sets bits 0 to names.length - 1: with three names, columns 0, 1 and 2 are sortable.
        def.sortables.set(0, names.length);
        def.setDIType(DateInterval.Type.DATE.ordinal());
        return def;
    }

    @Override
    protected BitSet getSortables() {
        return sortables;
    }

    @Override
    protected void setSortables(BitSet sortables) {
        // Keeps the caller's set itself rather than a copy, so later changes to that set show
        // here.
        this.sortables = sortables;
    }

    @Override
    protected void setColumnName(int column, String name) {
        names.put(column, name);
    }

    @Override
    protected void setDIType(int diType) {
        this.diType = diType;
    }

    @Override
    public boolean isSortable(int column) {
        return sortables.get(column);
    }

    @Override
    public String getColumnName(int column) {
        return names.get(column);
    }

    @Override
    public boolean isHistorized() {
        return historized;
    }

    @Override
    public int getDIType() {
        return diType;
    }
}
