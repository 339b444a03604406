/*
 * Implemented by responses that carry a wild card object instead of table rows.
 */
package so.aref.msg;

public interface KTLResponse
{

    Object getKTLWildCard();

    void setKTLWildCard(final Object obj);

}
