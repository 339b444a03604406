/*
 * Adds an optional snapshot interval to a response and marks it with HT_INSTANCE, so the static
 * reader in AbstractResponseContent asks the factory for a historized content. Right after the
 * timestamp it writes a boolean that is true when the interval is absent. When the interval is
 * present, the interval's own bytes follow.
 */
package so.aref.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import so.aref.DateInterval;
import so.aref.TableRow;

public class HTResponseContent
    extends AbstractResponseContent
{

    private DateInterval snapshotInterval;

    protected HTResponseContent()
    {
    }

    public HTResponseContent(final Date timestamp, final boolean missingTable,
        final boolean wrongTableType, final boolean missingTableContent,
        final boolean modified, final List<TableRow> rows,
        final DateInterval snapshotInterval)
    {
        super(timestamp, missingTable, wrongTableType, missingTableContent,
            modified, rows);
        this.snapshotInterval = snapshotInterval;
    }

    public DateInterval getSnapshotInterval()
    {
        return this.snapshotInterval;
    }

    @Override
    protected int getWriteOptions()
    {
        return HT_INSTANCE;
    }

    @Override
    protected void writeBeforeKTLObject(final DataOutputStream out)
        throws IOException
    {
        out.writeBoolean(this.snapshotInterval == null);
        if (this.snapshotInterval != null)
        {
            this.snapshotInterval.writeObject(out);
        }
    }

    @Override
    protected void readBeforeKTLObject(final DataInputStream in)
        throws IOException
    {
        // A false flag means an interval follows; otherwise snapshotInterval keeps its current
        // value, which is null for an instance built by the no-argument constructor.
        if (!in.readBoolean())
        {
            this.snapshotInterval = DateInterval.getInstance(in);
        }
    }
}
