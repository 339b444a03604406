/*
 * Stores one row's column values in an array sized from the TableDef column count, with no write
 * options; out-of-range columns throw ArrayIndexOutOfBoundsException.
 */
package so.aref;

public class MemTableRow extends AbstractTableRow{
	private final TableDef tableDef;
	private final Object[] values;
	public MemTableRow(TableDef tableDef) {
		this.tableDef = tableDef;
		this.values = new Object[tableDef.getColumnCount()];
	}

	@Override
	public TableDef getTableDef() {
		return tableDef;
	}

	@Override
	protected int getWriteOptions() {
		return 0;
	}

	@Override
	protected void readOptions(int options) {
	}

	@Override
	public Object get(int column) {
		return values[column];
	}

	@Override
	public void set(int column, Object value) {
		values[column] = value;
	}
}
