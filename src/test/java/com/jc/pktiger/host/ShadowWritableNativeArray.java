package com.jc.pktiger.host;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Making a WritableNativeArray needs React Native's JNI library: the host makes it without one. */
@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray {
    @Implementation
    protected static HybridData initHybrid() {
        return null;
    }
}
