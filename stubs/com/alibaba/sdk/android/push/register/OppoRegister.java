// Stand-in for the Aliyun push SDK's OPPO channel register: only logs that it registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "OPPO channel registered, appKey: " + appKey);
    }
}
