/*
 * Pairs an index with loading a single row's values into a Row.
 */
package so.aref.db;

import so.aref.Row;

public interface FSLoader {

    public FSIndex getIndex();

    public int getRowCount();

    public boolean loadRow(int pos0, Row row);

}
