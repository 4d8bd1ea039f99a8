/*
 * Exercises three small stores without starting the activity: StatCenter task states,
 * LanguageHelper texts and SharedPreferencesHelper values. StatCenter comes from getInstance and
 * LanguageHelper is used through static calls, so their keys are made unique per run from the task
 * id or System.nanoTime.
 */
package org.cocos2dx.lib.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Test
    public void statCenterTracksTaskStates() {
        StatCenter sc = StatCenter.getInstance();
        // An id is the given prefix followed by digits.
        String id = sc.genTaskId("pay");
        assertTrue(id, id.matches("pay\\d+"));
        // An id never marked pending reads NOTFOUND, and setOK on it does not create an entry.
        assertEquals(StatCenter.NOTFOUND, sc.getStat(id, true));
        sc.setOK(id);
        assertEquals(StatCenter.NOTFOUND, sc.getStat(id, false));
        // A pending id with a future deadline reads RUNNING until setOK. Reading with true removes
        // the entry, so the OK read with true is followed by NOTFOUND, while a read with false
        // keeps it.
        sc.pending(id, System.currentTimeMillis() + 60000);
        assertEquals(StatCenter.RUNNING, sc.getStat(id, true));
        sc.setOK(id);
        assertEquals(StatCenter.OK, sc.getStat(id, false));
        assertEquals(StatCenter.OK, sc.getStat(id, true));
        assertEquals(StatCenter.NOTFOUND, sc.getStat(id, true));
        // With deadline 0, setFail still yields FAIL. A deadline just past with no result reads
        // EXPIRED once and then NOTFOUND.
        sc.pending("late" + id, 0);
        sc.setFail("late" + id);
        assertEquals(StatCenter.FAIL, sc.getStat("late" + id, true));
        sc.pending("exp" + id, System.currentTimeMillis() - 1);
        assertEquals(StatCenter.EXPIRED, sc.getStat("exp" + id, true));
        assertEquals(StatCenter.NOTFOUND, sc.getStat("exp" + id, true));
        // addFail and addOK create entries with no pending call, and a later addOK replaces FAIL
        // with OK.
        sc.addFail("add" + id);
        assertEquals(StatCenter.FAIL, sc.getStat("add" + id, false));
        sc.addOK("add" + id);
        assertEquals(StatCenter.OK, sc.getStat("add" + id, true));
    }

    @Test
    public void languageTextsStoredByKeyAndJson() {
        String k = "lang" + System.nanoTime();
        // addWithKey returns true for a new key and false for an existing one, yet it still
        // overwrites the existing text.
        assertTrue(LanguageHelper.addWithKey(k, "one"));
        assertFalse(LanguageHelper.addWithKey(k, "two"));
        assertEquals("two", LanguageHelper.getWithKey(k));
        // addWithJson stores every member and turns the number 5 into the text "5". Malformed JSON
        // or null gives false.
        assertTrue(LanguageHelper.addWithJson("{\"" + k + "\":\"three\",\"" + k + "n\":5}"));
        assertEquals("three", LanguageHelper.getWithKey(k));
        assertEquals("5", LanguageHelper.getWithKey(k + "n"));
        assertFalse(LanguageHelper.addWithJson("{bad"));
        assertFalse(LanguageHelper.addWithJson(null));
        // An unknown key gives null, whereas SharedPreferencesHelper.get gives an empty string for
        // one.
        assertNull(LanguageHelper.getWithKey(k + "missing"));
    }

    @Test
    public void preferencesPersistAndReadBack() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Values are written to the named preferences file, here shared_prefs/store.xml under the
        // data folder, and non-ASCII text must survive in its UTF-8 content.
        assertTrue(SharedPreferencesHelper.set(ctx, "store", "key", "välue"));
        assertEquals("välue", SharedPreferencesHelper.get(ctx, "store", "key"));
        assertEquals("", SharedPreferencesHelper.get(ctx, "store", "other"));
        File xml = new File(ctx.getDataDir(), "shared_prefs/store.xml");
        assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("välue"));
    }
}
