/*
 * Serializes the common header of a request into a compact byte form and reads it back, leaving
 * the rest of the body to subclasses. The public writeObject builds one options byte from the base
 * flags, the number type of tableId and the subclass's getWriteOptions bits. It then writes the
 * timestamp and the tableId, and finally calls writeObjectImpl. readObject decodes the same byte
 * and hands it to readObjectImpl so the subclass can test its own bits. Bits 0x01 to 0x10 belong
 * to this class, so subclasses must use 0x20 and higher.
 */
package so.aref.msg;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Logger;

import so.util.IOUtil;
import so.util.calendar.UnmutableDate;

public abstract class AbstractRequest
{

    /**
     * The low three bits of the options byte carry the IOUtil number type used to encode tableId.
     */
    protected static final int NUMBER_MASK = 0x7;

    /**
     * Set when there is no timestamp, so a set bit means no timestamp bytes follow.
     */
    protected static final int TIMESTAMP = 0x8;
    protected static final int HISTORIZE = 0x10;

    private UnmutableDate timestamp;

    private Number tableId;

    private boolean historize = false;

    protected AbstractRequest()
    {
    }


    /**
     * tableId is required, but a null timestamp is allowed and is recorded by the TIMESTAMP bit.
     */
    protected AbstractRequest(final Date timestamp, final Number tableId,
            final boolean historize)
    {
        if (tableId == null)
        {
            throw new IllegalArgumentException("Incorrect tableId argument.");
        }

        this.setTimestamp(timestamp);
        this.tableId = tableId;
        this.historize = historize;
    }

    protected abstract int getWriteOptions();

    protected abstract void writeObjectImpl(final DataOutputStream out)
        throws IOException;

    protected abstract void readObjectImpl(final DataInputStream in,
        final int options) throws IOException;

    public Number getTableId()
    {
        return this.tableId;
    }

    public Date getTimestamp()
    {
        return this.timestamp;
    }

    public boolean isHistorize()
    {
        return this.historize;
    }

    private void writeObject(final DataOutputStream out)
        throws IOException
    {
        // Example: historize true, timestamp null, number type 2 and subclass bits 0x20 give 0x10
        // | 0x08 | 0x02 | 0x20 = 0x3A.
        int options = (this.historize ? HISTORIZE : 0);
        options |= (this.timestamp == null ? TIMESTAMP : 0);
        options |= IOUtil.getNumberType(this.tableId);
        options |= this.getWriteOptions();

        out.writeByte(options);

        if (this.timestamp != null)
        {
            IOUtil.writeDatetime(out, this.timestamp);
        }

        // The number type is taken back out of the options byte, so the writer encodes tableId
        // with exactly the bits the reader will see.
        IOUtil.writeNumber(out, options & NUMBER_MASK, this.tableId);

        this.writeObjectImpl(out);
    }

    public final byte[] writeObject()
    {
        try
        {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream out = new DataOutputStream(baos);
            this.writeObject(out);
            out.close();
            return baos.toByteArray();
        }
        catch (final IOException ex)
        {
            Logger.getLogger(this.getClass().getName()).throwing(
                AbstractRequest.class.getName(), "writeObject", ex);

            // A failure yields null instead of an exception, and the exception is only logged
            // through Logger.throwing, so callers must check the result.
            return null;
        }
    }

    protected final void readObject(final DataInputStream in)
        throws IOException
    {
        // Masks to 0 to 255 so that the value passed to readObjectImpl is not sign extended.
        final int options = in.readByte() & 0xff;

        this.historize = (options & HISTORIZE) != 0;

        if ((options & TIMESTAMP) == 0)
        {
            // The timestamp is read as a long count of milliseconds.
            this.setTimestamp(new Date(in.readLong()));
        }

        this.tableId = IOUtil.readNumber(in, options & NUMBER_MASK);

        this.readObjectImpl(in, options);
    }

    private void setTimestamp(final Date aTimestamp)
    {
        this.timestamp = aTimestamp != null ? new UnmutableDate(aTimestamp)
            : null;
    }
}
