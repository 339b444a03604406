/*
 * Supplies the TableRow that AbstractTableRow.getInstance reads into, plus ref, HT and KTL
 * ResponseContent variants.
 */
package so.aref;

import so.aref.msg.ResponseContent;

public interface ArefFactory {
    public TableRow getTableRow();

    public ResponseContent getRefResponseContent();

    public ResponseContent getHTResponseContent();

    public ResponseContent getRefKTLResponseContent();

    public ResponseContent getHTKTLResponseContent();
}
