/*
 * Stand-in for ArrayUtil of the maker's utility library so.util, which cannot be had.
 */
package so.util;

public final class ArrayUtil {

    private ArrayUtil() {
    }

    public static byte[] cloneByteArray(byte[] array) {
        return array != null ? array.clone() : null;
    }
}
