/*
 * Stand-in for Builder of the maker's utility library so.util, which cannot be had: makes the
 * value of a lazy map's missing key.
 */
package so.util.concurrent;

public interface Builder<K, V> {

    V make(K key);
}
