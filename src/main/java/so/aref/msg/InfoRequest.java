/*
 * A Serializable request carrying one flag, which isHistorized returns.
 */
package so.aref.msg;

import java.io.Serializable;

public class InfoRequest
    implements Serializable
{

    private static final long serialVersionUID = 7616463208923394633L;

    private final boolean ht;

    public InfoRequest(final boolean ht)
    {
        this.ht = ht;
    }

    public boolean isHistorized()
    {
        return this.ht;
    }
}
