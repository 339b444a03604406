/*
 * Describes a table: its definition, column metadata, key count, identity, a hash that can be
 * compared, and content for a given date-time.
 */
package so.aref;

import java.util.Date;

public interface Table{
	TableDef getTableDef();
	TableContent getTableContent(Date dateTime);
	int getDITable();
	boolean isSortableColumn(int column);
	int getColumnType(int column);
	String getColumnName(int column);
	int getKeyCount();
	int getColumnCount();
	byte[] getHash();
	String getName();
	Number getId();
	boolean isHistorize();
	boolean compareHash(byte[] hash);
}
