/*
 * Stand-in for LazyConcurrentHashMap of the maker's utility library so.util, which cannot be had.
 */
package so.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;

public class LazyConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V> implements LazyMap<K, V> {

    private static final long serialVersionUID = 1L;
    private final transient Builder<K, V> builder;

    public LazyConcurrentHashMap(Builder<K, V> builder) {
        this.builder = builder;
    }

    @Override
    public V getAndCreateIfAbsent(K key) {
        return computeIfAbsent(key, builder::make);
    }
}
