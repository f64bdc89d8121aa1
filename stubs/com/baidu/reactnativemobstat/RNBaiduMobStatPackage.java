// Stand-in for the Baidu Mobile Statistics React Native package
// (analytics): the library is not served here, so this package registers nothing.
package com.baidu.reactnativemobstat;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class RNBaiduMobStatPackage implements ReactPackage {
    public RNBaiduMobStatPackage(Context context) {
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
