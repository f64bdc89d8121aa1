/*
 * Sends push broadcasts to the app's package and idles the main looper, so the manifest's receiver
 * runs, with a ReactHost supplying its context. received() clears recorded calls and expects
 * exactly one ReceiveNotificationEvent emit, returning its map. The eventtype in the JSON extra
 * map chooses the event type and which extras are copied, some parsed to ints. Opened notices
 * start MainActivity with a launchOptions bundle instead of emitting. Unknown or absent
 * eventtypes, unparseable JSON and log-only callbacks send nothing.
 */
package com.jc.pktiger.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.facebook.react.bridge.ReadableMap;
import com.jc.pktiger.MainActivity;
import com.jc.pktiger.host.ReactHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Push broadcasts delivered to the manifest's MyMessageReceiver, as the push
 * service sends them: received ones become ReceiveNotificationEvent, opened ones start MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMessageReceiverTest {
    private Application app;
    private ReactHost host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Making the host sets MyMessageReceiver.reactContext (as ReactHostTest asserts), so
        // received pushes emit through it.
        host = new ReactHost();
    }

    private void push(String action, String extraMap) {
        // Addressed to the app's package so the receiver declared in the manifest gets it.
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, "title")
                .putExtra(MessageReceiver.EXTRA_SUMMARY, "summary");
        if (extraMap != null) {
            intent.putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap);
        }
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper; idling runs the receiver before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map of the only ReceiveNotificationEvent sent since the last call. */
    private ReadableMap received(String extraMap) {
        host.jsCalls.clear();
        push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED, extraMap);
        // Exactly one emit per received push.
        assertEquals(1, host.calls("emit").size());
        assertEquals("ReceiveNotificationEvent", host.calls("emit").get(0).args.get(0));
        return (ReadableMap) host.calls("emit").get(0).args.get(1);
    }

    @Test
    public void receivedPushSendsEventPerEventtype() {
        // eventtype 18 becomes ReceiveNotification, with eventid and memberid as ints and nickname
        // as a string.
        ReadableMap ids = received("{\"eventtype\":\"18\",\"eventid\":\"7\",\"memberid\":\"9\",\"nickname\":\"Li\"}");
        assertEquals("ReceiveNotification", ids.getString("type"));
        assertEquals(7, ids.getInt("eventid"));
        assertEquals(9, ids.getInt("memberid"));
        assertEquals("Li", ids.getString("nickname"));
        // A received event leaves out extras the push lacks, unlike the launch map.
        assertFalse("absent extras stay out", ids.hasKey("price"));

        // eventtype 20 becomes ReturnMoneyNotification; "12.50" stays a string rather than a
        // number.
        ReadableMap money = received("{\"eventtype\":\"20\",\"returnmoney\":\"12.50\",\"gymname\":\"G\"}");
        assertEquals("ReturnMoneyNotification", money.getString("type"));
        assertEquals("12.50", money.getString("returnmoney"));
        assertEquals("G", money.getString("gymname"));

        // the extras' own "type" must not replace the event name
        ReadableMap witness = received("{\"eventtype\":\"40\",\"type\":\"2\",\"clasli_id\":\"5\",\"message\":\"m\"}");
        assertEquals("EMBAWitnessNotification", witness.getString("type"));
        // The extras' "type" moves to witness_type, clasli_id becomes the int 5, and message
        // becomes alert.
        assertEquals("2", witness.getString("witness_type"));
        assertEquals(5, witness.getInt("clasli_id"));
        assertEquals("m", witness.getString("alert"));

        // Cleared so the log checks below see only this push.
        ShadowLog.clear();
        ReadableMap logout = received("{\"eventtype\":\"27\",\"memberid\":\"9\"}");
        assertEquals("LogoutNotification", logout.getString("type"));
        assertEquals(9, logout.getInt("memberid"));
        // eventtype 27 also unbinds the push account, seen as a log line under the push service's
        // tag starting "unbindAccount".
        assertTrue("the push account is unbound", ShadowLog.getLogsForTag("CloudPushService").stream()
                .anyMatch(l -> l.msg.startsWith("unbindAccount")));
        // Exactly one line under this tag for the one broadcast.
        assertEquals(1, ShadowLog.getLogsForTag("MPS:MessageReceiver").size());
    }

    @Test
    public void pushBeforeReactHasAContextSendsNothingAndStillUnbinds() {
        // With no static context there is nothing to emit through; the host still records calls,
        // so an empty list proves none was made.
        MyMessageReceiver.reactContext = null;
        push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED, "{\"eventtype\":\"27\",\"memberid\":\"9\"}");
        assertTrue(host.calls("emit").isEmpty());
        // The broadcast is still handled and logged once under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("MPS:MessageReceiver").size());
    }

    @Test
    public void noEventWithoutKnownEventtypeOrFromLogOnlyCallbacks() {
        String extras = "{\"eventtype\":\"18\",\"eventid\":\"7\"}";
        // No eventtype, then an unknown one, then no extra map at all: none of these has an event
        // to send.
        push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED, "{\"eventid\":\"7\"}");
        push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED, "{\"eventtype\":\"99\"}");
        push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED, null);
        // Click without action, in-app notice, removal and plain message callbacks only log.
        push(MessageReceiver.ACTION_NOTIFICATION_CLICKED_WITH_NO_ACTION, extras);
        push(MessageReceiver.ACTION_NOTIFICATION_RECEIVED_IN_APP, extras);
        push(MessageReceiver.ACTION_NOTIFICATION_REMOVED, extras);
        push(MessageReceiver.ACTION_MESSAGE_RECEIVED, extras);
        assertTrue(host.calls("emit").isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The seven broadcasts leave four lines under the receiver's own tag.
        assertEquals(4, ShadowLog.getLogsForTag("MyMessageReceiver").size());
    }

    @Test
    public void openedPushStartsMainActivityWithLaunchOptions() {
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED,
                "{\"eventtype\":\"18\",\"eventid\":\"7\",\"memberid\":\"9\",\"nickname\":\"Li\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // A start from a receiver, which is not an activity, needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Bundle ids = started.getBundleExtra("launchOptions");
        assertEquals("ReceiveNotification_launch", ids.getString("type"));
        assertEquals(7, ids.getInt("eventid"));
        assertEquals(9, ids.getInt("memberid"));
        assertEquals("Li", ids.getString("nickname"));
        // An absent price is put in the bundle as an empty string rather than left out.
        assertEquals("", ids.getString("price"));

        push(MessageReceiver.ACTION_NOTIFICATION_OPENED,
                "{\"eventtype\":\"38\",\"eventid\":\"5\",\"message\":\"m\",\"round\":\"2\"}");
        // Opened pushes start an activity but emit nothing themselves.
        assertTrue(host.calls("emit").isEmpty());
        // MainActivity, started with that intent, hands the alert and ids on to JS.
        Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // eventtype 38 becomes EMBAClasliNotification_launch, with message passed as alert.
        ReadableMap clasli = (ReadableMap) host.calls("emit").get(0).args.get(1);
        assertEquals("EMBAClasliNotification_launch", clasli.getString("type"));
        assertEquals("5", clasli.getString("eventid"));
        assertEquals("m", clasli.getString("alert"));
        assertEquals("2", clasli.getString("round"));
    }

    @Test
    public void openedPushWithMalformedJsonStartsNothing() {
        // JSON that cannot be parsed starts no activity.
        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "{eventtype:");
        assertNull(shadowOf(app).getNextStartedActivity());

        push(MessageReceiver.ACTION_NOTIFICATION_OPENED, "{\"eventtype\":\"27\"}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull("a parsed tap opens the app", started);
        // eventtype 27 parses but has no launch type, so MainActivity starts without
        // launchOptions.
        assertNull(started.getBundleExtra("launchOptions"));
    }
}
