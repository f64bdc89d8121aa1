package com.jc.pktiger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.MessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: a vendor-channel notice opens PopupPushActivity, which starts MainActivity with the
 * notice's params as launchOptions.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupPushActivityTest {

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
    public void noticeOpenedStartsMainActivityWithLaunchOptions() {
        Bundle ids = open("{\"eventtype\":\"18\",\"eventid\":\"7\",\"memberid\":\"9\",\"gymname\":\"G\"}")
                .getBundleExtra("launchOptions");
        assertEquals("ReceiveNotification_launch", ids.getString("type"));
        assertEquals(7, ids.getInt("eventid"));
        assertEquals(9, ids.getInt("memberid"));
        assertEquals("G", ids.getString("gymname"));

        Bundle witness = open("{\"eventtype\":\"40\",\"message\":\"m\",\"clasli_id\":\"5\",\"player1\":\"11\","
                + "\"player1name\":\"A\",\"witness_id\":\"3\"}").getBundleExtra("launchOptions");
        assertEquals("EMBAWitnessNotification_launch", witness.getString("type"));
        assertEquals("m", witness.getString("alert"));
        assertEquals(5, witness.getInt("clasli_id"));
        assertEquals(11, witness.getInt("player1"));
        assertEquals("A", witness.getString("player1name"));
        assertEquals(3, witness.getInt("witness_id"));
    }
}
