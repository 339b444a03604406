/*
 * Part of the in-memory storage provider that stands in for the real provider behind
 * so.aref.db.spi, which cannot be had: the base of its views, values under ids and the
 * transactions on them. Changes made in a transaction are seen once it commits.
 */
package memfs;

import java.util.TreeMap;

import so.aref.TableDef;
import so.aref.db.spi.FSTableViewSpi;

abstract class MemTableViewSpi<V> implements FSTableViewSpi {

    private final TableDef tableDef;
    protected TreeMap<Integer, V> committed = new TreeMap<Integer, V>();
    /**
     * The values as the open transaction has changed them; null outside a transaction.
     */
    private TreeMap<Integer, V> pending;

    MemTableViewSpi(TableDef tableDef) {
        this.tableDef = tableDef;
    }

    @Override
    public TableDef getTableDef() {
        return tableDef;
    }

    @Override
    public synchronized boolean startTransaction() {
        if (pending != null) {
            return false;
        }
        pending = new TreeMap<Integer, V>(committed);
        return true;
    }

    @Override
    public synchronized boolean commitTransaction() {
        if (pending == null) {
            return false;
        }
        committed = pending;
        pending = null;
        committedChanged();
        return true;
    }

    @Override
    public synchronized void rollbackTransaction() {
        pending = null;
    }

    /**
     * The values that changes go to: the open transaction's, else the committed ones.
     */
    protected TreeMap<Integer, V> current() {
        return pending != null ? pending : committed;
    }

    /**
     * To be called after each change to current().
     */
    protected void changed() {
        if (pending == null) {
            committedChanged();
        }
    }

    protected void committedChanged() {
    }
}
