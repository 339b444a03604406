package so.aref.mem;

import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import so.aref.ArefObject;
import so.aref.Row;
import so.aref.db.TableAdapter;

/**
 * Caches rows of one table in the order of the sorted column scolumn, in pages of MAX_PAGE_SIZE
 * rows, and answers searches over that order. Row ranges are half-open: the from index is
 * included, the to index is not.
 */
public class MemTableConnection {
    /**
     * Max number of rows in a page.
     */
    private static final int MAX_PAGE_SIZE = 100;
    /**
     * Max number of pages, the table connection can keep. In the current
     * implementation it is 5 pages.
     */
    private static final int MAX_PAGES = 5;
    /**
     * An array of the table's memory pages.
     */
    private final MemPage [] pages = new MemPage[MAX_PAGES];

    /**
     * Pages are reachable two ways. The pages array holds strong references to at most MAX_PAGES
     * of them. cachedPages holds only weak references keyed by page id, so a page dropped from
     * pages can be collected, and its entry then shows up in this queue.
     */
    private final ReferenceQueue<Object> rQueue = new ReferenceQueue<Object>();
    private final Map<Integer,Entry> cachedPages = new HashMap<Integer, Entry>();
    private final MemTable table;
    private final int scolumn;
    /**
     * Set from the table's revision on reset and read under the same lock.
     */
    private int revision;
    private final MemArefObject arefObject;
    
     MemTableConnection(MemTable table, int scolumn) {
        this.table = table;
        this.scolumn = scolumn;
        this.arefObject = new MemArefObject(this);
    }

    public int getRevision() {
        synchronized (this) {
            return revision;
        }
    }
    ArefObject getArefObject() {
       return arefObject;
    }
    
    
    void refresh() {
        arefObject.refresh();
    }


    /**
     * Removes cached pages that are not actually in use.
     */
    private void expungeStalepages() {
        // Each polled reference is an Entry whose page was collected. Dropping its id makes
        // findPage return null, so the page is built again; a page built anew keeps its entry.
        for (Object r = rQueue.poll(); r != null; r = rQueue.poll()) {
            Entry e = (Entry)r;
            if (cachedPages.get(e.pid) == e) {
                cachedPages.remove(e.pid);
            }
        }
    }

    /**
     * Determines the page to which the row belongs
     * @param rIndex index of a row to test
     */
    private int belongsToPageId(int rIndex) {
        // With 100-row pages, row 250 is on page 2, which holds rows 200..299.
        return rIndex/MAX_PAGE_SIZE;
    }

    /**
     * Adds a page to the list of currently used pages.
     * At the moment round robin algorithm is used.
     */
    private void addToPage(MemPage page) {
        // Slots fill from index 0 with no gaps, and findInMem relies on this when it stops at the
        // first null. A page already present keeps its slot, so a hit does not refresh its age.
        int index = 0;
        for ( ; index < MAX_PAGES && pages[index] != null; index++) {
            if (pages[index] == page) return;
        }
        // When full, the page in slot 0 is dropped by shifting the rest left, and the new page
        // takes the last slot. The dropped page stays reachable only through the weak cache.
        if (index == MAX_PAGES) {
            for (int i = 1; i < MAX_PAGES; i++) {
                pages[i-1] = pages[i];
            }
            index--;
        }
        pages[index] = page;
    }

    /**
     * Finds a page by the page id.
     * @param pid page id
     * @return Page, if the page is in cache.
     *         null, otherwise.
     */
    private MemPage findPage(int pid) {
        // Collected entries are cleared first so a stale id is not found.
        expungeStalepages();
        Entry e = cachedPages.get(pid);
        if (e == null) return null;
        MemPage page = e.get();
        addToPage(page);
        return page;
    }

    /**
     * Creates page by the page id.
     * @param pid page id
     */
    private MemPage createPage(int pid) {
        // The last page may be short: with 250 rows, page 2 starts at 200 and gets 50 rows.
        int start = pid*MAX_PAGE_SIZE;
        int len = (start + MAX_PAGE_SIZE) < getSize() ? MAX_PAGE_SIZE : getSize() - start;
        MemPage page = table.getFactory().createMemPage(this);
        page.setPageInfo(getIndexField(), start, len);
        // Registered both in the weak cache and in the strong array. Without addToPage, only the
        // caller would keep the new page alive.
        cachedPages.put(pid, new Entry(pid, page, rQueue));
        addToPage(page);
        return page;
    }

