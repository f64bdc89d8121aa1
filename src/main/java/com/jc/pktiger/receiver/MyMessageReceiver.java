/*
 * Forwards Alibaba Cloud push callbacks to the React Native side of the app. When a notification
 * arrives, onNotification reads its 'eventtype' extra and copies the keys that kind expects into a
 * WritableMap. It tags the map with a 'type' label and passes it to sendEvent, which emits
 * 'ReceiveNotificationEvent' through the shared static reactContext and drops the event while that
 * context is null. When the user taps a notification, onNotificationOpened parses the extras as
 * JSON, packs them into a Bundle under 'launchOptions' with a label ending in '_launch', and
 * starts MainActivity. The remaining SDK callbacks only write log lines.
 */
package com.jc.pktiger.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jc.pktiger.MainActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收消息的BroadcastReceiver
 *
 */

public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String REC_TAG = "receiver";

    /**
     * Every forwarded event goes through this field. It is null until React has made its
     * context; until then there is no JavaScript to hear an event, and sendEvent drops it.
     */
    public static ReactContext reactContext;

    /**
     * Dispatch is a chain of string comparisons on the 'eventtype' extra. Each matching branch
     * builds a fresh WritableMap whose 'type' entry names the kind for JavaScript, copies the
     * extras it knows, and emits the map under the one event name 'ReceiveNotificationEvent'.
     * JavaScript listeners therefore have to switch on 'type' rather than on the event name. An
     * eventtype that no branch lists, for example '28', produces no event at all.
     */
    @Override
    // 通知接收的消息
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Every extra is a string, so a kind code such as '18' is compared as text with equals and
        // never parsed as a number.
        String type = extraMap.get("eventtype");
        // Without an eventtype there is no way to choose a payload layout, so nothing is forwarded
        // to JavaScript for this notification.
        if (type == null) {
            return;
        }
        // In kind 18, eventid is read without a containsKey check, so the payload is expected to
        // carry it. Every other key in this branch is copied only when present.
        if (type.equals("18")) {
            WritableMap param = Arguments.createMap();
            // This label is what JavaScript switches on; the launch variant of the same kind uses
            // the same text with '_launch' appended.
            param.putString("type", "ReceiveNotification");
            // Numeric ids go through Integer.parseInt so that JavaScript receives numbers rather
            // than strings. For example, an extra eventid of '305' arrives as the number 305.
            param.putInt("eventid", Integer.parseInt(extraMap.get("eventid")));
            // Each containsKey guard leaves an absent key out of the map entirely, so the property
            // is undefined in JavaScript rather than an empty string.
            if (extraMap.containsKey("memberid")) {
                param.putInt("memberid", Integer.parseInt(extraMap.get("memberid")));
            }
            if (extraMap.containsKey("nickname")) {
                param.putString("nickname", extraMap.get("nickname"));
            }
            if (extraMap.containsKey("gymname")) {
                param.putString("gymname", extraMap.get("gymname"));
            }
            if (extraMap.containsKey("date")) {
                param.putString("date", extraMap.get("date"));
            }
            if (extraMap.containsKey("starttime")) {
                param.putString("starttime", extraMap.get("starttime"));
            }
            if (extraMap.containsKey("endtime")) {
                param.putString("endtime", extraMap.get("endtime"));
            }
            if (extraMap.containsKey("price")) {
                param.putString("price", extraMap.get("price"));
            }
            if (extraMap.containsKey("isOver")) {
                param.putString("isOver", extraMap.get("isOver"));
            }
            // The static field is passed in here. If React has not yet created its context,
            // sendEvent returns early and this notification never reaches JavaScript; nothing
            // queues it for later.
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("19")) {
            //实名认证推送
            WritableMap param = Arguments.createMap();
            // All three certification fields are forwarded as strings exactly as received, with no
            // conversion.
            param.putString("type", "CertificatedNotification");
            if (extraMap.containsKey("certificatedType")) {
                param.putString("certificatedType", extraMap.get("certificatedType"));
            }
            if (extraMap.containsKey("state")) {
                param.putString("state", extraMap.get("state"));
            }
            if (extraMap.containsKey("failureMesg")) {
                param.putString("failureMesg", extraMap.get("failureMesg"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("20")) {
            //退款推送
            WritableMap param = Arguments.createMap();
            // Refund and compensation amounts stay strings, so the text the server sent, including
            // any decimal places, reaches JavaScript unchanged.
            param.putString("type", "ReturnMoneyNotification");
            if (extraMap.containsKey("canceltype")) {
                param.putString("canceltype", extraMap.get("canceltype"));
            }
            if (extraMap.containsKey("gymname")) {
                param.putString("gymname", extraMap.get("gymname"));
            }
            if (extraMap.containsKey("nickname")) {
                param.putString("nickname", extraMap.get("nickname"));
            }
            if (extraMap.containsKey("returnmoney")) {
                param.putString("returnmoney", extraMap.get("returnmoney"));
            }
            if (extraMap.containsKey("returnpk")) {
                param.putString("returnpk", extraMap.get("returnpk"));
            }
            if (extraMap.containsKey("compensatemoney")) {
                param.putString("compensatemoney", extraMap.get("compensatemoney"));
            }
            if (extraMap.containsKey("compensatepk")) {
                param.putString("compensatepk", extraMap.get("compensatepk"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("21")) {
            //退款审核通过推送
            WritableMap param = Arguments.createMap();
            // Kinds 21 and 22 copy the same three keys, income, balance and pass, so JavaScript
            // can tell them apart only by this label.
            param.putString("type", "ReturnMoneyApprovedNotification");
            if (extraMap.containsKey("income")) {
                param.putString("income", extraMap.get("income"));
            }
            if (extraMap.containsKey("balance")) {
                param.putString("balance", extraMap.get("balance"));
            }
            if (extraMap.containsKey("pass")) {
                param.putString("pass", extraMap.get("pass"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("22")) {
            //提现审核通过推送
            WritableMap param = Arguments.createMap();
            // Same key set as kind 21; only the label differs.
            param.putString("type", "WithdrawApprovedNotification");
            if (extraMap.containsKey("income")) {
                param.putString("income", extraMap.get("income"));
            }
            if (extraMap.containsKey("balance")) {
                param.putString("balance", extraMap.get("balance"));
            }
            if (extraMap.containsKey("pass")) {
                param.putString("pass", extraMap.get("pass"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("23")) {
            //订单超时推送
            WritableMap param = Arguments.createMap();
            // Kinds 23 and 25 copy the identical five keys, while kind 24 copies only the first
            // two of them.
            param.putString("type", "OrderOverTimeNotification");
            if (extraMap.containsKey("returnmoney")) {
                param.putString("returnmoney", extraMap.get("returnmoney"));
            }
            if (extraMap.containsKey("returnpk")) {
                param.putString("returnpk", extraMap.get("returnpk"));
            }
            if (extraMap.containsKey("pk")) {
                param.putString("pk", extraMap.get("pk"));
            }
            if (extraMap.containsKey("income")) {
                param.putString("income", extraMap.get("income"));
            }
            if (extraMap.containsKey("balance")) {
                param.putString("balance", extraMap.get("balance"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("24")) {
            //订单被同意
            WritableMap param = Arguments.createMap();
            // Only the two refund values are forwarded for an accepted order.
            param.putString("type", "OrderAgreeNotification");
            if (extraMap.containsKey("returnmoney")) {
                param.putString("returnmoney", extraMap.get("returnmoney"));
            }
            if (extraMap.containsKey("returnpk")) {
                param.putString("returnpk", extraMap.get("returnpk"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("25")) {
            //订单被拒绝
            WritableMap param = Arguments.createMap();
            // Same five keys as kind 23, under a different label.
            param.putString("type", "OrderRefuseNotification");
            if (extraMap.containsKey("returnmoney")) {
                param.putString("returnmoney", extraMap.get("returnmoney"));
            }
            if (extraMap.containsKey("returnpk")) {
                param.putString("returnpk", extraMap.get("returnpk"));
            }
            if (extraMap.containsKey("pk")) {
                param.putString("pk", extraMap.get("pk"));
            }
            if (extraMap.containsKey("income")) {
                param.putString("income", extraMap.get("income"));
            }
            if (extraMap.containsKey("balance")) {
                param.putString("balance", extraMap.get("balance"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("26")) {
            //订单被评价
            WritableMap param = Arguments.createMap();
            // The incoming 'message' extra is stored under 'alert'. Every branch that forwards
            // message text renames it the same way, so JavaScript always reads that text from
            // 'alert'.
            param.putString("type", "OrderCommentedNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }
            if (extraMap.containsKey("orderid")) {
                param.putString("orderid", extraMap.get("orderid"));
            }
            if (extraMap.containsKey("pk")) {
                param.putString("pk", extraMap.get("pk"));
            }
            if (extraMap.containsKey("income")) {
                param.putString("income", extraMap.get("income"));
            }
            if (extraMap.containsKey("balance")) {
                param.putString("balance", extraMap.get("balance"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        } else if (type.equals("27")) {
            //登出推送
            WritableMap param = Arguments.createMap();
            // The logout kind both informs JavaScript and detaches this device's push account.
            param.putString("type", "LogoutNotification");
            if (extraMap.containsKey("memberid")) {
                param.putInt("memberid", Integer.parseInt(extraMap.get("memberid")));
            }
            // The event is emitted before the unbind starts, and neither waits for the other.
            // JavaScript therefore hears about the logout even when the unbind later fails, and
            // even when no React context exists the unbind still runs.
            sendEvent(reactContext, "ReceiveNotificationEvent", param);

            //解绑push
            PushServiceFactory.init(context.getApplicationContext());
            // The unbind result arrives later through this callback, after onNotification has
            // already returned. Neither outcome is reported to JavaScript.
            PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    // Success is only logged.
                    Log.i("MPS:MessageReceiver", "阿里云推送账号解绑成功");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    // Failure is only logged, with errorCode and errorMessage left out of the
                    // line, and nothing retries the unbind.
                    Log.i("MPS:MessageReceiver", "阿里云推送账号解绑失败");
                }
            });

        } else if (type.equals("37")) {
            //报名审核推送
            WritableMap param = Arguments.createMap();
            // Registration review results carry the alert text, and here eventid and memberid are
            // both optional and guarded, unlike in kind 18.
            param.putString("type", "EMBARegistrationApproveNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }

            if (extraMap.containsKey("eventid")) {
                // Converted to an int, so JavaScript receives a number.
                param.putInt("eventid", Integer.parseInt(extraMap.get("eventid")));
            }
            if (extraMap.containsKey("memberid")) {
                param.putInt("memberid", Integer.parseInt(extraMap.get("memberid")));
            }
            if (extraMap.containsKey("project")) {
                param.putString("project", extraMap.get("project"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);

        } else if (type.equals("38")) {
            //赛事推送
            WritableMap param = Arguments.createMap();
            // Kinds 38 and 39 copy an identical key set and differ only in this label.
            param.putString("type", "EMBAClasliNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }

            if (extraMap.containsKey("eventid")) {
                param.putInt("eventid", Integer.parseInt(extraMap.get("eventid")));
            }
            if (extraMap.containsKey("memberid")) {
                param.putInt("memberid", Integer.parseInt(extraMap.get("memberid")));
            }
            if (extraMap.containsKey("project")) {
                param.putString("project", extraMap.get("project"));
            }
            if (extraMap.containsKey("clasli_type")) {
                param.putString("clasli_type", extraMap.get("clasli_type"));
            }
            if (extraMap.containsKey("sub_type")) {
                param.putString("sub_type", extraMap.get("sub_type"));
            }
            if (extraMap.containsKey("round")) {
                // round is the only numeric field in this group besides the two ids; clasli_type
                // and sub_type stay strings.
                param.putInt("round", Integer.parseInt(extraMap.get("round")));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);

        } else if (type.equals("39")) {
            //比分推送
            WritableMap param = Arguments.createMap();
            // Same keys as kind 38.
            param.putString("type", "EMBAScoreNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }

            if (extraMap.containsKey("eventid")) {
                param.putInt("eventid", Integer.parseInt(extraMap.get("eventid")));
            }
            if (extraMap.containsKey("memberid")) {
                param.putInt("memberid", Integer.parseInt(extraMap.get("memberid")));
            }
            if (extraMap.containsKey("project")) {
                param.putString("project", extraMap.get("project"));
            }
            if (extraMap.containsKey("clasli_type")) {
                param.putString("clasli_type", extraMap.get("clasli_type"));
            }
            if (extraMap.containsKey("sub_type")) {
                param.putString("sub_type", extraMap.get("sub_type"));
            }
            if (extraMap.containsKey("round")) {
                param.putInt("round", Integer.parseInt(extraMap.get("round")));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);

        } else if (type.equals("40")) {
            //赛事见证推送
            WritableMap param = Arguments.createMap();
            // The witness payload describes both sides of a match: player1 and player2 on one
            // side, otherplayer1 and otherplayer2 on the other.
            param.putString("type", "EMBAWitnessNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }

            // Ids such as clasli_id, the player ids, witness_id, messageid and id become ints,
            // while names, avatars and sex values stay strings.
            if (extraMap.containsKey("clasli_id")) {
                param.putInt("clasli_id", Integer.parseInt(extraMap.get("clasli_id")));
            }
            if (extraMap.containsKey("field")) {
                param.putString("field", extraMap.get("field"));
            }
            if (extraMap.containsKey("matchtype")) {
                param.putString("matchtype", extraMap.get("matchtype"));
            }

            // The four keys per player follow one pattern: a numeric id, then name, head and sex
            // as text.
            if (extraMap.containsKey("player1")) {
                param.putInt("player1", Integer.parseInt(extraMap.get("player1")));
            }
            if (extraMap.containsKey("player1name")) {
                param.putString("player1name", extraMap.get("player1name"));
            }
            if (extraMap.containsKey("player1head")) {
                param.putString("player1head", extraMap.get("player1head"));
            }
            if (extraMap.containsKey("player1sex")) {
                param.putString("player1sex", extraMap.get("player1sex"));
            }
            if (extraMap.containsKey("player2")) {
                param.putInt("player2", Integer.parseInt(extraMap.get("player2")));
            }
            if (extraMap.containsKey("player2name")) {
                param.putString("player2name", extraMap.get("player2name"));
            }
            if (extraMap.containsKey("player2head")) {
                param.putString("player2head", extraMap.get("player2head"));
            }
            if (extraMap.containsKey("player2sex")) {
                param.putString("player2sex", extraMap.get("player2sex"));
            }

            // The opposing side repeats the same four-key pattern with an 'other' prefix.
            if (extraMap.containsKey("otherplayer1")) {
                param.putInt("otherplayer1", Integer.parseInt(extraMap.get("otherplayer1")));
            }
            if (extraMap.containsKey("otherplayer1name")) {
                param.putString("otherplayer1name", extraMap.get("otherplayer1name"));
            }
            if (extraMap.containsKey("otherplayer1head")) {
                param.putString("otherplayer1head", extraMap.get("otherplayer1head"));
            }
            if (extraMap.containsKey("otherplayer1sex")) {
                param.putString("otherplayer1sex", extraMap.get("otherplayer1sex"));
            }
            if (extraMap.containsKey("otherplayer2")) {
                param.putInt("otherplayer2", Integer.parseInt(extraMap.get("otherplayer2")));
            }
            if (extraMap.containsKey("otherplayer2name")) {
                param.putString("otherplayer2name", extraMap.get("otherplayer2name"));
            }
            if (extraMap.containsKey("otherplayer2head")) {
                param.putString("otherplayer2head", extraMap.get("otherplayer2head"));
            }
            if (extraMap.containsKey("otherplayer2sex")) {
                param.putString("otherplayer2sex", extraMap.get("otherplayer2sex"));
            }

            if (extraMap.containsKey("sub_type")) {
                param.putString("sub_type", extraMap.get("sub_type"));
            }
            if (extraMap.containsKey("witness_id")) {
                param.putInt("witness_id", Integer.parseInt(extraMap.get("witness_id")));
            }
            if (extraMap.containsKey("messageid")) {
                param.putInt("messageid", Integer.parseInt(extraMap.get("messageid")));
            }
            if (extraMap.containsKey("id")) {
                param.putInt("id", Integer.parseInt(extraMap.get("id")));
            }
            // The extra named 'type' is stored as 'witness_type' because the map's own 'type' key
            // already holds the routing label. Writing it under 'type' would replace
            // 'EMBAWitnessNotification', and JavaScript could no longer route the event.
            if (extraMap.containsKey("type")) {
                param.putString("witness_type", extraMap.get("type"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);

        } else if (type.equals("41")) {
            //报名推送
            WritableMap param = Arguments.createMap();
            // Only the alert text is forwarded for this kind.
            param.putString("type", "EMBARegistNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }

            sendEvent(reactContext, "ReceiveNotificationEvent", param);

        } else if (type.equals("204")) {
            //团队赛事见证推送
            WritableMap param = Arguments.createMap();
            // The team witness kind copies everything kind 40 does, plus clasli_title, team_name
            // and otherteam_name.
            param.putString("type", "EMBATeamWitnessNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }

            if (extraMap.containsKey("clasli_id")) {
                param.putInt("clasli_id", Integer.parseInt(extraMap.get("clasli_id")));
            }
            if (extraMap.containsKey("clasli_title")) {
                param.putString("clasli_title", extraMap.get("clasli_title"));
            }
            if (extraMap.containsKey("field")) {
                param.putString("field", extraMap.get("field"));
            }
            if (extraMap.containsKey("matchtype")) {
                param.putString("matchtype", extraMap.get("matchtype"));
            }

            if (extraMap.containsKey("player1")) {
                param.putInt("player1", Integer.parseInt(extraMap.get("player1")));
            }
            if (extraMap.containsKey("player1name")) {
                param.putString("player1name", extraMap.get("player1name"));
            }
            if (extraMap.containsKey("player1head")) {
                param.putString("player1head", extraMap.get("player1head"));
            }
            if (extraMap.containsKey("player1sex")) {
                param.putString("player1sex", extraMap.get("player1sex"));
            }
            if (extraMap.containsKey("player2")) {
                param.putInt("player2", Integer.parseInt(extraMap.get("player2")));
            }
            if (extraMap.containsKey("player2name")) {
                param.putString("player2name", extraMap.get("player2name"));
            }
            if (extraMap.containsKey("player2head")) {
                param.putString("player2head", extraMap.get("player2head"));
            }
            if (extraMap.containsKey("player2sex")) {
                param.putString("player2sex", extraMap.get("player2sex"));
            }

            if (extraMap.containsKey("otherplayer1")) {
                param.putInt("otherplayer1", Integer.parseInt(extraMap.get("otherplayer1")));
            }
            if (extraMap.containsKey("otherplayer1name")) {
                param.putString("otherplayer1name", extraMap.get("otherplayer1name"));
            }
            if (extraMap.containsKey("otherplayer1head")) {
                param.putString("otherplayer1head", extraMap.get("otherplayer1head"));
            }
            if (extraMap.containsKey("otherplayer1sex")) {
                param.putString("otherplayer1sex", extraMap.get("otherplayer1sex"));
            }
            if (extraMap.containsKey("otherplayer2")) {
                param.putInt("otherplayer2", Integer.parseInt(extraMap.get("otherplayer2")));
            }
            if (extraMap.containsKey("otherplayer2name")) {
                param.putString("otherplayer2name", extraMap.get("otherplayer2name"));
            }
            if (extraMap.containsKey("otherplayer2head")) {
                param.putString("otherplayer2head", extraMap.get("otherplayer2head"));
            }
            if (extraMap.containsKey("otherplayer2sex")) {
                param.putString("otherplayer2sex", extraMap.get("otherplayer2sex"));
            }

            if (extraMap.containsKey("sub_type")) {
                param.putString("sub_type", extraMap.get("sub_type"));
            }
            if (extraMap.containsKey("witness_id")) {
                param.putInt("witness_id", Integer.parseInt(extraMap.get("witness_id")));
            }
            if (extraMap.containsKey("messageid")) {
                param.putInt("messageid", Integer.parseInt(extraMap.get("messageid")));
            }
            if (extraMap.containsKey("id")) {
                param.putInt("id", Integer.parseInt(extraMap.get("id")));
            }
            // The same rename as in kind 40 protects the routing label.
            if (extraMap.containsKey("type")) {
                param.putString("witness_type", extraMap.get("type"));
            }

            // Team names are plain strings with no id counterpart in this payload.
            if (extraMap.containsKey("team_name")) {
                param.putString("team_name", extraMap.get("team_name"));
            }
            if (extraMap.containsKey("otherteam_name")) {
                param.putString("otherteam_name", extraMap.get("otherteam_name"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);

        } else if (type.equals("201") || type.equals("202") || type.equals("203") || type.equals("205") || type.equals("206")
                || type.equals("207") || type.equals("208")) {
            //赛事提醒推送
            WritableMap param = Arguments.createMap();
            // Seven reminder codes, 201 to 203 and 205 to 208, collapse into one label that
            // carries only the alert text. Code 204 is not among them because it has its own team
            // witness branch above.
            param.putString("type", "AlertNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);

        } else if (type.equals("209")) {
            //赛事抽签通知推送
            WritableMap param = Arguments.createMap();
            // The draw notice forwards eventid as an int, alongside clasli_type and matchtype as
            // strings.
            param.putString("type", "EMBADrawlotNotification");
            if (extraMap.containsKey("message")) {
                param.putString("alert", extraMap.get("message"));
            }

            if (extraMap.containsKey("eventid")) {
                param.putInt("eventid", Integer.parseInt(extraMap.get("eventid")));
            }
            if (extraMap.containsKey("clasli_type")) {
                param.putString("clasli_type", extraMap.get("clasli_type"));
            }
            if (extraMap.containsKey("matchtype")) {
                param.putString("matchtype", extraMap.get("matchtype"));
            }
            sendEvent(reactContext, "ReceiveNotificationEvent", param);
        }
    }

    /**
     * Handles payloads the SDK delivers as a CPushMessage rather than as a notification. They are
     * logged with id, title and content and never forwarded to JavaScript.
     */
    @Override
    /**
     * 推送消息的回调方法
     */
    public void onMessage(Context context, CPushMessage cPushMessage) {
        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() +
                ", content:" + cPushMessage.getContent());
    }

    /**
     * Runs when the user taps a notification. Here the extras arrive as one JSON string, are read
     * with optString and optInt, and travel in a Bundle on the Intent that opens MainActivity.
     * This route does not depend on the static reactContext, which sendEvent needs and which may
     * still be null at launch.
     */
    @Override
    /**
     * 从通知栏打开通知的扩展处理
     * @param title
     * @param summary
     * @param extraMap
     */
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // One Bundle serves whichever branch runs. At most one branch runs, so keys from different
        // kinds never mix.
        Bundle bundle = new Bundle();
        // An explicit Intent for MainActivity; the Bundle is attached to it below only when a
        // branch matches.
        Intent openIntent = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a non-Activity
        // context such as a receiver. CLEAR_TOP together with SINGLE_TOP reuses an existing
        // MainActivity instance, clearing anything above it and delivering this Intent through
        // onNewIntent instead of creating a second instance.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // startActivity sits inside the try, so when the extras are not valid JSON the catch runs
        // and no activity is started by this tap.
        try {
            // The JSONObject constructor throws JSONException when extraMap is not a JSON object.
            JSONObject object = new JSONObject(extraMap);
            // optString returns an empty string when eventtype is missing. No branch then matches,
            // and equals is called safely without a null check.
            String type = object.optString("eventtype");
            // Kinds 19, 27, 37, 41 and 201 to 203 and 205 to 208 have no branch here, even though
            // onNotification handles them.
            if (type.equals("18")) {
                // The '_launch' suffix lets the app tell a tap-launch payload apart from the live
                // event that onNotification sends for the same kind.
                bundle.putString("type", "ReceiveNotification_launch");
                // optInt returns 0 for a missing or non-numeric value, so in kind 18 an absent
                // eventid or memberid appears in the Bundle as 0 rather than being left out.
                bundle.putInt("eventid", object.optInt("eventid"));
                bundle.putInt("memberid", object.optInt("memberid"));
                // optString puts an empty string in the Bundle for any absent key, whereas the
                // live event omits that key.
                bundle.putString("nickname", object.optString("nickname"));
                bundle.putString("gymname", object.optString("gymname"));
                bundle.putString("date", object.optString("date"));
                bundle.putString("starttime", object.optString("starttime"));
                bundle.putString("endtime", object.optString("endtime"));
                bundle.putString("price", object.optString("price"));
                bundle.putString("isOver", object.optString("isOver"));

                // 'launchOptions' is the single extra key every branch writes.
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("20")) {
                //退款推送
                bundle.putString("type", "ReturnMoneyNotification_launch");
                // Refund fields are copied as text, the same as in the live kind-20 event.
                bundle.putString("gymname", object.optString("gymname"));
                bundle.putString("nickname", object.optString("nickname"));
                bundle.putString("returnmoney", object.optString("returnmoney"));
                bundle.putString("returnpk", object.optString("returnpk"));
                bundle.putString("compensatemoney", object.optString("compensatemoney"));
                bundle.putString("compensatepk", object.optString("compensatepk"));
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("21")) {
                //退款审核通过推送
                bundle.putString("type", "ReturnMoneyApprovedNotification_launch");
                // Kinds 21 and 22 again share their keys and differ only in the label.
                bundle.putString("income", object.optString("income"));
                bundle.putString("balance", object.optString("balance"));
                bundle.putString("pass", object.optString("pass"));
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("22")) {
                //提现审核通过推送
                bundle.putString("type", "WithdrawApprovedNotification_launch");
                bundle.putString("income", object.optString("income"));
                bundle.putString("balance", object.optString("balance"));
                bundle.putString("pass", object.optString("pass"));
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("23")) {
                //订单超时推送
                bundle.putString("type", "OrderOverTimeNotification_launch");
                // A tap on kind 23 also forwards orderid, a key the live kind-23 event does not
                // copy.
                bundle.putString("orderid", object.optString("orderid"));
                bundle.putString("returnmoney", object.optString("returnmoney"));
                bundle.putString("returnpk", object.optString("returnpk"));
                bundle.putString("pk", object.optString("pk"));
                bundle.putString("income", object.optString("income"));
                bundle.putString("balance", object.optString("balance"));
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("24")) {
                //订单被同意
                bundle.putString("type", "OrderAgreeNotification_launch");
                // Kind 24 also adds orderid on a tap, alongside the two refund values.
                bundle.putString("orderid", object.optString("orderid"));
                bundle.putString("returnmoney", object.optString("returnmoney"));
                bundle.putString("returnpk", object.optString("returnpk"));
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("25")) {
                //订单被拒绝
                bundle.putString("type", "OrderRefuseNotification_launch");
                // Same six keys as kind 23.
                bundle.putString("orderid", object.optString("orderid"));
                bundle.putString("returnmoney", object.optString("returnmoney"));
                bundle.putString("returnpk", object.optString("returnpk"));
                bundle.putString("pk", object.optString("pk"));
                bundle.putString("income", object.optString("income"));
                bundle.putString("balance", object.optString("balance"));
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("26")) {
                //订单被评价
                bundle.putString("type", "OrderCommentedNotification_launch");
                // orderid here comes from its own key, while the message text is not forwarded for
                // this kind on a tap.
                bundle.putString("orderid", object.optString("orderid"));
                bundle.putString("pk", object.optString("pk"));
                bundle.putString("income", object.optString("income"));
                bundle.putString("balance", object.optString("balance"));
                openIntent.putExtra("launchOptions", bundle);
            } else if (type.equals("38")) {

                //赛事推送
                bundle.putString("type", "EMBAClasliNotification_launch");
                // 'message' is renamed to 'alert' here, as in the live event.
                bundle.putString("alert", object.optString("message"));

                // From kind 38 on, ids such as eventid, memberid and round stay strings in the
                // Bundle, whereas the live event converts them to ints. For example, eventid '305'
                // is delivered as the text '305', not the number 305.
                bundle.putString("eventid", object.optString("eventid"));
                bundle.putString("memberid", object.optString("memberid"));
                bundle.putString("project", object.optString("project"));

                bundle.putString("clasli_type", object.optString("clasli_type"));
                bundle.putString("sub_type", object.optString("sub_type"));
                bundle.putString("round", object.optString("round"));
                openIntent.putExtra("launchOptions", bundle);

            } else if (type.equals("39")) {
                //比分推送
                bundle.putString("type", "EMBAScoreNotification_launch");
                // Same keys as kind 38, kept as strings.
                bundle.putString("alert", object.optString("message"));

                bundle.putString("eventid", object.optString("eventid"));
                bundle.putString("memberid", object.optString("memberid"));
                bundle.putString("project", object.optString("project"));

                bundle.putString("clasli_type", object.optString("clasli_type"));
                bundle.putString("sub_type", object.optString("sub_type"));
                bundle.putString("round", object.optString("round"));
                openIntent.putExtra("launchOptions", bundle);

            } else if (type.equals("40")) {
                //赛事见证推送
                bundle.putString("type", "EMBAWitnessNotification_launch");
                // The alert text and every witness field below are copied as text, including the
                // player ids that the live event turns into ints.
                bundle.putString("alert", object.optString("message"));

                bundle.putString("clasli_id", object.optString("clasli_id"));
                bundle.putString("field", object.optString("field"));
                // clasli_title is forwarded on a tap for kind 40, although the live kind-40 event
                // does not copy it.
                bundle.putString("clasli_title", object.optString("clasli_title"));
                bundle.putString("matchtype", object.optString("matchtype"));

                // Each side has two players, and each player has an id, name, head and sex, all
                // copied with optString.
                bundle.putString("player1", object.optString("player1"));
                bundle.putString("player1name", object.optString("player1name"));
                bundle.putString("player1head", object.optString("player1head"));
                bundle.putString("player1sex", object.optString("player1sex"));
                bundle.putString("player2", object.optString("player2"));
                bundle.putString("player2name", object.optString("player2name"));
                bundle.putString("player2head", object.optString("player2head"));
                bundle.putString("player2sex", object.optString("player2sex"));

                // The opposing side repeats the same pattern.
                bundle.putString("otherplayer1", object.optString("otherplayer1"));
                bundle.putString("otherplayer1name", object.optString("otherplayer1name"));
                bundle.putString("otherplayer1head", object.optString("otherplayer1head"));
                bundle.putString("otherplayer1sex", object.optString("otherplayer1sex"));
                bundle.putString("otherplayer2", object.optString("otherplayer2"));
                bundle.putString("otherplayer2name", object.optString("otherplayer2name"));
                bundle.putString("otherplayer2head", object.optString("otherplayer2head"));
                bundle.putString("otherplayer2sex", object.optString("otherplayer2sex"));

                // witness_id, messageid and id stay strings here.
                bundle.putString("witness_id", object.optString("witness_id"));
                bundle.putString("messageid", object.optString("messageid"));
                bundle.putString("id", object.optString("id"));
                // The JSON field 'type' becomes 'witness_type' so that it cannot overwrite the
                // Bundle's 'type' label set above.
                bundle.putString("witness_type", object.optString("type"));


                openIntent.putExtra("launchOptions", bundle);

            } else if (type.equals("204")) {
                //团队赛事见证推送
                bundle.putString("type", "EMBATeamWitnessNotification_launch");
                // Team witness taps copy the kind-40 set plus the two team names.
                bundle.putString("alert", object.optString("message"));

                bundle.putString("clasli_id", object.optString("clasli_id"));
                bundle.putString("field", object.optString("field"));
                bundle.putString("clasli_title", object.optString("clasli_title"));
                bundle.putString("matchtype", object.optString("matchtype"));

                bundle.putString("player1", object.optString("player1"));
                bundle.putString("player1name", object.optString("player1name"));
                bundle.putString("player1head", object.optString("player1head"));
                bundle.putString("player1sex", object.optString("player1sex"));
                bundle.putString("player2", object.optString("player2"));
                bundle.putString("player2name", object.optString("player2name"));
                bundle.putString("player2head", object.optString("player2head"));
                bundle.putString("player2sex", object.optString("player2sex"));

                bundle.putString("otherplayer1", object.optString("otherplayer1"));
                bundle.putString("otherplayer1name", object.optString("otherplayer1name"));
                bundle.putString("otherplayer1head", object.optString("otherplayer1head"));
                bundle.putString("otherplayer1sex", object.optString("otherplayer1sex"));
                bundle.putString("otherplayer2", object.optString("otherplayer2"));
                bundle.putString("otherplayer2name", object.optString("otherplayer2name"));
                bundle.putString("otherplayer2head", object.optString("otherplayer2head"));
                bundle.putString("otherplayer2sex", object.optString("otherplayer2sex"));

                // Team names for both sides are copied as text.
                bundle.putString("team_name", object.optString("team_name"));
                bundle.putString("otherteam_name", object.optString("otherteam_name"));

                bundle.putString("witness_id", object.optString("witness_id"));
                bundle.putString("messageid", object.optString("messageid"));
                bundle.putString("id", object.optString("id"));
                // The same rename keeps the routing label intact.
                bundle.putString("witness_type", object.optString("type"));


                openIntent.putExtra("launchOptions", bundle);

            } else if (type.equals("209")) {
                //赛事抽签通知推送
                bundle.putString("type", "EMBADrawlotNotification_launch");
                // The draw notice keeps eventid as text on a tap.
                bundle.putString("alert", object.optString("message"));

                bundle.putString("eventid", object.optString("eventid"));
                bundle.putString("clasli_type", object.optString("clasli_type"));
                bundle.putString("matchtype", object.optString("matchtype"));
                openIntent.putExtra("launchOptions", bundle);
            }

            // Runs for every parsed payload, matched or not. For kinds without a branch, such as
            // 19 or 27, MainActivity is still brought forward, only without launchOptions.
            context.startActivity(openIntent);
        } catch (JSONException e) {
            // The stack trace is the only record of a parse failure; the tap then starts nothing
            // from this receiver.
            e.printStackTrace();
        }
    }

    /**
     * Notifications clicked with no configured action are only logged here; nothing reaches
     * JavaScript or starts an activity.
     */
    @Override
    /**
     * 无动作通知点击回调
     * @param title
     * @param summary
     * @param extraMap
     */
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary +
                ", extraMap:" + extraMap);
    }

    /**
     * Notifications received while the app is in the foreground are only logged with their open
     * settings, and nothing is forwarded to JavaScript from this callback.
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap +
                ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
    }

    /**
     * Removal is logged without the messageId, so the log does not show which notification was
     * dismissed.
     */
    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved");
    }

    /**
     * Emits eventName on the device event emitter, where JavaScript listeners subscribe by name.
     * params may be null by its annotation. Without a React context nothing is sent.
     */
    public void sendEvent(ReactContext reactContext,
                          String eventName,
                          @Nullable WritableMap params) {
        // This checks the parameter, which shadows the static field of the same name. Every caller
        // in this class passes that static field, so the two hold the same value here.
        if (reactContext == null) {
            return;
        }
        // getJSModule returns the JavaScript-side event emitter, and emit sends the call across
        // the React Native bridge. Listeners therefore run later on the JavaScript thread, not
        // inside this receiver callback.
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
