/*
 * Describes an index over one sorted column: row ids by position, and value searches.
 */
package so.aref.db;

public interface FSIndex {

    public int getSortedColumn();

    public int getRowCount();

    public int getRowId(int pos);

    public int indexOf(Object value);

    public int findGE(Object value);

    public int findLE(Object value);

}
