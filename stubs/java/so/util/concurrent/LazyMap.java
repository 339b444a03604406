/*
 * Stand-in for LazyMap of the maker's utility library so.util, which cannot be had: a concurrent
 * map that makes a missing value through its builder.
 */
package so.util.concurrent;

import java.util.concurrent.ConcurrentMap;

public interface LazyMap<K, V> extends ConcurrentMap<K, V> {

    V getAndCreateIfAbsent(K key);
}
