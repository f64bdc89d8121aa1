/*
 * Builds a ReactHost, which reads MainApplication's package list by reflection and creates every
 * package's modules and view managers. The test checks that each expected package appears by
 * simple class name, so order and extra packages don't matter. Both static contexts are nulled
 * first, so the identity checks show that making the host stored its context in MainActivity and
 * MyMessageReceiver. It also checks that MainActivity's content view starts with a gesture-handler
 * root view.
 */
package com.jc.pktiger;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.jc.pktiger.host.ReactHost;
import com.jc.pktiger.receiver.MyMessageReceiver;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainApplication's package list and MainActivity's root view. */
@RunWith(RobolectricTestRunner.class)
public class ReactHostTest {
    @Test
    public void packagesContextAndRootView() throws Exception {
        MainActivity.reactContext = null;
        MyMessageReceiver.reactContext = null;
        ReactHost host = new ReactHost();
        Set<String> names = new HashSet<>();
        for (ReactPackage p : host.packages) {
            names.add(p.getClass().getSimpleName());
        }
        for (String name : new String[]{"RNGestureHandlerPackage", "SvgPackage", "LottiePackage",
                "RNExitAppPackage", "RCTMarqueeLabelPackage", "RNFSPackage", "ReactNativeContacts",
                "RNSoundPackage", "RNViewShotPackage", "LocalBarcodeRecognizerPackage",
                "QQPackage", "PickerViewPackage", "ImagePickerPackage", "MainReactPackage",
                "reactNativePackage", "RCTVideoPlayViewPackage", "RCTPkTextViewPackage",
                "BaiduMapPackage", "WeChatPackage"}) {
            // The name is the failure message, so an absent package is named in the failure.
            assertTrue(name, names.contains(name));
        }
        assertSame(host.context, MainActivity.reactContext);
        assertSame(host.context, MyMessageReceiver.reactContext);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame is the root view MainActivity sets up.
        assertTrue(content.getChildAt(0) instanceof RNGestureHandlerEnabledRootView);
    }
}
