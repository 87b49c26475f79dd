package cn.jiguang.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The record cache loads, but its blanked string table names the charset, so it keeps nothing;
 * and without a registration an upload fails before it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheFileManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void blankCharsetKeepsNoRecords() throws Exception {
        assertFalse(CacheFileManager.writeJsonFile(context, "records", new JSONObject().put("id", 1)));
        assertNull(CacheFileManager.readJsonFile(context, "records"));
    }

    @Test
    public void uploadWithoutRegistrationAnswersFailure() {
        AtomicInteger result = new AtomicInteger(1);
        CacheFileManager.uploadRecords(context, new JSONArray().put(new JSONObject()), result::set);
        assertEquals(-1, result.get());
    }
}
