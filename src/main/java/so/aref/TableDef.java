/*
 * Declares a table's column layout: names, types, sortability, key count and column count, plus a
 * historized flag and a DI type.
 */
package so.aref;

/**
 * Interface for definition of table
 *
 */
public interface TableDef {

    /**
     * Distinct int codes 0 through 15, one per value kind, in the same int form that getColumnType
     * returns.
     */
    public static final int BYTE = 0;
    public static final int SHORT = 1;
    public static final int INT = 2;
    public static final int LONG = 3;
    public static final int FLOAT = 4;
    public static final int DOUBLE = 5;
    public static final int BIG_INT = 6;
    public static final int BIG_DEC = 7;
    public static final int BOOLEAN = 8;
    public static final int CHAR = 9;
    public static final int TIME = 10;
    public static final int DATE = 11;
    public static final int DATETIME = 12;
    public static final int BYTES = 13;
    public static final int STRING = 14;
    public static final int BIT_SET = 15;

    public boolean isSortable(int column);

    public String getColumnName(int column);

    public int getKeysCount();

    public int getColumnCount();

    public int getColumnType(int column);

    public boolean isHistorized();

    public int getDIType();

}
