/*
 * Declares what an object must offer to run inside a Transaction: start, commit and rollback, a
 * mutex, and callbacks after a commit or a rollback.
 */
package so.aref.db.transaction;

import so.util.Mutex;

public interface SupportTransactoin {

    public boolean startTransaction();

    public boolean commitTransaction();

    public void rollbackTransaction();

    public Mutex getMutex();

    public void commited();
    public void rollbacked();
}
