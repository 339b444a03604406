/*
 * Encodes a table response as one options byte, a timestamp and subclass data. These are followed
 * either by a list of table rows or, for KTLResponse instances, by a Java-serialized wild card
 * object. On reading, the static readObject looks at the KTL and HT_INSTANCE bits of the first
 * byte to ask the ArefFactory for one of four concrete contents. The instance readObject then
 * fills the status flags, the timestamp and the body in the order they were written. Subclasses
 * take part through getWriteOptions, writeBeforeKTLObject and readBeforeKTLObject, and these must
 * write and read the same bytes.
 */
package so.aref.msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import so.aref.AbstractTableRow;
import so.aref.ArefFactory;
import so.aref.TableRow;
import so.util.IOUtil;
import so.util.calendar.UnmutableDate;

public abstract class AbstractResponseContent
    implements ResponseContent
{

    /**
     * Set for KTLResponse instances; together with HT_INSTANCE it selects the factory method on
     * read.
     */
    private static final int KTL = 0x01;
    private static final int MISSING_TABLE = 0x02;

    private static final int WTT = 0x04;
    private static final int MISSING_TC = 0x08;
    private static final int MODIFIED = 0x10;
    /**
     * ROWS means the list is null, while ROWS_EMPTY means null or empty. A null list therefore
     * sets both bits and an empty list sets only ROWS_EMPTY.
     */
    private static final int ROWS = 0x20;
    private static final int ROWS_EMPTY = 0x40;

    /**
     * Set by HTResponseContent and tested by the static reader to choose the historized content
     * types.
     */
    protected static final int HT_INSTANCE = 0x80;

    private UnmutableDate timestamp = null;

    private boolean missingTable = false;

    private boolean wrongTableType = false;

    private boolean missingTableContent = false;

    private boolean modified = false;

    /**
     * Stays null on read when the ROWS bit is set, and also for KTL responses.
     */
    private List<TableRow> rows = null;

    protected AbstractResponseContent()
    {
    }

    protected AbstractResponseContent(final Date timestamp,
        final boolean missingTable, final boolean wrongTableType,
        final boolean missingTableContent, final boolean modified,
        final List<TableRow> rows)
    {
        this.setTimestamp(timestamp);
        this.missingTable = missingTable;
        this.wrongTableType = wrongTableType;
        this.missingTableContent = missingTableContent;
        this.modified = modified;
        this.rows = rows;
    }

    protected abstract int getWriteOptions();

    protected abstract void writeBeforeKTLObject(final DataOutputStream out)
        throws IOException;

    protected abstract void readBeforeKTLObject(final DataInputStream in)
        throws IOException;

    public Date getTimestamp()
    {
        return this.timestamp;
    }

    public boolean isMissingTable()
    {
        return this.missingTable;
    }

    public boolean isWrongTableType()
    {
        return this.wrongTableType;
    }

    public boolean isMissingTableContent()
    {
        return this.missingTableContent;
    }

    public boolean isModified()
    {
        return this.modified;
    }

    /**
     * Needs rows to be non-null, which a KTL response or a response read with the ROWS bit set
     * does not meet.
     */
    public Iterator<TableRow> elements()
    {
        return this.rows.iterator();
    }

    protected List<TableRow> getRows()
    {
        return this.rows;
    }

    /**
     * Appends to the existing list, so a list passed to the constructor must accept additions; a
     * null row is refused before the list is touched.
     */
    protected void insertRow(final TableRow row)
    {
        if (row == null)
        {
            throw new IllegalArgumentException("row cannot be null");
        }
        this.rows.add(row);
    }

    private void setTimestamp(final Date timestamp)
    {
        this.timestamp = timestamp != null ? new UnmutableDate(timestamp)
            : null;
    }

    /**
     * Serializes the wild card with standard Java serialization and stores the bytes through
     * IOUtil.writeBytes, refusing arrays longer than 32767 bytes.
     */
    private void writeKTLObject(final DataOutputStream out, final Object obj)
        throws IOException
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        oos.flush();
        oos.close();
        final byte[] b = baos.toByteArray();

        if (b.length > Short.MAX_VALUE)
        {
            throw new IOException("Too length KTL object.");
        }

        IOUtil.writeBytes(out, b);
    }

    /**
     * Writes each row with a flag that is false for every row but the last. Nothing is written for
     * a null or empty list, a case the ROWS_EMPTY bit already records. When flush is true the
     * stream is flushed after every row.
     */
    protected void writeAfterKTLObject(final DataOutputStream out,
        final boolean flush)
        throws IOException
    {
        if (this.rows == null || this.rows.isEmpty())
        {
            return;
        }

        final Iterator<TableRow> it = this.rows.iterator();
        // The list was just checked as non-empty, so an empty iterator here means the list broke
        // its own contract.
        if (!it.hasNext())
        {
            throw new IllegalStateException("Empty iterator on non empty list");
        }

        // Holds one row back so the last one is written with the flag true; with three rows, the
        // first two get false and the third gets true.
        TableRow row = it.next();
        while (it.hasNext())
        {
            row.writeObject(out, false);

            if (flush)
            {
                out.flush();
            }

            row = it.next();
        }

        row.writeObject(out, true);

        if (flush)
        {
            out.flush();
        }

    }

    /**
     * Returns null if serialization fails.
     */
    public byte[] writeObject()
    {
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(baos);
            this.writeObject(out);
            out.flush();
            out.close();
            return baos.toByteArray();
        }
        catch (final IOException ex)
        {
            Logger.getLogger(this.getClass().getName()).throwing(
                AbstractResponseContent.class.getName(), "writeObject", ex);

            return null;
        }
    }

    /**
     * Reuses out when it is already a DataOutputStream and flushes without closing, so the caller
     * keeps ownership of the stream.
     */
    public void writeObject(final OutputStream out)
        throws IOException
    {
        final DataOutputStream dos = (out instanceof DataOutputStream)
            ? (DataOutputStream) out
            : new DataOutputStream(out);
        this.writeObject(dos);
        dos.flush();
    }

    private void writeObject(final DataOutputStream out)
        throws IOException
    {
        // Example: a non-KTL response with modified set and an empty row list gives MODIFIED |
        // ROWS_EMPTY = 0x50, or 0xD0 once HT_INSTANCE is added for a historized content.
        int options = (this instanceof KTLResponse ? KTL : 0);
        options |= (this.missingTable ? MISSING_TABLE : 0);
        options |= (this.wrongTableType ? WTT : 0);
        options |= (this.missingTableContent ? MISSING_TC : 0);
        options |= (this.modified ? MODIFIED : 0);
        options |= (this.rows == null ? ROWS : 0);
        options |= (this.rows == null || this.rows.isEmpty() ? ROWS_EMPTY : 0);
        options |= this.getWriteOptions();
        out.writeByte(options);
        // The timestamp is always written, null or not, and the reader always reads it back.
        IOUtil.writeDatetime(out, this.timestamp);
        this.writeBeforeKTLObject(out);
        // A KTL response writes its wild card in place of rows, so its row list is never written.
        if (this instanceof KTLResponse)
        {
            final Object obj = ((KTLResponse) this).getKTLWildCard();
            this.writeKTLObject(out, obj);
        }
        else
        {
            this.writeAfterKTLObject(out, false);
        }
    }

    /**
     * Starts with getFirstInstance and then calls getInstance until it returns null, appending
     * each row through insertRow, so rows must already hold a list.
     */
    protected void readAfterKTLObject(final DataInputStream in,
        final ArefFactory factory)
        throws IOException
    {
        TableRow row = AbstractTableRow.getFirstInstance(in, factory);

        while (row != null)
        {
            this.insertRow(row);
            row = AbstractTableRow.getInstance(in, factory);
        }

    }

    private Object readKTLObject(final DataInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Reads the bytes with the same IOUtil framing that writeKTLObject used.
        final byte[] b = IOUtil.readBytes(in);

        final ByteArrayInputStream bais = new ByteArrayInputStream(b);
        final ObjectInputStream ois = new ObjectInputStream(bais)
        {
            /**
             * A wild card comes from a peer, so only the classes of java.lang, java.math and
             * java.util are read, and arrays, whose elements are checked in turn.
             */
            @Override
            protected Class<?> resolveClass(final ObjectStreamClass desc)
                throws IOException, ClassNotFoundException
            {
                final String name = desc.getName();
                // For java.util.ArrayList, pkg is "java.util." with its trailing dot; array class
                // names start with [ and skip the package check.
                final String pkg = name.substring(0, name.lastIndexOf('.') + 1);
                if (!name.startsWith("[")
                    && !pkg.matches("java\\.(lang|math|util)\\."))
                {
                    throw new InvalidClassException(name,
                        "not allowed in a KTL wild card");
                }
                return super.resolveClass(desc);
            }
        };
        return ois.readObject();
    }

    /**
     * The options byte was already consumed by the static reader and is passed in; the remaining
     * bytes are read in the order writeObject produced them.
     */
    private void readObject(final DataInputStream in, final ArefFactory factory,
        final int options)
        throws IOException
    {
        this.missingTable = (options & MISSING_TABLE) != 0;
        this.wrongTableType = (options & WTT) != 0;
        this.missingTableContent = (options & MISSING_TC) != 0;
        this.modified = (options & MODIFIED) != 0;

        this.setTimestamp(IOUtil.readDatetime(in));

        this.readBeforeKTLObject(in);

        if (this instanceof KTLResponse)
        {
            try
            {
                final Object wildCard = this.readKTLObject(in);
                ((KTLResponse) this).setKTLWildCard(wildCard);
            }
            catch (final ClassNotFoundException e)
            {
                Logger.getLogger(this.getClass().getName()).throwing(
                    AbstractResponseContent.class.getName(), "readObject", e);
                // A missing class becomes an IOException, so callers of readObject handle a single
                // failure type.
                throw new IOException("Cannot read wild card!", e);
            }
        }
        else
        {
            // ROWS clear means a list existed when writing; ROWS_EMPTY clear means rows follow,
            // otherwise the new list stays empty.
            if ((options & ROWS) == 0)
            {
                this.rows = new ArrayList<TableRow>();
                if ((options & ROWS_EMPTY) == 0)
                {
                    this.readAfterKTLObject(in, factory);
                }
            }
        }
    }

    private static ResponseContent readObject(final DataInputStream in,
        final ArefFactory factory)
        throws IOException
    {
        final int options = in.readByte() & 0xff;

        // Only these two bits decide the concrete class; every other bit is a status flag for the
        // instance reader.
        final int type = options & (KTL | HT_INSTANCE);

        final ResponseContent rval;
        switch (type)
        {
            case 0:
                rval = factory.getRefResponseContent();
                break;
            case KTL:
                rval = factory.getRefKTLResponseContent();
                break;
            case HT_INSTANCE:
                rval = factory.getHTResponseContent();
                break;
            case HT_INSTANCE + KTL:
                rval = factory.getHTKTLResponseContent();
                break;
            default:
                throw new IllegalStateException(
                    "The factory returns wrong object.");
        }

        // The factory result must extend this class, because the instance readObject holds the
        // wire format.
        if (rval instanceof AbstractResponseContent)
        {
            ((AbstractResponseContent) rval).readObject(in, factory, options);
        }
        else
        {
            throw new IllegalStateException("The factory returns wrong object.");
        }

        return rval;

    }

    /**
     * Reads one response from the start of data; any bytes after it are left unread.
     */
    public static ResponseContent getInstance(final byte[] data,
        final ArefFactory factory)
        throws IOException
    {
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final DataInputStream in = new DataInputStream(bais);
        return readObject(in, factory);
    }

    /**
     * Wraps the stream only when needed and never closes it, so the stream stays positioned just
     * after this response.
     */
    public static ResponseContent getInstance(final InputStream in,
        final ArefFactory factory)
        throws IOException
    {
        final DataInputStream dis = (in instanceof DataInputStream)
            ? (DataInputStream) in
            : new DataInputStream(in);

        return readObject(dis, factory);
    }

}
