/*
 * Caches one in-memory table per database table adapter and hands out ArefObject views over those
 * tables. There are two instances: one builds tables with RefMemFactory and the other with
 * HTMemFactory. Each keeps a lazily filled concurrent skip-list map keyed by adapter name, and its
 * builder asks that instance's factory for a missing table. refresh and reset act only on tables
 * that were already created.
 */
package so.aref.mem;

import java.util.Comparator;
import java.util.Date;

import so.aref.ArefObject;
import so.aref.EmptyArefObject;
import so.aref.db.TableAdapter;
import so.util.concurrent.Builder;
import so.util.concurrent.LazyConcurrentSkipListMap;
import so.util.concurrent.LazyMap;

public final class MemFacade {

    /**
     * Adapters are ordered by getName; the same reference, including two nulls, compares equal,
     * and null sorts after any adapter. Two adapters with equal names therefore share one cached
     * table.
     */
    private final static Comparator<TableAdapter> taComparator = 
            new Comparator<TableAdapter>() {

        public int compare(TableAdapter o1, TableAdapter o2) {
            if (o1 == o2) {
                return 0;
            } else if (o1 != null && o2 != null) {
                String s1 = o1.getName();
                String s2 = o2.getName();
                return s1.compareTo(s2);
            } else if (o1 != null) {
                return -1;
            } else {
                return 1;
            }
        }
    };
    private final static MemFacade refInstance = new MemFacade(new RefMemFactory());
    private final static MemFacade htInstance = new MemFacade(new HTMemFactory());
    private final MemFactory factory;
    private final LazyMap<TableAdapter, MemTable> tables =
            new LazyConcurrentSkipListMap<TableAdapter, MemTable>(new BuilderImpl(), taComparator);

    private MemFacade(MemFactory factory) {
        this.factory = factory;
    }

    /**
     * The first request for an adapter creates its table through BuilderImpl.
     */
    private MemTable getTable(TableAdapter dbTable) {
        return tables.getAndCreateIfAbsent(dbTable);
    }

    public ArefObject getArefObject(TableAdapter dbTable, int sortColumn) {
        MemTable table = getTable(dbTable);
        MemTableConnection con = table.getConnection(sortColumn);
        return con.getArefObject();
    }

    public ArefObject getArefObject(TableAdapter dbTable, int sortColumn, Date date) {
        MemTable table = getTable(dbTable);
        MemTableConnection con = table.getConnection(sortColumn, date);
        // No connection when the date lies outside the table's interval: an empty view.
        if (con == null) {
            return new EmptyArefObject(sortColumn, table.getTableDef());
        }
        return con.getArefObject();
    }

    /**
     * Uses plain get, so an adapter never requested is not built just to be refreshed; reset below
     * does the same.
     */
    public void refresh(TableAdapter dbTable) {
        MemTable table = tables.get(dbTable);
        if (table != null) {
            table.refresh();
        }
    }

    public void reset(TableAdapter dbTable) {
        MemTable table = tables.get(dbTable);
        if (table != null) {
            table.reset();
        }
    }

    public static MemFacade getRefInstance() {
        return refInstance;
    }

    public static MemFacade getHTInstance() {
        return htInstance;
    }

    /**
     * An inner class, so make uses the enclosing facade's factory; the map calls it only for
     * absent keys.
     */
    class BuilderImpl implements Builder<TableAdapter, MemTable> {

        public MemTable make(TableAdapter dbTable) {
            return factory.createMemTable(dbTable);
        }
    }
}
