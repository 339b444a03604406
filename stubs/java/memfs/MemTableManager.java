/*
 * Part of the in-memory storage provider that stands in for the real provider behind
 * so.aref.db.spi, which cannot be had: the tables under their names. Whether they search natively
 * is a setting of the manager.
 */
package memfs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import so.aref.TableDef;
import so.aref.db.spi.FSTableManagerSpi;
import so.aref.db.spi.FSTableSpi;

public class MemTableManager implements FSTableManagerSpi {

    private final boolean nativeSearch;
    private final Map<String, FSTableSpi> tables = new ConcurrentHashMap<String, FSTableSpi>();

    public MemTableManager(boolean nativeSearch) {
        this.nativeSearch = nativeSearch;
    }

    @Override
    public FSTableSpi create(String name, TableDef tableDef) {
        FSTableSpi table = new MemTableSpi(nativeSearch, tableDef);
        tables.put(name, table);
        return table;
    }

    @Override
    public FSTableSpi get(String name) {
        return tables.get(name);
    }

    @Override
    public void remove(FSTableSpi table) {
        tables.values().remove(table);
    }
}
