package org.quanoria.reactnative.qiniu.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;

/**
 * Collects the answer to one JS call. A map handed to JS is spent, so every invoke starts a fresh
 * one afterwards; a null callback is skipped.
 */
public class ResponseHelper {
    private WritableMap response = Arguments.createMap();

    public void cleanResponse() {
        response = Arguments.createMap();
    }

    public void putString(@NonNull String key, @Nullable String value) {
        response.putString(key, value);
    }

    public void putInt(@NonNull String key, int value) {
        response.putInt(key, value);
    }

    public void putDouble(@NonNull String key, double value) {
        response.putDouble(key, value);
    }

    public void putBoolean(@NonNull String key, boolean value) {
        response.putBoolean(key, value);
    }

    public void invokeResponse(@Nullable Callback callback) {
        if (callback != null) {
            callback.invoke(response);
        }
        cleanResponse();
    }

    /**
     * The collected response with didCancel true.
     */
    public void invokeCancel(@Nullable Callback callback) {
        response.putBoolean("didCancel", true);
        invokeResponse(callback);
    }

    /**
     * The collected response with the given map under "uploadinfo".
     */
    public void invokeErrorResponse(@Nullable Callback callback, @NonNull WritableMap uploadinfo) {
        response.putMap("uploadinfo", uploadinfo);
        invokeResponse(callback);
    }
}
