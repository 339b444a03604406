package so.aref;

/**
 * Adds nothing to so.util.Row. It only types rows as aref rows.
 */
public interface ArefRow extends so.util.Row {
}
