/*
 * Registry of tables keyed by numeric id, held in a concurrent sorted map ordered by
 * IdComparator.COMP that builds missing tables through the subclass make method.
 */
package so.aref;

import so.util.concurrent.Builder;
import so.util.concurrent.LazyConcurrentSkipListMap;
import so.util.concurrent.LazyMap;

public abstract class AbstractTables implements Tables {

    protected abstract Table make(Number id);

    private final LazyMap<Number, Table> ids = new LazyConcurrentSkipListMap<Number, Table>(
            new Builder<Number, Table>() {

                @Override
                public Table make(Number key) {
                    return AbstractTables.this.make(key);
                }
            }, IdComparator.COMP);

    protected Table getAndCreateIfAbsent(Number id) {
        return ids.getAndCreateIfAbsent(id);
    }

    protected boolean isFreeId(Number id) {
        return !ids.containsKey(id);
    }

    protected void addTable(Number id, Table table) {
        // putIfAbsent returns the table already mapped to the id, so a second table under an
        // existing id is refused.
        if (ids.putIfAbsent(id, table) != null) {
            throw new IllegalArgumentException("There is table added this same parameters");
        }
    }

    protected final boolean remove(Number id, Table table) {
        return ids.remove(id, table);
    }

    protected void removeTable(Number id) {
        ids.remove(id);
    }

    @Override
    public void removeTable(Table table) {
        Number id = table.getId();
        // Removes the entry only if the id still maps to an equal table. If the table now reports
        // another id, the call throws.
        if (!ids.remove(id, table)) {
            throw new IllegalStateException("The name has been changed for this table " + table);
        }
    }

    @Override
    public Table getTable(Number id) {
        return ids.get(id);
    }
}
