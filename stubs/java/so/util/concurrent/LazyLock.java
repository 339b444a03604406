/*
 * Stand-in for LazyLock of the maker's utility library so.util, which cannot be had: one exclusive
 * reentrant lock per key, made on first use.
 */
package so.util.concurrent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

public class LazyLock<T> {

    private final ConcurrentMap<T, ReentrantLock> locks = new ConcurrentHashMap<T, ReentrantLock>();

    public void lock(T key) {
        locks.computeIfAbsent(key, k -> new ReentrantLock()).lock();
    }

    public void unlock(T key) {
        locks.get(key).unlock();
    }
}
