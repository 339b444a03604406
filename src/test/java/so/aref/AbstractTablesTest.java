/*
 * Tests AbstractTables through a subclass that records each id passed to make and hands back proxy
 * tables. The proxies compare by identity, so assertSame and the refused removal show exactly
 * which instance sits under an id. The tests check that a table is made only once per id,
 * whichever number class carries it, that adding under a taken id throws, and that removing a
 * table no longer stored under its id throws.
 */
package so.aref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AbstractTablesTest {

    private static Table table(final Number id) {
        // The proxy answers getId with the id and answers equals and hashCode by identity. Every
        // other method gets the string "table " plus the id.
        return (Table) Proxy.newProxyInstance(Table.class.getClassLoader(), new Class<?>[]{Table.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getId":
                            return id;
                        case "equals":
                            return proxy == args[0];
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        default:
                            return "table " + id;
                    }
                });
    }

    private static class Tables extends AbstractTables {

        final List<Number> made = new ArrayList<Number>();

        @Override
        protected Table make(Number id) {
            made.add(id);
            return table(id);
        }
    }

    @Test
    public void aTableIsMadeOncePerId() {
        Tables tables = new Tables();
        Table table = tables.getAndCreateIfAbsent(7);
        // 7L finds the table made for the int 7, so ids are matched by value across Integer and
        // Long; the list of made ids still holds one entry.
        assertSame(table, tables.getAndCreateIfAbsent(7L));
        assertSame(table, tables.getTable(7));
        assertEquals(1, tables.made.size());
        assertNull(tables.getTable(8));
    }

    @Test
    public void addingATakenIdIsRefused() {
        Tables tables = new Tables();
        tables.addTable(1, table(1));
        try {
            tables.addTable(1L, table(1L));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void removingATableNoLongerUnderItsIdIsRefused() {
        Tables tables = new Tables();
        Table old = tables.getAndCreateIfAbsent(3);
        tables.removeTable(old);
        assertNull(tables.getTable(3));
        // A fresh table now holds id 3, so the old instance no longer matches what is stored under
        // that id.
        tables.addTable(3, table(3));
        try {
            tables.removeTable(old);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
