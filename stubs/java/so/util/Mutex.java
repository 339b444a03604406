/*
 * Stand-in for Mutex of the maker's utility library so.util, which cannot be had: many readers or
 * one writer, both sides reentrant.
 */
package so.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Mutex {

    private final Map<Thread, Integer> readers = new HashMap<Thread, Integer>();
    private Thread writer;
    private int writes;
    /**
     * The threads that read and wait in enterWriter.
     */
    private final Set<Thread> upgrading = new HashSet<Thread>();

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
     * A thread may write once each thread that reads, itself included, waits here to write as well,
     * so that readers asking for the writer side get it in turn.
     */
    public synchronized void enterWriter() {
        Thread current = Thread.currentThread();
        if (readers.containsKey(current)) {
            upgrading.add(current);
        }
        try {
            while ((writer != null && writer != current) || readers.size() > upgrading.size()) {
                await();
            }
        } finally {
            upgrading.remove(current);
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
