/*
 * Declares how tables are created from a name and definition, looked up by name and removed.
 */
package so.aref.db.spi;

import so.aref.TableDef;

public interface FSTableManagerSpi {

    public FSTableSpi create(String name, TableDef tableDef);

    public FSTableSpi get(String name);

    public void remove(FSTableSpi table);
}
