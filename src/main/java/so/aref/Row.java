package so.aref;

/**
 * A row whose values are addressed by column index.
 */
public interface Row{
	boolean isLoaded();
	Object get(int column);//при отсутствии возвращает null
	void set(int column, Object value);//при отсутствии (DB), установленные значения могут быть утеряны
}
