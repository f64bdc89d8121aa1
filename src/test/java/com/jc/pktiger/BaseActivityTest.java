/*
 * Checks two behaviours of BaseActivity: the most recently set-up activity is stored in the
 * per-thread slot tl, and permission results reach the listener only while one is set.
 */
package com.jc.pktiger;

import com.theweflex.react.BaseActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BaseActivity's current activity per thread and its permission listener. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    @Test
    public void recordsLatestActivityForItsThreadOnly() throws Exception {
        // Two activities are set up, so the slot must hold the second one: each setup overwrites
        // it.
        Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity latest = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertSame(latest, BaseActivity.ThreadLocalManager.tl.get());
        // Seeded with the activity, not null, so the null assertion only passes if the other
        // thread really read its own empty slot.
        AtomicReference<Activity> other = new AtomicReference<>(latest);
        Thread t = new Thread(() -> other.set(BaseActivity.ThreadLocalManager.tl.get()));
        t.start();
        t.join(5000);
        assertNull(other.get());
    }

    @Test
    public void forwardsPermissionResultsToListenerUntilCleared() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String[] perms = {"android.permission.CAMERA"};
        int[] grants = {0};
        List<Object[]> heard = new ArrayList<>();
        activity.setRequestPermissionListener((code, p, g) -> heard.add(new Object[]{code, p, g}));
        // Code 5 is heard; once the listener is cleared, code 6 must be dropped without error,
        // leaving one recorded call.
        activity.onRequestPermissionsResult(5, perms, grants);
        activity.setRequestPermissionListener(null);
        activity.onRequestPermissionsResult(6, perms, grants);
        assertEquals(1, heard.size());
        assertArrayEquals(new Object[]{5, perms, grants}, heard.get(0));
    }
}
