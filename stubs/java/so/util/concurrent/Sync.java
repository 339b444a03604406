/*
 * Stand-in for Sync of the maker's utility library so.util, which cannot be had: runs a task under
 * an object's write lock.
 */
package so.util.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Sync {

    <T> Future<T> runWrite(Callable<T> task);
}