    private int comp(int row, Object target) throws IOException {
        Object value = getValue(row, scolumn);
        return comp(value, target);
    }

    @SuppressWarnings({"unchecked"})
    private int comp(Object value, Object target) {
        if (value == null && target == null) return 0;
        if (value == null) return 1;
        if (target == null) return -1;
        if (value instanceof Comparable) return ((Comparable)value).compareTo(target);
        if (value instanceof byte [] && target instanceof byte []) {
            byte [] a = (byte[])value;
            byte [] b = (byte[])target;
            int max = Math.min(a.length, b.length);
            for (int i = 0; i < max; i++) {
                if (a[i] < b[i]) return -1;
                if (a[i] > b[i]) return 1;
            }
            return a.length < b.length ? -1 : (a.length == b.length ? 0 : 1);
        }
        return -1;
    }

    /**
     * Finds a record with a field indexValue in the memory page. Checks if the
     * found record is inside the borders border[0]..border[1], otherwise the
     * method fixes the borders so that the record is not inside the range. At
     * the end it correctly sets the borders based on the record's indexValue to
     * binary search the database.
     *
     * @param value - indexValue of the field to find
     */
    private int findInPage(MemPage page, Object value, int [] border, boolean equal) throws IOException {
        //Are we in the page with the indexValue?
        int start = page.getStartRow();
        // border is a half-open candidate range shared with the caller. Each call shrinks it by
        // the rows this page rules out, so later pages and binarySearch only look at what is left.
        int end = start + page.getRowCount();
        // This page does not overlap the candidate range, so it can tell nothing.
        if (border[1] <= start || border[0] >= end) {
            return -1;
        }

        //Fix the beginning of the border
        if (border[0] <= start) {
            // If the page's first row is already greater than value, every row from start on is
            // excluded.
            int cmp = comp(start, value);
            if (cmp > 0) {
                border[1] = start;
                // if it is not an equal search, and start of the border equals end,
                // we can return the position that equals border
                return equal || border[0] != border[1] ? -1 : border[0];
            } else if (cmp == 0) {
                return start;
            }
            border[0] = start + 1;
        }

        //Fix the end of the border
        if (end <= border[1]) {
            // Likewise, if the page's last row is less than value, every row up to end is
            // excluded.
            int cmp = comp(end - 1, value);
            if (cmp < 0) {
                border[0] = end;
                // if it is not an equal search, and end of the border equals start,
                // we can return the position that equals border
                return equal || border[0] != border[1] ? -1 : border[0];
            } else if (cmp == 0) {
                return end - 1;
            }
            border[1] = end - 1;
        }

        //Perform a binary search
        int s = Math.max(border[0], start);
        // Searches only the part of the page still inside the range; e is inclusive.
        int e = Math.min(border[1], end) - 1;

        while (s <= e) {
            int m = (s + e)/2;
            int cmp = comp(m, value);
            if (cmp == 0) {
                return m;
            } else if (cmp < 0) {
                s = m + 1;
            } else {
                e = m - 1;
            }
        }

        //We could move the border
        border[0] = s;
        border[1] = e;
        //We could find only if it is not an equal search
        return equal ? -1 : e;
    }

    /**
     * Searches pages in RAM trying to find a row.
     * If another admissible position is found then sets it to border.
     */
    private int findInMem(Object value, int [] border, boolean equal) throws IOException {
        // The table first, as getValue takes it before this connection.
        synchronized (getTable()) {
            synchronized (this) {
                int rval = -1;
                // Pages are tried in slot order, each one narrowing border, until one returns a
                // position.
                for (int pageIndex = 0; rval == -1 && pageIndex < pages.length; pageIndex++) {
                    if (pages[pageIndex] == null) break;
                    rval = findInPage(pages[pageIndex], value, border, equal);
                }
                return rval;
            }
        }
    }

    /**
     * Performs a binary search of the value in the DB.
     * In the border limits only the edge ones can be
     * in the RAM, so we will look at them as well.
     */
    private int binarySearch(Object value, int [] border, boolean equal) throws IOException {
        // Each step loads the page holding the middle row of the remaining range. findInPage then
        // cuts that page out of border, so the loop ends once a row is found or border is empty.
        int s = border[0];
        int e = border[1] - 1;

        while (s <= e) {
            int m = (s + e)/2;
            MemPage page = getMemPage(m);
            int rval = findInPage(page, value, border, equal);
            if (rval != -1) return rval;
            s = border[0];
            e = border[1] - 1;
        }

        // For a non-equal search, e is the last candidate left below the range.
        return equal ? -1 : e;
    }

