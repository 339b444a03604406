package so.aref;

/**
 * Adds nothing to Row. It only types rows as aref rows.
 */
public interface ArefRow extends Row {
}
