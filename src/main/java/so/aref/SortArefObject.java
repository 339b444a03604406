/*
 * Presents a delegate ArefObject in the order kept by a LookupSorter on one column, forwarding
 * metadata and row count to the delegate and reading values through the sorter. Tasks run at once
 * on the calling thread.
 */
package so.aref;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import so.util.lookup.LookupSorter;

public class SortArefObject extends AbstractArefObject{
	private final LookupSorter<ArefObject> sorter;
		@SuppressWarnings({"LeakingThisInConstructor"})
	public SortArefObject(ArefObject delegate, int scolumn, boolean nilAtBeginning){
		// The sorter listens to the delegate. On "data" it rebuilds its order and forwards the old
		// and new row numbers as a data change; on "refresh" it rebuilds and refreshes this
		// object.
		sorter = new LookupSorter<ArefObject>(delegate, scolumn, nilAtBeginning){
			@Override protected void initListeners(){
				ArefObject delegate = getDelegate();
				delegate.addPropertyChangeListener(new PropertyChangeListener(){
					public void propertyChange(PropertyChangeEvent evt){
						if("data".equals(evt.getPropertyName())){
							Integer oldRow = (Integer)evt.getOldValue();
							Integer newRow = (Integer)evt.getNewValue();
							// init runs before the event is fired, so listeners read the rebuilt
							// order.
							init();
							SortArefObject.this.fireDataChanged(oldRow, newRow);
						}else if("refresh".equals(evt.getPropertyName())){
							init();
							SortArefObject.this.refresh();
						}
					}
				});
			}
		};
	}

	@Override
	protected int indexOfImpl(Object value, int column){
		return sorter.indexOf(value, column);
	}

	@Override
	protected int whereInsertImpl(Object value, int column){
		return sorter.whereInsert(value, column);
	}

	@Override
	protected boolean isReady(){
		return sorter.isReady();
	}

	@Override
	protected void addTask(Runnable task){
		task.run();
	}

	public boolean supportSort(int column){
		return sorter.getDelegate().supportSort(column);
	}

	public int getSortedColumn(){
		return sorter.getSortedColumn();
	}

	public int getColumnCount(){
		return sorter.getDelegate().getColumnCount();
	}

	@Override
	public String getColumnName(int columnIndex){
		return sorter.getDelegate().getColumnName(columnIndex);
	}

	public int getRowCount(){
		return sorter.getDelegate().getRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex){
		return sorter.getValueAt(rowIndex, columnIndex);
	}
}
