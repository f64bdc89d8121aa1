// Stand-in for the Aliyun push SDK's PushServiceFactory: hands out the one CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/**
 * init must come before getCloudPushService, which returns null until then.
 */
public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        if (service == null) {
            service = new CloudPushService();
        }
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
