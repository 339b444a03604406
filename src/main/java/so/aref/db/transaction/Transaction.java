/*
 * Runs one unit of work against a transaction-capable object. The manager first locks on the
 * object's mutex, then the object's transaction is started and the subclass's process runs. The
 * outcome is committed under the mutex's writer side or rolled back. Finally the object is told
 * which happened, and the manager releases the lock.
 */
package so.aref.db.transaction;

import java.util.logging.Logger;

import so.util.Mutex;

public abstract class Transaction<T extends SupportTransactoin> {

    private final T tobject;

    public Transaction(T tobject) {
        this.tobject = tobject;
    }

    /**
     * Return TRUE to commit and FALSE to roll back; null also rolls back, yet makes run return
     * true.
     */
    protected abstract Boolean process(T object);

    T getTObject() {
        return tobject;
    }

    public boolean run() {
        TransactionManager tmanager = TransactionManager.getInstance();
        tmanager.beginTransaction(tobject);
        Boolean rval = Boolean.FALSE;
        if (tobject.startTransaction()) {
            // A thrown error leaves rval at FALSE, so the work is rolled back and run returns
            // false.
            try {
                rval = process(tobject);
            } catch (Throwable e) {
                Logger.getLogger(Transaction.class.getName()).
                        throwing(Transaction.class.getName(), "run", e);
            }
            // The commit runs while the writer side of the object's mutex is held, and the
            // commit's own result then decides which callback follows.
            if (Boolean.TRUE.equals(rval)) {
                Mutex mutex = tobject.getMutex();
                mutex.enterWriter();
                rval = tobject.commitTransaction();
                mutex.leaveWriter();
            } else {
                tobject.rollbackTransaction();
            }
            // a null result is neither reported as commited nor as rollbacked
            if (Boolean.TRUE.equals(rval)) {
                tobject.commited();
            } else if (Boolean.FALSE.equals(rval)) {
                tobject.rollbacked();
            }
        }
        tmanager.endTransaction(tobject);
        // True for a successful commit or a null from process; false when the start, the process
        // step or the commit failed.
        return (rval == null || rval);
    }
}
