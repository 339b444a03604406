/*
 * A request body that adds an optional snapshot date and an optional date interval to the
 * AbstractRequest header. Its getWriteOptions contributes three bits, each set when a part is
 * absent or when the date is not a DateValue. writeObjectImpl writes the snapshot date and then
 * the interval, the same order in which readObjectImpl reads them. getInstance builds an empty
 * instance through the private constructor and fills it from bytes.
 */
package so.aref.msg;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import so.aref.DateInterval;
import so.util.IOUtil;
import so.util.calendar.DateValue;
import so.util.calendar.UnmutableDate;

public class RequestContent
    extends AbstractRequest
{

    /**
     * These bits sit above the 0x1F used by AbstractRequest; each of the first two is set when its
     * part is absent.
     */
    private static final int SNAPSHOT_DATE = 0x20;
    private static final int INTERVAL = 0x40;
    /**
     * Set when the snapshot date is not a DateValue, which selects the datetime encoding.
     */
    private static final int DATE_VALUE = 0x80;

    /**
     * Remembers whether the snapshot date was a DateValue, since it is stored as an UnmutableDate
     * either way.
     */
    private boolean dateValue = false;

    private UnmutableDate snapshotDate;
    private DateInterval interval;

    private RequestContent()
    {
    }

    public RequestContent(final Date timestamp, final Number tableId)
    {
        super(timestamp, tableId, false);
    }

    public RequestContent(final Date timestamp, final Number tableId,
        final boolean historize)
    {
        super(timestamp, tableId, historize);

    }

    public RequestContent(final Date timestamp, final Number tableId,
        final boolean historize, final Date snapshotDate)
    {
        super(timestamp, tableId, historize);
        this.setSnapshotDate(snapshotDate);
    }

    public RequestContent(final Date timestamp, final Number tableId,
        final boolean historize, final Date snapshotDate,
        final DateInterval interval)
    {
        super(timestamp, tableId, historize);
        this.interval = interval;
        this.setSnapshotDate(snapshotDate);
    }

    /**
     * An UnmutableDate is kept as it is and any other non-null Date is wrapped. dateValue is
     * recomputed on every call and is false for null.
     */
    private void setSnapshotDate(final Date date)
    {
        this.dateValue = date instanceof DateValue;

        if (date instanceof UnmutableDate)
        {
            this.snapshotDate = (UnmutableDate) date;
        }
        else if (date != null)
        {
            this.snapshotDate = new UnmutableDate(date);
        }
        else
        {
            this.snapshotDate = null;
        }
    }

    public Date getSnapshotDate()
    {
        return this.snapshotDate;
    }

    public DateInterval getInterval()
    {
        return this.interval;
    }

    @Override
    protected int getWriteOptions()
    {
        // Example: a DateValue snapshot date with no interval gives only INTERVAL, 0x40; no
        // snapshot date and no interval give 0x20 | 0x40 | 0x80 = 0xE0.
        int rval = this.snapshotDate == null ? SNAPSHOT_DATE : 0;
        rval |= this.interval == null ? INTERVAL : 0;
        rval |= !this.dateValue ? DATE_VALUE : 0;
        return rval;
    }

    @Override
    protected void writeObjectImpl(final DataOutputStream out)
        throws IOException
    {
        if (this.snapshotDate != null)
        {
            if (this.dateValue)
            {
                IOUtil.writeDateValue(out, this.snapshotDate);
            }
            else
            {
                IOUtil.writeDatetime(out, this.snapshotDate);
            }
        }

        if (this.interval != null)
        {
            this.interval.writeObject(out);
        }

    }

    @Override
    protected void readObjectImpl(final DataInputStream in, final int options)
        throws IOException
    {
        // The date is decoded as a DateValue when DATE_VALUE is clear and as a datetime otherwise,
        // mirroring writeObjectImpl.
        if ((options & SNAPSHOT_DATE) == 0)
        {
            if ((options & DATE_VALUE) == 0)
            {
                this.setSnapshotDate(IOUtil.readDateValue(in));
            }
            else
            {
                this.setSnapshotDate(IOUtil.readDatetime(in));
            }
        }

        if ((options & INTERVAL) == 0)
        {
            this.interval = DateInterval.getInstance(in);
        }
    }

    /**
     * Any read failure propagates as an IOException, so no partly filled instance is returned.
     */
    public static RequestContent getInstance(final byte[] data)
        throws IOException
    {
        final RequestContent rval = new RequestContent();
        final ByteArrayInputStream bais = new ByteArrayInputStream(data);
        final DataInputStream in = new DataInputStream(bais);
        rval.readObject(in);
        return rval;
    }
}