    /**
     * Gets a page containing the record №rIndex. If
     * in RAM, we will return it, otherwise create it.
     */
    private MemPage getMemPage(int rIndex) {
        synchronized (this) {
            int pid = belongsToPageId(rIndex);
            MemPage page = findPage(pid);
            if (page == null) {
                page = createPage(pid);
            }
            return page;
        }
    }

    MemRow getGlobalRow(int pos) {
        return getTable().getGlobalRow(pos);
    }
    /**
     * Gets row of the memory record cache at its index
     */
    protected Row getRow(int rIndex) throws IOException {
        MemPage page = getMemPage(rIndex);

        Row row;
        boolean needLoading = false;
        // Only the check runs under the page lock; loading through TableAdapter happens outside
        // it.
        synchronized (page) {
            row = page.getRow(rIndex);
            if (row == null || !row.isLoaded()) {
                needLoading = true;
            }
        }
        if (needLoading) {
            TableAdapter dbTable = getTable().getDBTable();
            dbTable.loadPage(page, scolumn);
            // After loadPage the requested row is forced. A row that was missing before is then
            // fetched again from the page.
            page.forseLoading(rIndex);
            if (row == null) {
                row = page.getRow(rIndex);
            }
        }
        return row;
    }

    public MemTable getTable() {
        return table;
    }

    public int getColumnCount() {
        return table.getColumnCount();
    }

    public int getIndexField() {
        return scolumn;
    }

    public int getSize() {
        return getTable().getDBTable().getRowsCount();
    }

    public Object getValue(int row, int column) throws IOException {
        // Locks the table, not this connection, so reads through different connections of one
        // table do not interleave.
        synchronized (getTable()) {
            return getRow(row).get(column);
        }
    }

