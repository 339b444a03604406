/*
 * A single shared manager that brackets each transaction. beginTransaction passes the object's
 * mutex to one shared LazyLock's lock, and endTransaction passes it to unlock, so every begin
 * needs a matching end on the same object. Null objects are ignored on both sides.
 */
package so.aref.db.transaction;

import so.util.Mutex;
import so.util.concurrent.LazyLock;

final class TransactionManager {

    private static final TransactionManager instance = new TransactionManager();
    private final LazyLock<Mutex> lock = new LazyLock<Mutex>();

    private void enter(SupportTransactoin transactoin) {
        if (transactoin == null) {
            return;
        }
        Mutex mutex = transactoin.getMutex();
        lock.lock(mutex);
    }

    private void leave(SupportTransactoin transactoin) {
        if (transactoin == null) {
            return;
        }
        Mutex mutex = transactoin.getMutex();
        lock.unlock(mutex);
    }

    void beginTransaction(SupportTransactoin transaction) {
        enter(transaction);
    }

    void endTransaction(SupportTransactoin transactoin) {
        leave(transactoin);
    }

    static TransactionManager getInstance() {
        return instance;
    }
}
