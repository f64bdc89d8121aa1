// Stand-in for the Aliyun push SDK's CloudPushService: registers with a device id kept for the
// process and unbinds the account, answering each call at once.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * The cloud push channel. There is no push server here, so every call succeeds.
 */
public class CloudPushService {
    private static final String TAG = "CloudPushService";
    /** One device id for the whole process. */
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /**
     * Opens the channel and answers onSuccess with the device id.
     */
    public void register(Context context, CommonCallback callback) {
        Log.i(TAG, "registered, deviceId: " + DEVICE_ID);
        callback.onSuccess(DEVICE_ID);
    }

    /**
     * Unbinds the account from this device and answers onSuccess.
     */
    public void unbindAccount(CommonCallback callback) {
        Log.i(TAG, "unbindAccount, deviceId: " + DEVICE_ID);
        callback.onSuccess(DEVICE_ID);
    }
}
