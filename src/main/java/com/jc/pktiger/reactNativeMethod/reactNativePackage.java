package com.jc.pktiger.reactNativeMethod;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.jc.pktiger.MainActivity;
import com.jc.pktiger.receiver.MyMessageReceiver;

import java.util.Collections;
import java.util.List;

/**
 * Registers no module or view. React Native asks it for its native modules once the
 * ReactApplicationContext exists, and it hands that context to MainActivity and
 * MyMessageReceiver, which send their events through it.
 */
public class reactNativePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        MainActivity.reactContext = reactContext;
        MyMessageReceiver.reactContext = reactContext;
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
