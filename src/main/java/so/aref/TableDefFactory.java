package so.aref;

/**
 * {@code TableDefFactory} is factory for table defs.
 *
 *
 */
public interface TableDefFactory {

    /**
     * Create Table def for reference tables
     *
     * @return table def
     */
    public AbstractTableDef createRefTableDef();

    /**
     * Create Table def for HT table
     *
     * @return table def
     */
    public AbstractTableDef createHTTableDef();
}
