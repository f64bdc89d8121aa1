/*
 * Drives MainActivity under Robolectric, with a ReactHost in place of the React Native bridge, and
 * checks what JS is sent. launch() starts the activity with a "launchOptions" bundle. It expects
 * one emit of ReceiveNotificationEvent whose map carries the type and that type's fields. The
 * cold-start test nulls MainActivity.reactContext, so the event waits until the React instance
 * manager's listeners are told a context exists. The last test checks that a permission result
 * reaches both the caller's listener and the map view manager's log.
 */
package com.jc.pktiger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReadableMap;
import com.jc.pktiger.host.ReactHost;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** MainActivity's launch-from-notification event and permission results. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ReactHost host;

    @Before
    public void setUp() throws Exception {
        // Making the host puts its context into MainActivity.reactContext (as ReactHostTest
        // asserts), so launches in these tests can emit at once.
        host = new ReactHost();
    }

    @Test
    public void launchOptionsSendOneEventWithTheFieldsOfTheirType() {
        Bundle b = new Bundle();
        b.putString("type", "ReceiveNotification_launch");
        b.putInt("eventid", 12);
        b.putInt("memberid", 34);
        b.putString("gymname", "gym");
        ReadableMap map = launch(b);
        assertEquals("ReceiveNotification_launch", map.getString("type"));
        assertEquals(12, map.getInt("eventid"));
        assertEquals(34, map.getInt("memberid"));
        assertEquals("gym", map.getString("gymname"));
        // The bundle has no price, yet the key is present with a null value rather than left out.
        assertTrue(map.hasKey("price") && map.isNull("price"));

        b = new Bundle();
        b.putString("type", "EMBAClasliNotification_launch");
        b.putString("alert", "hello");
        b.putString("eventid", "e1");
        b.putString("round", "2");
        map = launch(b);
        assertEquals("EMBAClasliNotification_launch", map.getString("type"));
        assertEquals("hello", map.getString("alert"));
        assertEquals("e1", map.getString("eventid"));
        assertEquals("2", map.getString("round"));
        // Only four keys were put, but the map holds eight: that type's other fields are present
        // too.
        assertEquals(8, map.toHashMap().size());
    }

    @Test
    public void coldStartSendsLaunchEventOnceReactHasMadeItsContext() throws Exception {
        // With no static context, the activity behaves as if React had not yet made its context.
        MainActivity.reactContext = null;
        Bundle b = new Bundle();
        b.putString("type", "OrderAgreeNotification_launch");
        b.putString("orderid", "o1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("launchOptions", b)).setup().get();
        // Nothing is emitted yet; the event waits for the context.
        assertTrue(host.calls("emit").isEmpty());
        // React makes its context in the background, then tells the manager's listeners.
        ReactInstanceManager manager =
                ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // The manager keeps its listeners in a private field, read by reflection so the test can
        // fire them by hand.
        Field listeners = ReactInstanceManager.class.getDeclaredField("mReactInstanceEventListeners");
        listeners.setAccessible(true);
        // toArray copies the listeners first, because a listener removes itself when called and
        // the live collection would change under the loop.
        for (Object l : ((Collection<?>) listeners.get(manager)).toArray()) {
            ((ReactInstanceManager.ReactInstanceEventListener) l).onReactContextInitialized(host.context);
        }
        List<ReactHost.JsCall> emits = host.calls("emit");
        assertEquals(1, emits.size());
        assertEquals("o1", ((ReadableMap) emits.get(0).args.get(1)).getString("orderid"));
        // The activity's listener removed itself after its one call, so a later context does not
        // resend the launch event.
        assertTrue(((Collection<?>) listeners.get(manager)).isEmpty());
    }

    @Test
    public void unknownTypeSendsEmptyMapAndNoLaunchOptionsSendNothing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without launchOptions no event is sent at all.
        assertTrue(host.calls("emit").isEmpty());
        Bundle b = new Bundle();
        b.putString("type", "SomethingElse");
        // An unrecognised type still gives exactly one emit (launch asserts that), but its map is
        // empty.
        assertTrue(launch(b).toHashMap().isEmpty());
    }

    @Test
    public void permissionResultsReachListenerAndBaiduMap() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        String[] perms = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        int[] grants = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        List<Object[]> heard = new ArrayList<>();
        // Request code 7, with a listener that records the code, the permissions and the results
        // it hears.
        controller.get().requestPermissions(perms, 7,
                (code, p, g) -> heard.add(new Object[]{code, p, g}));
        // The result is delivered between pause and resume, as when the system permission dialog
        // covers the activity.
        controller.pause();
        controller.get().onRequestPermissionsResult(7, perms, grants);
        controller.resume();
        assertEquals(1, heard.size());
        assertArrayEquals(new Object[]{7, perms, grants}, heard.get(0));
        // One of the two permissions is denied, so "all granted" is false.
        assertEquals("onRequestPermissionsResult requestCode: 7, all granted: false",
                ShadowLog.getLogsForTag("BaiduMapViewManager").get(0).msg);
        // An interrupted request has no results: not granted either.
        controller.get().onRequestPermissionsResult(8, new String[0], new int[0]);
        assertEquals("onRequestPermissionsResult requestCode: 8, all granted: false",
                ShadowLog.getLogsForTag("BaiduMapViewManager").get(1).msg);
    }

    /** Starts MainActivity with the launch options; returns the one event's map. */
    private ReadableMap launch(Bundle options) {
        // Clears earlier calls so that the exactly-one check below counts only this launch.
        host.jsCalls.clear();
        Intent intent = new Intent().putExtra("launchOptions", options);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        List<ReactHost.JsCall> emits = host.calls("emit");
        assertEquals(1, emits.size());
        // The first argument is the event name; the second is the map returned.
        assertEquals("ReceiveNotificationEvent", emits.get(0).args.get(0));
        return (ReadableMap) emits.get(0).args.get(1);
    }
}
