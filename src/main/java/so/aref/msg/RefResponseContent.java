/*
 * Response content that adds no bytes between the timestamp and the body and no option bits of its
 * own. Without KTL, its options byte leaves HT_INSTANCE clear, and the static reader asks the
 * factory for getRefResponseContent.
 */
package so.aref.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import so.aref.TableRow;

public class RefResponseContent
    extends AbstractResponseContent
{

    protected RefResponseContent()
    {
    }

    public RefResponseContent(final Date timestamp,
        final boolean missingTable, final boolean wrongTableType,
        final boolean missingTableContent, final boolean modified,
        final List<TableRow> rs)
    {
        super(timestamp, missingTable, wrongTableType, missingTableContent,
            modified, rs);
    }

    @Override
    protected int getWriteOptions()
    {
        return 0;
    }

    /**
     * Writes nothing, matching readBeforeKTLObject, which reads nothing.
     */
    @Override
    protected void writeBeforeKTLObject(final DataOutputStream out)
        throws IOException
    {
    }

    @Override
    protected void readBeforeKTLObject(final DataInputStream in)
        throws IOException
    {
    }
}