    /**
     * Search by sorted column, this one is used for the table
     */
    public int indexOf(Object target) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            return tableAdapter.indexOf(scolumn, target);
        }
        return indexOf(target, 0, getSize());
    }

    public int indexOf(Object target, int fromIndex, int toIndex) throws IOException {
        // A toIndex of -1 stands for the table size.
        if (toIndex == -1) toIndex = getSize();
        if (fromIndex < 0 || fromIndex > toIndex || toIndex < 0 || toIndex > getSize()) {
            throw new IOException("Out of bounds");
        }
        // An empty range cannot match.
        if (fromIndex == toIndex) return -1;

        int [] border = new int [] {fromIndex, toIndex};
        // Pages already in memory are tried first, and they also narrow border before any page is
        // loaded.
        int rval = findInMem(target, border, true);
        if (rval == -1) {
            TableAdapter tableAdapter = table.getDBTable();
            if (tableAdapter.nativeSearch()) {
                rval = tableAdapter.indexOf(scolumn, target);
                if (rval != -1) {
                    if (rval < border[0]) {
                        border[1] = border[0] + 1;
                        rval = binarySearch(target, border, true);
                    } else if (rval > border[1]) {
                        border[0] = border[1] - 1;
                        rval = binarySearch(target, border, true);
                    }
                }
            } else {
                rval = binarySearch(target, border, true);
            }
        }
        return rval;
    }

    public int firstIndexOf(Object value) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            int rval = tableAdapter.findLE(scolumn, value);
            // findLE may return a neighbouring row; only a row equal to value counts.
            if (rval != -1 && comp(rval, value) != 0) rval = -1;
            return rval;
        }
        return firstIndexOf(value, 0, getSize());
    }

    public int firstIndexOf(Object value, int fromIndex, int toIndex) throws IOException {
        if (toIndex == -1) toIndex = getSize();
        if (fromIndex < 0 || fromIndex > toIndex || toIndex < 0 || toIndex > getSize()) {
            throw new IOException("Out of bounds");
        }
        int index = indexOf(value, fromIndex, toIndex);
        if (index != -1) {
            int nindex = index;
            index = -1;
            // indexOf may land on any of several equal rows, so this walks back to the first of
            // them without passing fromIndex.
            while (nindex >= fromIndex && comp(nindex, value) == 0) {
                index = nindex--;
            }
        }
        return index;
    }

    public int lastIndexOf(Object value) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            int rval = tableAdapter.findGE(scolumn, value);
            if (rval != -1 && comp(rval, value) != 0) rval = -1;
            return rval;
        }
        return lastIndexOf(value, 0, getSize());
    }

    public int lastIndexOf(Object value, int fromIndex, int toIndex) throws IOException {
        if (toIndex == -1) toIndex = getSize();
        if (fromIndex < 0 || fromIndex > toIndex || toIndex < 0 || toIndex > getSize()) {
            throw new IOException("Out of bounds");
        }
        int index = indexOf(value, fromIndex, toIndex);
        if (index != -1) {
            int nindex = index;
            index = -1;
            // Walks forward to the last equal row before toIndex.
            while (nindex < toIndex && comp(nindex, value) == 0) {
                index = nindex++;
            }
        }
        return index;
    }

    public int indexOf(Object value, int column) throws IOException {
        if (column == scolumn) {
            return indexOf(value);
        }
        // Finds value through the connection sorted on column, then finds the same row in this
        // order. It reads that row's sort value and scans the run of rows with that sort value for
        // one whose column equals value.
        MemTableConnection connection = getTable().getConnection(column);
        int index = connection.indexOf(value);
        if (index == -1) return index;
        Object sortValue = connection.getValue(index, scolumn);

        int i = firstIndexOf(sortValue);
        if (i == -1) return i;
        for ( ; i < getSize(); i++) {
            int cmp = comp(i, sortValue);
            // Rows are sorted, so once past the run there can be no match.
            if (cmp > 0) return -1;
            if (cmp == 0) {
                Object val = getValue(i, column);
                if (comp(val, value) == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    public int smaller(Object value) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            return tableAdapter.findLE(scolumn, value);
        }
        int size = getSize();
        int [] border = new int [] {0, size};
        int rval = findInMem(value, border, false);
        if (rval == -1) {
            rval = binarySearch(value, border, false);
        }
        // A position above value or past the end is moved to the row before.
        if (rval == size || rval != -1 && comp(rval, value) > 0) rval--;
        if (rval != -1 && rval < size) {
            int nindex = rval - 1;
            // Steps back over rows not less than value, so a hit on an equal row ends at the first
            // of them.
            while (nindex >= 0 && comp(nindex, value) >= 0) {
                rval = nindex--;
            }
        }
        return rval;
    }

    public int bigger(Object value) throws IOException {
        TableAdapter tableAdapter = table.getDBTable();
        if (tableAdapter.nativeSearch()) {
            return tableAdapter.findGE(scolumn, value);
        }
        int size = getSize();
        int [] border = new int [] {0, size};
        int rval = findInMem(value, border, false);
        if (rval == -1) {
            rval = binarySearch(value, border, false);
        }
        if (rval != -1 && rval < size) {
            // A position below value is moved to the next row before walking forward over rows not
            // greater than value.
            if (comp(rval, value) < 0) rval++;
            int max = getSize();
            int nindex = rval + 1;
            while (nindex < max && comp(nindex, value) <= 0) {
                rval = nindex++;
            }
        }
        return rval;
    }
    
    public void close() throws IOException {
        throw new UnsupportedOperationException();
    }

    public boolean isReady() {
        return true;
    }

    public void addTask(Runnable task) {
        if (task == null) return;
        // isReady is always true here, so tasks run at once on the calling thread. A null task is
        // ignored.
        if (isReady()) {
            task.run();
        }
    }
    
    /**
     * If the underlying DB table was changed we have to reset the connection.
     */
    void reset() {
        // Records the table's new revision and clears every cached page, whether held weakly or
        // strongly, so rows are loaded again.
        synchronized (this) {
            revision = table.getRevision();
            for (Entry entry : cachedPages.values()) {
                MemPage page = entry.get();
                if (page != null) page.clear();
            }
            cachedPages.clear();
            for (int i = 0; i < pages.length; i++) {
                if (pages[i] != null) {
                    pages[i].clear();
                    pages[i] = null;
                }
            }
        }
    }


    /**
     * Weak reference to a page that keeps its page id, so the id can be removed from cachedPages
     * after the page is collected. Equality and hash use the id only.
     */
    private static class Entry extends WeakReference<MemPage> {
        private final int pid;
        /**
         * Allows to associate a page id with the weak reference.
         */
        Entry(int pid, MemPage page, ReferenceQueue<? super MemPage> rQueue) {
            super(page, rQueue);
            this.pid = pid;
        }
        int getPageId() {
            return pid;
        }

        @Override
        public int hashCode() {
            return pid;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Entry) {
                Entry other = (Entry)obj;
                return this.pid == other.pid;
            }
            return false;
        }
    }

}
