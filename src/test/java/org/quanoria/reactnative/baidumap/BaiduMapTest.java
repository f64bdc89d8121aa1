/*
 * Finds the BaiduMapPackage in the host's package list and asks it for its view managers. The test
 * checks that it yields exactly one, a BaiduMapViewManager named RCTBaiduMapView, which can create
 * a view.
 */
package org.quanoria.reactnative.baidumap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.touch.JSResponderHandler;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.jc.pktiger.host.ReactHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * MainApplication's BaiduMapPackage registers the map view manager, which makes its view.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduMapTest {
    @Test
    public void packageRegistersMapView() throws Exception {
        ReactHost host = new ReactHost();
        List<ViewManager> managers = null;
        for (ReactPackage p : host.packages) {
            if (p instanceof BaiduMapPackage) {
                managers = p.createViewManagers(host.context);
            }
        }
        assertEquals(1, managers.size());
        ViewManager manager = managers.get(0);
        assertEquals(BaiduMapViewManager.class, manager.getClass());
        assertEquals("RCTBaiduMapView", manager.getName());
        // host.context serves both as the React context and as the Android context the themed
        // context wraps.
        assertNotNull(manager.createView(new ThemedReactContext(host.context, host.context), new JSResponderHandler()));
    }
}
