/*
 * Declares a table row: indexed get and set of values, its definition, a deleted flag, cache
 * reset, and writing to a DataOutput.
 */
package so.aref;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Interface of table row.
 *
 * @see ArefRow
 */
public interface TableRow {

    public boolean resetCache();

    public boolean isDeleted();

    public TableDef getTableDef();

    public Object get(int i);

    public void set(int i, Object t);

    public void writeObject(DataOutput oo, boolean deleted) throws IOException;

}
