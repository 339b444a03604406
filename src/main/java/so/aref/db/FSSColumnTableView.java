/*
 * Combines an index and row loader for one sorted column with access to its table, definition,
 * data view and page loading.
 */
package so.aref.db;

import so.aref.Page;
import so.aref.TableDef;

public interface FSSColumnTableView extends FSIndex, FSLoader {

    public TableDef getTableDef();

    public FSDataTableView getDataTableView();

    public FSTable getFSTable();

    public void loadPage(Page page);
}
