/*
 * Describes a table: existence and status flags, timestamp, hash, column count, types and names,
 * key columns, sortable columns and date-interval support.
 */
package so.aref.msg;

import java.util.BitSet;
import java.util.Date;

public interface ResponseTableInfo
{

    boolean exists();

    boolean wrongTableType();

    boolean isModified();

    Date getTimestamp();

    byte[] getHash();

    int getColumnCount();

    int getColumnType(final int column);

    String getColumnName(final int column);

    int getKeyColumnCount();

    BitSet getSortableColumn();

    boolean supportDateInterval();

    int getDIType();
}
