/*
 * Checks that SPUtil keeps per-user values in a file named after the current user id and shared
 * values apart from them. Puts are only staged until a commit or apply writes them, and a user
 * switch discards what is staged. Each test sets the user id itself before each step, because the
 * id stays set on the one shared instance between calls. An id of "0" or "" sends per-user values
 * into the shared file.
 */
package com.jc.pktiger.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SPUtil (opened by the app's start) keeps values per user and shared, and stores
 * nothing until commit, commitByHasPrefix or apply.
 */
@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {
    /**
     * Every test works on the same instance, so its user id carries over from whatever ran on it
     * before.
     */
    private final SPUtil sp = SPUtil.getInstance();
    /**
     * The nanoTime suffix gives each test instance its own keys, so values committed by another
     * test cannot satisfy or upset these asserts.
     */
    private final String k = "k" + System.nanoTime();

    @Test
    public void valuesRoundTripPerUserAndShared() throws Exception {
        sp.updateUserId("42");
        // Each put returns the same object for chaining, and the chained commit writes all eleven
        // staged values at once, the last of them to the shared file.
        assertTrue(sp.putString(k, "s").putInt(k + "i", 3).putBoolean(k + "b", true)
                .putLong(k + "l", 1L << 40).putFloat(k + "f", 1.5f)
                .putStringSet(k + "set", new HashSet<>(Arrays.asList("x", "y")))
                .putStringList(k + "list", Arrays.asList("a", "b"))
                .putStringArray(k + "arr", new String[]{"p", "q"})
                .putJSONObject(k + "o", new JSONObject("{\"n\":1}"))
                .putJSONArray(k + "a", new JSONArray("[1,2]"))
                .putStringWithoutPrefix(k + "shared", "all").commit());

        sp.updateUserId("43");
        // Under user 43 the per-user key written for user 42 is absent, and the next line shows
        // that the shared key cannot be read through the per-user getter either.
        assertEquals("other user", "-", sp.getString(k, "-"));
        assertEquals("-", sp.getString(k + "shared", "-"));
        assertEquals("all", sp.getStringWithoutPrefix(k + "shared"));

        sp.updateUserId("42");
        assertEquals("s", sp.getString(k));
        // Reading the file directly shows that per-user values sit under the plain key in the
        // ShareData_<id> file.
        assertEquals("s", RuntimeEnvironment.getApplication()
                .getSharedPreferences("ShareData_42", Context.MODE_PRIVATE).getString(k, "-"));
        // The per-user key does not appear in the shared file.
        assertEquals("-", sp.getStringWithoutPrefix(k, "-"));
        assertEquals(3, sp.getInt(k + "i"));
        assertTrue(sp.getBoolean(k + "b"));
        assertEquals(1L << 40, sp.getLong(k + "l"));
        assertEquals(1.5f, sp.getFloat(k + "f"), 0f);
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), sp.getStringSet(k + "set"));
        assertEquals(Arrays.asList("a", "b"), sp.getStringList(k + "list"));
        assertArrayEquals(new String[]{"p", "q"}, sp.getStringArray(k + "arr"));
        assertEquals(1, sp.getJSONObject(k + "o").getInt("n"));
        assertEquals(2, sp.getJSONArray(k + "a").getInt(1));
        // The key k + "list" holds a string list, which getJSONObject cannot read as an object, so
        // it returns null rather than throwing.
        assertEquals("not JSON: the default", null, sp.getJSONObject(k + "list"));
        // A missing list key gives a one-element list holding the empty string, not an empty list.
        assertEquals(Collections.singletonList(""), sp.getStringList(k + "missing"));
    }

    @Test
    public void nothingStoredUntilCommitAndUserSwitchDropsStagedChanges() {
        sp.updateUserId("7");
        sp.putString(k, "v").putStringWithoutPrefix(k, "w");
        assertEquals("-", sp.getString(k, "-"));
        // commitByHasPrefix(true) writes only the per-user staged change, and the shared one stays
        // staged until the false call below.
        assertTrue(sp.commitByHasPrefix(true));
        assertEquals("v", sp.getString(k));
        assertEquals("shared still staged", "-", sp.getStringWithoutPrefix(k, "-"));
        assertTrue(sp.commitByHasPrefix(false));
        assertEquals("w", sp.getStringWithoutPrefix(k));

        // This change is staged and then dropped by the switch to user 8 and back, so the later
        // commit has nothing to write and k keeps "v".
        sp.putInt(k, 1);
        sp.updateUserId("8");
        sp.updateUserId("7");
        assertTrue(sp.commit());
        assertEquals("dropped", "v", sp.getString(k));

        sp.putString(k + "apply", "a");
        // apply also writes the staged change, and the value reads back at once.
        sp.apply();
        assertEquals("a", sp.getString(k + "apply"));
    }

    @Test
    public void emptyOrZeroUserAliasesTheSharedFile() {
        sp.updateUserId("0");
        // With user id "0" the per-user write lands in the shared file, so the shared getter sees
        // it.
        assertTrue(sp.putString(k, "zero").commitByHasPrefix(true));
        assertEquals("zero", sp.getStringWithoutPrefix(k));
        sp.updateUserId("");
        // With an empty id both kinds of value go to one file, so the per-user commit also writes
        // the shared put and getString reads it.
        assertTrue(sp.putStringWithoutPrefix(k, "empty").commitByHasPrefix(true));
        assertEquals("empty", sp.getString(k));
    }
}
