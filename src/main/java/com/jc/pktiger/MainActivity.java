/*
 * Reads an optional "launchOptions" bundle from the launching intent and uses its "type" string to
 * choose which keys to copy into a WritableMap. The map is emitted to JavaScript as
 * "ReceiveNotificationEvent" through sendEvent. The event is sent at once through the static
 * reactContext when that is non-null; otherwise a one-shot listener on the ReactInstanceManager
 * sends it when the context is first initialized. The activity also swaps in a gesture-handler
 * root view and passes permission results on to the Baidu map view manager.
 */
package com.jc.pktiger;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.quanoria.reactnative.baidumap.BaiduMapViewManager;

/**
 * Host activity for the React Native app. When started from a notification, it turns the launch
 * data into a JS event, sent at once when React is running and otherwise once its context is made.
 */
public class MainActivity extends ReactActivity {
    /**
     * Static so that onCreate can pass it to sendEvent when the activity starts from a
     * notification. It stays null until React has made its context.
     */
    public static ReactContext reactContext; //全局context
    ReactInstanceManager mReactInstanceManager;
/**
 * Returns the name of the main component registered from JavaScript.
 * This is used to schedule rendering of the component.
 */
@Override
protected String getMainComponentName() {
    return "PKTiger";
}

@Override
protected ReactActivityDelegate createReactActivityDelegate() {
    // Overrides only the root view, so the React tree is mounted in a gesture-handler root; the
    // gesture handlers from RNGestureHandlerPackage, registered in MainApplication, depend on this
    // root.
    return new ReactActivityDelegate(this, getMainComponentName()) {
        @Override
        protected ReactRootView createRootView() {
            return new RNGestureHandlerEnabledRootView(MainActivity.this);
        }
    };
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only hands the result to ReactActivity, which passes it on to React's activity-event
    // listeners.
    super.onActivityResult(requestCode, resultCode, data);
}

@Override
protected void onCreate(Bundle savedInstanceState)
{
    //获取通知数据
    Bundle bundle = null;
    // A plain launcher start carries no "launchOptions" extra, so bundle stays null and no event
    // is built or sent.
    if (getIntent()!=null){
        bundle = this.getIntent().getBundleExtra("launchOptions");
    }
    if (bundle != null){
        // The type string chooses which of the branches below copies fields. A type that matches
        // none still sends an event, with an empty map.
        String state=bundle.getString("type");
        // 监听点击状态栏通知信息
        //打开比赛邀请通知详情
        WritableMap params = Arguments.createMap();
        // Each branch copies a fixed set of keys under the same names. Here eventid and memberid
        // are read with getInt and sent as numbers, while the EMBA branches send the same names as
        // strings. JavaScript therefore gets 12 or "12", depending on the type.
        if (state.equals("ReceiveNotification_launch")) {
            params.putString("type","ReceiveNotification_launch");
            // Bundle.getInt returns 0 when the key is absent or holds a non-int value, so a
            // missing id reaches JavaScript as 0 rather than as null.
            params.putInt("eventid",bundle.getInt("eventid"));
            params.putInt("memberid",bundle.getInt("memberid"));
            params.putString("nickname",bundle.getString("nickname"));
            params.putString("gymname",bundle.getString("gymname"));
            params.putString("date",bundle.getString("date"));
            params.putString("starttime",bundle.getString("starttime"));
            params.putString("endtime",bundle.getString("endtime"));
            params.putString("price",bundle.getString("price"));
            params.putString("isOver",bundle.getString("isOver"));
        } else if (state.equals("ReturnMoneyNotification_launch")) {
            //打开退款被拒绝通知详情
            params.putString("type","ReturnMoneyNotification_launch");
            params.putString("canceltype",bundle.getString("canceltype"));
            params.putString("gymname",bundle.getString("gymname"));
            params.putString("nickname",bundle.getString("nickname"));
            params.putString("returnmoney",bundle.getString("returnmoney"));
            params.putString("returnpk",bundle.getString("returnpk"));
            params.putString("compensatemoney",bundle.getString("compensatemoney"));
            params.putString("compensatepk",bundle.getString("compensatepk"));
        } else if (state.equals("ReturnMoneyApprovedNotification_launch")) {
            //打开退款通过通知详情
            params.putString("type","ReturnMoneyApprovedNotification_launch");
            // Copies the same three keys as the WithdrawApproved branch; JavaScript tells the two
            // cases apart only by "type".
            params.putString("income",bundle.getString("income"));
            params.putString("balance",bundle.getString("balance"));
            params.putString("pass",bundle.getString("pass"));
        } else if (state.equals("WithdrawApprovedNotification_launch")) {
            //打开提现失败通知详情
            params.putString("type","WithdrawApprovedNotification_launch");
            params.putString("income",bundle.getString("income"));
            params.putString("balance",bundle.getString("balance"));
            params.putString("pass",bundle.getString("pass"));
        } else if (state.equals("OrderOverTimeNotification_launch")) {
            // 无人应约订单的详情
            params.putString("type","OrderOverTimeNotification_launch");
            // OrderRefuse copies this same six-key set; OrderAgree copies only the first three
            // keys (orderid, returnmoney, returnpk).
            params.putString("orderid",bundle.getString("orderid"));
            params.putString("returnmoney",bundle.getString("returnmoney"));
            params.putString("returnpk",bundle.getString("returnpk"));
            params.putString("pk",bundle.getString("pk"));
            params.putString("income",bundle.getString("income"));
            params.putString("balance",bundle.getString("balance"));
        } else if (state.equals("OrderAgreeNotification_launch")) {
            // 同意订单通知跳转到约球大厅
            params.putString("type","OrderAgreeNotification_launch");
            params.putString("orderid",bundle.getString("orderid"));
            params.putString("returnmoney",bundle.getString("returnmoney"));
            params.putString("returnpk",bundle.getString("returnpk"));
        } else if (state.equals("OrderRefuseNotification_launch")) {
            //打开拒绝订单通知详情
            params.putString("type","OrderRefuseNotification_launch");
            params.putString("orderid",bundle.getString("orderid"));
            params.putString("returnmoney",bundle.getString("returnmoney"));
            params.putString("returnpk",bundle.getString("returnpk"));
            params.putString("pk",bundle.getString("pk"));
            params.putString("income",bundle.getString("income"));
            params.putString("balance",bundle.getString("balance"));
        } else if (state.equals("OrderCommentedNotification_launch")) {
            params.putString("type","OrderCommentedNotification_launch");
            // Copies orderid, pk, income and balance, with no refund fields.
            params.putString("orderid",bundle.getString("orderid"));
            params.putString("pk",bundle.getString("pk"));
            params.putString("income",bundle.getString("income"));
            params.putString("balance",bundle.getString("balance"));
        } else if (state.equals("EMBAClasliNotification_launch")) {
            params.putString("type","EMBAClasliNotification_launch");
            // EMBA对阵通知
            params.putString("alert",bundle.getString("alert"));
            // EMBAScore copies exactly these seven keys as well, so the two EMBA schedule events
            // differ only in "type".
            params.putString("eventid",bundle.getString("eventid"));
            params.putString("memberid",bundle.getString("memberid"));
            params.putString("project",bundle.getString("project"));
            params.putString("clasli_type",bundle.getString("clasli_type"));
            params.putString("sub_type",bundle.getString("sub_type"));
            params.putString("round",bundle.getString("round"));
        } else if (state.equals("EMBAScoreNotification_launch")) {
            params.putString("type","EMBAScoreNotification_launch");
            // EMBA赛程通知
            params.putString("alert",bundle.getString("alert"));
            params.putString("eventid",bundle.getString("eventid"));
            params.putString("memberid",bundle.getString("memberid"));
            params.putString("project",bundle.getString("project"));
            params.putString("clasli_type",bundle.getString("clasli_type"));
            params.putString("sub_type",bundle.getString("sub_type"));
            params.putString("round",bundle.getString("round"));
        } else if (state.equals("EMBAWitnessNotification_launch")) {
            //EMBA个人见证
            params.putString("type","EMBAWitnessNotification_launch");
            params.putString("alert",bundle.getString("alert"));
            // Player data comes as four groups (player1, player2, otherplayer1, otherplayer2),
            // each with an id, name, head and sex key, plus the witness and message ids.
            params.putString("clasli_id",bundle.getString("clasli_id"));
            params.putString("field",bundle.getString("field"));
            params.putString("clasli_title",bundle.getString("clasli_title"));
            params.putString("matchtype",bundle.getString("matchtype"));
            params.putString("player1",bundle.getString("player1"));
            params.putString("player1name",bundle.getString("player1name"));
            params.putString("player1head",bundle.getString("player1head"));
            params.putString("player1sex",bundle.getString("player1sex"));
            params.putString("player2",bundle.getString("player2"));
            params.putString("player2name",bundle.getString("player2name"));
            params.putString("player2head",bundle.getString("player2head"));
            params.putString("player2sex",bundle.getString("player2sex"));
            params.putString("otherplayer1",bundle.getString("otherplayer1"));
            params.putString("otherplayer1name",bundle.getString("otherplayer1name"));
            params.putString("otherplayer1head",bundle.getString("otherplayer1head"));
            params.putString("otherplayer1sex",bundle.getString("otherplayer1sex"));
            params.putString("otherplayer2",bundle.getString("otherplayer2"));
            params.putString("otherplayer2name",bundle.getString("otherplayer2name"));
            params.putString("otherplayer2head",bundle.getString("otherplayer2head"));
            params.putString("otherplayer2sex",bundle.getString("otherplayer2sex"));
            params.putString("witness_id",bundle.getString("witness_id"));
            params.putString("messageid",bundle.getString("messageid"));
            
        } else if (state.equals("EMBATeamWitnessNotification_launch")) {
            // EMBA战队见证
            params.putString("type","EMBATeamWitnessNotification_launch");
            params.putString("alert",bundle.getString("alert"));
            // Copies the same keys as the individual witness branch, plus team_name and
            // otherteam_name.
            params.putString("clasli_id",bundle.getString("clasli_id"));
            params.putString("field",bundle.getString("field"));
            params.putString("clasli_title",bundle.getString("clasli_title"));
            params.putString("matchtype",bundle.getString("matchtype"));
            params.putString("player1",bundle.getString("player1"));
            params.putString("player1name",bundle.getString("player1name"));
            params.putString("player1head",bundle.getString("player1head"));
            params.putString("player1sex",bundle.getString("player1sex"));
            params.putString("player2",bundle.getString("player2"));
            params.putString("player2name",bundle.getString("player2name"));
            params.putString("player2head",bundle.getString("player2head"));
            params.putString("player2sex",bundle.getString("player2sex"));
            params.putString("otherplayer1",bundle.getString("otherplayer1"));
            params.putString("otherplayer1name",bundle.getString("otherplayer1name"));
            params.putString("otherplayer1head",bundle.getString("otherplayer1head"));
            params.putString("otherplayer1sex",bundle.getString("otherplayer1sex"));
            params.putString("otherplayer2",bundle.getString("otherplayer2"));
            params.putString("otherplayer2name",bundle.getString("otherplayer2name"));
            params.putString("otherplayer2head",bundle.getString("otherplayer2head"));
            params.putString("otherplayer2sex",bundle.getString("otherplayer2sex"));
            params.putString("team_name",bundle.getString("team_name"));
            params.putString("otherteam_name",bundle.getString("otherteam_name"));
            params.putString("witness_id",bundle.getString("witness_id"));
            params.putString("messageid",bundle.getString("messageid"));
        } else if (state.equals("EMBADrawlotNotification_launch")) {
            //抽签
            params.putString("type","EMBADrawlotNotification_launch");
            // Copies four keys: alert, eventid, clasli_type and matchtype.
            params.putString("alert",bundle.getString("alert"));
            params.putString("eventid",bundle.getString("eventid"));
            params.putString("clasli_type",bundle.getString("clasli_type"));
            params.putString("matchtype",bundle.getString("matchtype"));
        }
        // The static field must already be set for an immediate send; if it is null, sending is
        // deferred.
        if (reactContext != null) {
            sendEvent(reactContext, "ReceiveNotificationEvent", params);
        } else {
            // A cold start has no React context yet: the event goes out once React has made it.
            getReactInstanceManager().addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
                // Runs on the first context initialization after this listener is added.
                @Override
                public void onReactContextInitialized(ReactContext context) {
                    // Removing the listener first keeps this one-shot, so a later new context does
                    // not receive the same launch event again.
                    getReactInstanceManager().removeReactInstanceEventListener(this);
                    // Uses the context handed to the callback, since the static field was null
                    // when the listener was added.
                    sendEvent(context, "ReceiveNotificationEvent", params);
                }
            });
        }
    }

    // With a React context already made, the event goes out before ReactActivity's own setup.
    super.onCreate(savedInstanceState);
}

//发送消息到js页面
public void sendEvent(ReactContext reactContext,
String eventName,
@Nullable WritableMap params)
{
    // The caller must pass a non-null context. JavaScript receives the map by subscribing to
    // eventName, here "ReceiveNotificationEvent", on DeviceEventEmitter; a null params emits the
    // event with no payload.
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
}

@Override public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults) {
    // ReactActivity hands the results on to its listeners when the activity next resumes; a new
    // BaiduMapViewManager instance gets them at once.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    new BaiduMapViewManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
}

}
