// Stand-in for the Aliyun push SDK's AndroidPopupActivity: the activity a vendor-channel notice
// opens; it hands the notice's title, summary and params to onSysNoticeOpened, when it has params.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;

/**
 * The params travel under MessageReceiver.EXTRA_EXTRA_MAP as a JSON object string; a notice whose
 * params are missing, empty or malformed is only logged.
 */
public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Map<String, String> params = MessageReceiver.toMap(intent.getStringExtra(MessageReceiver.EXTRA_EXTRA_MAP));
        if (params.isEmpty()) {
            Log.e("AndroidPopupActivity", "notice opened without params");
            return;
        }
        onSysNoticeOpened(intent.getStringExtra(MessageReceiver.EXTRA_TITLE),
                intent.getStringExtra(MessageReceiver.EXTRA_SUMMARY), params);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> params);
}
