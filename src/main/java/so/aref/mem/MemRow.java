/*
 * A row with a loaded flag and a link count. MemPage links a row when placing it and unlinks it
 * when replacing or clearing it, so isLinked tells whether any page still holds the row.
 */
package so.aref.mem;

import so.aref.AbstractRow;

public class MemRow extends AbstractRow {

    private boolean loaded = false;
    private int links = 0;

    public MemRow(int columnsCount) {
        super(columnsCount);
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded() {
        loaded = true;
    }

    void link() {
        links++;
    }

    void unlink() {
        links--;
    }

    boolean isLinked() {
        return links != 0;
    }
}
