/*
 * Checks what MainApplication's start-up leaves behind once Robolectric has created the
 * application before the test: the base setup (stored instance, file logger, working preferences),
 * four push-service log tags, and the settings of notification channel "1".
 */
package com.jc.pktiger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;

import com.jc.pktiger.base.BaseApplication;
import com.jc.pktiger.log.FLog;
import com.jc.pktiger.log.FLogImpl;
import com.jc.pktiger.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** MainApplication.onCreate (base setup, push channels, notification channel "1"). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void onCreateSetsUpAppPushAndChannel() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        assertTrue(FLog.getLogInterface() instanceof FLogImpl);
        // The value written through the SPUtil singleton must read back through that same
        // singleton.
        SPUtil.getInstance().putString("start_probe", "ok").commitByHasPrefix(true);
        assertEquals("ok", SPUtil.getInstance().getString("start_probe", null));

        // Only the four push tags are kept, in the order they were logged, so the string
        // comparison fails if any is missing, repeated or out of order.
        List<String> tags = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.matches("CloudPushService|HuaWeiRegister|MiPushRegister|OppoRegister")) {
                tags.add(item.tag);
            }
        }
        assertEquals("[CloudPushService, HuaWeiRegister, MiPushRegister, OppoRegister]",
                tags.toString());

        // A missing channel comes back as null and fails the test with a NullPointerException on
        // the next line.
        NotificationChannel channel = ((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("1");
        assertEquals("notification channel", channel.getName().toString());
        assertEquals("notification description", channel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.shouldShowLights());
        assertEquals(Color.RED, channel.getLightColor());
        assertTrue(channel.shouldVibrate());
        assertArrayEquals(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400},
                channel.getVibrationPattern());
    }
}
