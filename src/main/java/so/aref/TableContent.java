/*
 * Declares what a table's contents offer: setting them from a response, finding rows modified
 * since a timestamp within a date interval, refresh and cache reset, and finding, testing for, or
 * loading rows by column values.
 */
package so.aref;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import so.aref.msg.ResponseContent;

/**
 * Interface of content of table.
 */
public interface TableContent {

    public boolean setContent(ResponseContent content);

    public Date getModifiedTime();

    public boolean hasBeenModified(Date timestamp, DateInterval interval);

    public List<TableRow> getModifiedRows(Date timestamp, Date stamp, DateInterval interval);

    public void refresh();

    public void resetCache();

    public Iterator<Object> find(String prop, String[] colNames, Object[] values) throws IOException;

    public Iterator<ArefRow> find(String[] colNames, Object[] values) throws IOException;

    public boolean contains(String colNames[], Object values[]) throws IOException;

    public Iterator<TableRow> load(Date tdate, int size) throws IOException;

}
