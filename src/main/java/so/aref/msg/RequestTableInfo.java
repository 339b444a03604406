/*
 * A request that adds an optional byte-array hash to the AbstractRequest header. The HASH bit is
 * set when there is no hash, and it tells readObjectImpl whether framed hash bytes follow the
 * table id.
 */
package so.aref.msg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import so.util.ArrayUtil;
import so.util.IOUtil;

public class RequestTableInfo
    extends AbstractRequest
{

    /**
     * Same value as SNAPSHOT_DATE in RequestContent; the byte does not say which class wrote it,
     * so the caller must pick the matching getInstance.
     */
    private static final int HASH = 0x20;

    private byte[] hash;

    private RequestTableInfo()
    {
    }



    public RequestTableInfo(final Date timestamp,
        final Number tableId, final byte[] hash,
        final boolean historizeTable)
    {
        super(timestamp, tableId, historizeTable);

        this.hash = ArrayUtil.cloneByteArray(hash);
    }

    protected int getWriteOptions()
    {
        return this.hash == null ? HASH : 0;
    }

    public byte[] getHash()
    {
        return ArrayUtil.cloneByteArray(this.hash);
    }

    @Override
    protected void writeObjectImpl(final DataOutputStream out)
        throws IOException
    {
        if (this.hash != null)
        {
            IOUtil.writeBytes(out, this.hash);
        }
    }

    @Override
    protected void readObjectImpl(final DataInputStream in, final int options)
        throws IOException
    {
        if ((options & HASH) == 0)
        {
            this.hash = IOUtil.readBytes(in);
        }
    }

    /**
     * Uses the private constructor, after which the inherited readObject fills in the header and
     * the hash.
     */
    public static RequestTableInfo getInstance(final byte[] data)
        throws IOException
    {
        final RequestTableInfo rval = new RequestTableInfo();
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final DataInputStream in = new DataInputStream(bais);
        rval.readObject(in);
        return rval;
    }
}
