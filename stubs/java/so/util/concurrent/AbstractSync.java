/*
 * Stand-in for AbstractSync of the maker's utility library so.util, which cannot be had: runs each
 * task on the calling thread under the write side of the lock it is given.
 */
package so.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReadWriteLock;

public abstract class AbstractSync implements Sync {

    private ReadWriteLock lock;

    protected void setLockExecutor(ReadWriteLock lock) {
        this.lock = lock;
    }

    @Override
    public <T> Future<T> runWrite(Callable<T> task) {
        FutureTask<T> future = new FutureTask<T>(task);
        lock.writeLock().lock();
        try {
            future.run();
        } finally {
            lock.writeLock().unlock();
        }
        return future;
    }
}
