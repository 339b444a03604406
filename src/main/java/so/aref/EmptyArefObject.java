/*
 * Stands for an aref object with no rows: column count, names and sortability come from the given
 * TableDef, and lookups report -1. isReady, addTask and getValueAt throw
 * UnsupportedOperationException, so callers must check getRowCount first.
 */
package so.aref;

public class EmptyArefObject extends AbstractArefObject{
	private final int sortedColumn;
	private final TableDef tableDef;

	public EmptyArefObject(int sortedColumn, TableDef tableDef) {
		this.sortedColumn = sortedColumn;
		this.tableDef = tableDef;
	}

	@Override
	protected int indexOfImpl(Object value, int column) {
		return -1;
	}

	@Override
	protected int whereInsertImpl(Object value, int column) {
		return -1;
	}

	@Override
	protected boolean isReady() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void addTask(Runnable task) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getSortedColumn() {
		return sortedColumn;
	}

	public int getColumnCount() {
		return tableDef.getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return tableDef.getColumnName(columnIndex);
	}

	public int getRowCount() {
		return 0;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public boolean supportSort(int column) {
		return tableDef.isSortable(column);
	}
}
