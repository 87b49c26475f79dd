/*
 * Takes one row through insert, a read-raise-update cycle and clear, and checks what the queries
 * answer at each step.
 */
package cn.jiguang.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request statistics that the report counts: a row per key, raised in place, summed and cleared. */
@RunWith(RobolectricTestRunner.class)
public class RecordDatabaseTest {

    @Test
    public void countsRaiseSumAndClear() {
        RecordDatabase database = RecordDatabase.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(database.open(true));
        // The numbers take the positions where update below receives the record's failed, total,
        // fast, medium, slow and reserved counts.
        database.insert("k", "app", "host", "20261219", "1", 0, 1, 1, 0, 0, 0);
        assertTrue(database.contains("k"));
        // After only this first insert, the summaries query answers null.
        assertNull(database.querySummaries());

        // Reads the stored counts back so the update can raise them: failed goes from 0 to 1 and
        // total from 1 to 2.
        Cursor cursor = database.query("k");
        CacheRecord record = database.readRecord(cursor);
        cursor.close();
        database.update("k", "app", "host", "20261219", "1", record.getFailedCount() + 1, record.getTotalCount() + 1,
                record.getFastCount(), record.getMediumCount(), record.getSlowCount(), record.getReserved());
        // After the raise, the statistic is 2 with true and 1 with false, and a summary row now
        // exists with total 2.
        assertEquals(2, database.getStatistic(true));
        assertEquals(1, database.getStatistic(false));
        cursor = database.querySummaries();
        assertEquals(2, database.readRecord(cursor).getTotalCount());
        cursor.close();

        database.clear();
        assertFalse(database.contains("k"));
        assertNull(database.queryDetails());
        database.close();
    }
}
