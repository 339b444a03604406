/*
 * Tests that AbstractTableDef definitions written by writeObject read back equal, from a byte
 * array or from a stream, for plain and historized tables. It also tests that the default factory
 * used by getInstance without a factory argument must be set first and can be set only once.
 */
package so.aref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TableDefTest {

    /**
     * One INT key "id" and the fields STRING "name" and DATE "born"; keys come first in the column
     * numbering, so column 2 is "born".
     */
    static TestTableDef plain() {
        return TestTableDef.create(false, new int[]{TableDef.INT}, new int[]{TableDef.STRING, TableDef.DATE},
                "id", "name", "born");
    }

    @Test
    public void plainAndHistorizedDefinitionsReadBackEqual() {
        TestTableDef plain = plain();
        AbstractTableDef read = AbstractTableDef.getInstance(TestTableDef.FACTORY, plain.writeObject());
        assertEquals(plain, read);
        assertFalse(read.isHistorized());
        assertEquals(1, read.getKeysCount());
        assertEquals(TableDef.DATE, read.getColumnType(2));
        assertEquals("born", read.getColumnName(2));

        TestTableDef historized = TestTableDef.create(true, new int[]{TableDef.LONG, TableDef.BYTES},
                new int[]{TableDef.BIT_SET}, "a", "b", "c");
        AbstractTableDef readHistorized = AbstractTableDef.getInstance(TestTableDef.FACTORY,
                new ByteArrayInputStream(historized.writeObject()));
        assertEquals(historized, readHistorized);
        assertTrue(readHistorized.isHistorized());
        // The DI type of a historized definition survives the round trip.
        assertEquals(historized.getDIType(), readHistorized.getDIType());
        assertNotEquals(plain, historized);
    }

    @Test
    public void theDefaultFactoryIsSetOnce() {
        byte[] bytes = plain().writeObject();
        try {
            // No default factory is set yet, so both getInstance overloads throw
            // IllegalStateException. Because the factory is static, this expects nothing earlier
            // in the same JVM to have set it.
            AbstractTableDef.getInstance(bytes);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            AbstractTableDef.getInstance(new ByteArrayInputStream(bytes));
            fail();
        } catch (IllegalStateException expected) {
        }
        AbstractTableDef.setDefaultFactory(TestTableDef.FACTORY);
        assertEquals(plain(), AbstractTableDef.getInstance(bytes));
        try {
            // A second call throws even when it passes the same factory.
            AbstractTableDef.setDefaultFactory(TestTableDef.FACTORY);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
