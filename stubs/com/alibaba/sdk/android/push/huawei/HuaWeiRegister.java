// Stand-in for the Aliyun push SDK's Huawei channel register: only logs that it registered.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "Huawei channel registered");
    }
}
