/*
 * Tests SecondActivity's privacy gate, driven by a boolean preference under KEY that SPUtil stores
 * without its prefix. On first entry a dialog shows the privacy page in a web view. Agree clears
 * the flag, dismisses the dialog, starts MainActivity and finishes. Later entries, including a
 * restart, go straight to MainActivity with no dialog. Cancel keeps the flag, starts nothing and
 * finishes, and a stop and restart while the dialog is up keeps just that one dialog.
 */
package com.jc.pktiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.jc.pktiger.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The privacy gate of SecondActivity. */
@RunWith(RobolectricTestRunner.class)
public class SecondActivityTest {
    /**
     * Preference key for the first-entry flag.
     */
    private static final String KEY = "SP_IS_FIRST_ENTER_APP";

    @Before
    public void freshInstall() {
        // SPUtil keeps its preferences in statics across tests: forget the flag.
        SPUtil.getInstance().removeWithoutPrefix(KEY).commitByHasPrefix(false);
    }

    @Test
    public void agreeOpensMainActivityNowAndOnLaterEntries() {
        SecondActivity first = Robolectric.buildActivity(SecondActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.wv_webview);
        // The dialog's web view loads the privacy page.
        assertEquals("http://app.example/SportZoneWeChart/index.php/home/share/personalPrivacy",
                shadowOf(web).getLastLoadedUrl());
        dialog.findViewById(R.id.tv_agree).performClick();
        // Read with default true, so false proves the flag was written as false.
        assertFalse(SPUtil.getInstance().getBooleanWithoutPrefix(KEY, true));
        assertFalse(dialog.isShowing());
        assertStartsMain(shadowOf(first).getNextStartedActivity());
        // The gate finishes itself, so back from MainActivity does not return to it.
        assertTrue("back from MainActivity leaves the app", first.isFinishing());

        // Reset so that a null latest dialog below means no new dialog was shown.
        ShadowDialog.reset();
        ActivityController<SecondActivity> later =
                Robolectric.buildActivity(SecondActivity.class).setup();
        assertStartsMain(shadowOf(later.get()).getNextStartedActivity());
        assertTrue(later.get().isFinishing());
        // Re-entry through onRestart also forwards to MainActivity.
        later.stop().restart();
        assertStartsMain(shadowOf(later.get()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void returningToTheGateKeepsItsOneDialog() {
        ActivityController<SecondActivity> gate =
                Robolectric.buildActivity(SecondActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is still up here, so the restart must neither show a second dialog nor start
        // MainActivity.
        gate.stop().restart();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(gate.get()).getNextStartedActivity());
    }

    @Test
    public void cancelKeepsFlagAndFinishes() {
        SecondActivity activity = Robolectric.buildActivity(SecondActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // Read with default false, so true shows the flag is stored as true, not merely absent.
        assertTrue(SPUtil.getInstance().getBooleanWithoutPrefix(KEY, false));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private static void assertStartsMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
