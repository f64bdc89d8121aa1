/*
 * Opens PopupPushActivity with the push SDK's title, summary and extra-map extras, and reads the
 * next started activity. The extra map is JSON whose eventtype chooses the launch type in the
 * launchOptions bundle. For eventtype 40, the test also runs MainActivity with the started intent
 * and checks the map emitted to JS. A notice without the extra map starts nothing.
 */
package com.jc.pktiger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.facebook.react.bridge.ReadableMap;
import com.jc.pktiger.host.ReactHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A vendor-channel notice opens PopupPushActivity, which starts MainActivity with the
 * notice's params as launchOptions.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupPushActivityTest {

    /**
     * Builds the notice intent and sets up the activity. It asserts that MainActivity was started
     * and returns that intent, so the caller can read its extras or run it.
     */
    private Intent open(String params) {
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class)
                .putExtra(MessageReceiver.EXTRA_TITLE, "title")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "summary")
                .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, params);
        PopupPushActivity activity = Robolectric.buildActivity(PopupPushActivity.class, notice).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void noticeOpenedStartsMainActivityWithLaunchOptions() throws Exception {
        // eventtype 18 becomes ReceiveNotification_launch; eventid "7" and memberid "9" are
        // strings in the JSON but are read back as ints.
        Bundle ids = open("{\"eventtype\":\"18\",\"eventid\":\"7\",\"memberid\":\"9\",\"gymname\":\"G\"}")
                .getBundleExtra("launchOptions");
        assertEquals("ReceiveNotification_launch", ids.getString("type"));
        assertEquals(7, ids.getInt("eventid"));
        assertEquals(9, ids.getInt("memberid"));
        assertEquals("G", ids.getString("gymname"));

        // MainActivity, started with the EMBA notice's intent, hands the alert and ids on to JS.
        ReactHost host = new ReactHost();
        // eventtype 40 becomes EMBAWitnessNotification_launch. Its "message" reaches JS as
        // "alert", and its ids stay strings.
        Robolectric.buildActivity(MainActivity.class, open("{\"eventtype\":\"40\",\"message\":\"m\","
                + "\"clasli_id\":\"5\",\"player1\":\"11\",\"player1name\":\"A\",\"witness_id\":\"3\"}")).setup();
        ReadableMap witness = (ReadableMap) host.calls("emit").get(0).args.get(1);
        assertEquals("EMBAWitnessNotification_launch", witness.getString("type"));
        assertEquals("m", witness.getString("alert"));
        assertEquals("5", witness.getString("clasli_id"));
        assertEquals("11", witness.getString("player1"));
        assertEquals("A", witness.getString("player1name"));
        assertEquals("3", witness.getString("witness_id"));
    }

    @Test
    public void noticeWithoutParamsStartsNothing() {
        // No extra map at all, only the target class.
        Intent notice = new Intent(RuntimeEnvironment.getApplication(), PopupPushActivity.class);
        PopupPushActivity activity = Robolectric.buildActivity(PopupPushActivity.class, notice).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
