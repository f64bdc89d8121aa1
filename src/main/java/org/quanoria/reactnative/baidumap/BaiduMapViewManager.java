package org.quanoria.reactnative.baidumap;

import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Manager for the JS name "RCTBaiduMapView". The Baidu map SDK is not part of this build, so its
 * renderer is not rebuilt here: the view is a plain, empty View.
 */
public class BaiduMapViewManager extends SimpleViewManager<View> {
    private static final String TAG = "BaiduMapViewManager";

    @Override
    public String getName() {
        return "RCTBaiduMapView";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }

    /**
     * Handed the activity's permission results; it only logs whether all were granted. An
     * interrupted request (no results) counts as not granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }
        Log.i(TAG, "onRequestPermissionsResult requestCode: " + requestCode + ", all granted: " + granted);
    }
}
