/*
 * A Serializable response pairing a numeric id with a Properties object; both are stored as given
 * and returned as the same references.
 */
package so.aref.msg;

import java.io.Serializable;
import java.util.Properties;

public class InfoResponse
    implements Serializable
{

    private static final long serialVersionUID = 5715774661418226744L;

    private final Number id;

    private final Properties substitute;


    public InfoResponse(final Number id, final Properties substitute)
    {
        this.id = id;
        this.substitute = substitute;
    }

    public Number getId()
    {
        return this.id;
    }


    public Properties getSubstitute()
    {
        return this.substitute;
    }

}
