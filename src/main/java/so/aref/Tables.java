package so.aref;

public interface Tables {

    /**
     * Counterpart of getTable, but takes the table object instead of its id.
     */
    public void removeTable(Table table);

    /**
     * Get the table identified by the specified id.
     *
     * @param id identifier of the table.
     * @return the table.
     */
    public Table getTable(Number id);
}
