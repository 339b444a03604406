/*
 * Stand-in for Mutex of the maker's utility library so.util, which cannot be had: many readers or
 * one writer, both sides reentrant.
 */
package so.util;

import java.util.HashMap;
import java.util.Map;

public class Mutex {

    private final Map<Thread, Integer> readers = new HashMap<Thread, Integer>();
    private Thread writer;
    private int writes;

    private void await() {
        try {
            wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the mutex", e);
        }
    }

    public synchronized void enterReader() {
        Thread current = Thread.currentThread();
        while (writer != null && writer != current) {
            await();
        }
        Integer count = readers.get(current);
        readers.put(current, count == null ? 1 : count + 1);
    }

    public synchronized void leaveReader() {
        Thread current = Thread.currentThread();
        Integer count = readers.get(current);
        if (count == null) {
            throw new IllegalMonitorStateException("The thread does not read");
        }
        if (count == 1) {
            readers.remove(current);
            notifyAll();
        } else {
            readers.put(current, count - 1);
        }
    }

    /**
     * A thread that reads may write once no other thread reads.
     */
    public synchronized void enterWriter() {
        Thread current = Thread.currentThread();
        while ((writer != null && writer != current)
                || readers.size() > (readers.containsKey(current) ? 1 : 0)) {
            await();
        }
        writer = current;
        writes++;
    }

    public synchronized void leaveWriter() {
        if (writer != Thread.currentThread()) {
            throw new IllegalMonitorStateException("The thread does not write");
        }
        if (--writes == 0) {
            writer = null;
            notifyAll();
        }
    }
}
