/*
 * Stand-in for LazyConcurrentSkipListMap of the maker's utility library so.util, which cannot be
 * had.
 */
package so.util.concurrent;

import java.util.Comparator;
import java.util.concurrent.ConcurrentSkipListMap;

public class LazyConcurrentSkipListMap<K, V> extends ConcurrentSkipListMap<K, V> implements LazyMap<K, V> {

    private static final long serialVersionUID = 1L;
    private final transient Builder<K, V> builder;

    public LazyConcurrentSkipListMap(Builder<K, V> builder, Comparator<? super K> comparator) {
        super(comparator);
        this.builder = builder;
    }

    /**
     * The skip list's computeIfAbsent may run the builder more than once, so values are made
     * under this map's lock.
     */
    @Override
    public V getAndCreateIfAbsent(K key) {
        V value = get(key);
        if (value == null) {
            synchronized (this) {
                value = computeIfAbsent(key, builder::make);
            }
        }
        return value;
    }
}
