// Stand-in for the Aliyun push SDK's Xiaomi channel register: only logs that it registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "Xiaomi channel registered, appId: " + appId);
    }
}
