// Stand-in for the Aliyun push SDK's MessageReceiver: turns the push broadcasts below into the
// six callbacks, with the title, summary and extras carried by the intent.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the push broadcasts. The extras of a notification travel under EXTRA_EXTRA_MAP as a
 * JSON object string: the Map callbacks get it parsed, the JSON callbacks get the string itself.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.alibaba.sdk.android.push.action.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICKED_WITH_NO_ACTION = "com.alibaba.sdk.android.push.action.NOTIFICATION_CLICKED_WITH_NO_ACTION";
    public static final String ACTION_NOTIFICATION_RECEIVED_IN_APP = "com.alibaba.sdk.android.push.action.NOTIFICATION_RECEIVED_IN_APP";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.action.NOTIFICATION_REMOVED";
    public static final String ACTION_MESSAGE_RECEIVED = "com.alibaba.sdk.android.push.action.MESSAGE_RECEIVED";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String summary = intent.getStringExtra(EXTRA_SUMMARY);
        String extraMap = intent.getStringExtra(EXTRA_EXTRA_MAP);
        if (ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            onNotification(context, title, summary, toMap(extraMap));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, title, summary, extraMap);
        } else if (ACTION_NOTIFICATION_CLICKED_WITH_NO_ACTION.equals(action)) {
            onNotificationClickedWithNoAction(context, title, summary, extraMap);
        } else if (ACTION_NOTIFICATION_RECEIVED_IN_APP.equals(action)) {
            onNotificationReceivedInApp(context, title, summary, toMap(extraMap),
                    intent.getIntExtra(EXTRA_OPEN_TYPE, 0), intent.getStringExtra(EXTRA_OPEN_ACTIVITY),
                    intent.getStringExtra(EXTRA_OPEN_URL));
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
        } else if (ACTION_MESSAGE_RECEIVED.equals(action)) {
            onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), title,
                    intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    /**
     * Parses a JSON object string into a map of its values as strings. An absent string gives an
     * empty map; a malformed one is logged and gives what was parsed, i.e. an empty map.
     */
    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            Log.e("MessageReceiver", "extraMap is not a JSON object: " + json, e);
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onMessage(Context context, CPushMessage message);
}
