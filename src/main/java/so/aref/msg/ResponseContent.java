/*
 * Read and write operations of a table response; AbstractResponseContent implements each one and
 * produces the bytes that its static getInstance reads back.
 */
package so.aref.msg;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import so.aref.TableRow;

public interface ResponseContent
{

    Date getTimestamp();


    boolean isMissingTable();

    boolean isWrongTableType();

    boolean isMissingTableContent();

    boolean isModified();

    Iterator<TableRow> elements();

    byte[] writeObject();

    void writeObject(final OutputStream out)
        throws IOException;
}
