/*
 * Sets up the application process: a single ReactNativeHost with developer support off and a fixed
 * list of native packages, which ReactActivity obtains through getReactNativeHost. onCreate loads
 * the native libraries with SoLoader and then registers the cloud push service. Only after that
 * registration succeeds are the Huawei, Xiaomi and OPPO vendor channels registered. On Android O
 * and later it also creates the high-importance notification channel "1".
 */
package com.jc.pktiger;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import cn.jystudio.local.barcode.recognizer.LocalBarcodeRecognizerPackage;
import cn.reactnative.modules.qq.QQPackage;

import com.airbnb.android.react.lottie.LottiePackage;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.baidu.reactnativemobstat.RNBaiduMobStatPackage;
import com.beefe.picker.PickerViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.github.wumke.RNExitApp.RNExitAppPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.jc.pktiger.base.BaseApplication;
import com.jc.pktiger.reactNativeMethod.reactNativePackage;
import com.lmy.smartrefreshlayout.SmartRefreshLayoutPackage;
import com.remobile.marqueeLabel.RCTMarqueeLabelPackage;
import com.rnfs.RNFSPackage;
import com.rt2zz.reactnativecontacts.ReactNativeContacts;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.theweflex.react.WeChatPackage;
import com.zmxv.RNSound.RNSoundPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.Arrays;
import java.util.List;

import org.quanoria.reactnative.baidumap.BaiduMapPackage;
import org.quanoria.reactnative.qiniu.RCTVideoPlayViewPackage;
import org.quanoria.reactnative.textview.RCTPkTextViewPackage;
import org.reactnative.camera.RNCameraPackage;

public class MainApplication extends BaseApplication implements ReactApplication {

    /**
     * Created once with the application, so every activity shares the one host and its instance
     * manager.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the JS bundle is loaded from the packaged assets, and
            // the packager connection and dev menu are unavailable.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // Every native module or view that JavaScript uses must appear here. The two Baidu
            // packages take the application context, which is read when the host builds its
            // instance, after the application is attached.
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNGestureHandlerPackage(),
                    new reactNativePackage(),
                    new ImagePickerPackage(),
                    new WeChatPackage(),
                    new QQPackage(),
                    new RCTMarqueeLabelPackage(),
                    new RNFSPackage(),
                    new RNCameraPackage(),
                    new RNSoundPackage(),
                    new PickerViewPackage(),
                    new LottiePackage(),
                    new RCTVideoPlayViewPackage(),
                    new RCTPkTextViewPackage(),
                    new ReactNativeContacts(),
                    new SvgPackage(),
                    new RNViewShotPackage(),
                    new LocalBarcodeRecognizerPackage(),
                    new SmartRefreshLayoutPackage(),
                    new RNExitAppPackage(),
                    new BaiduMapPackage(getApplicationContext()),
                    new RNBaiduMobStatPackage(getApplicationContext())
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before React loads any native library, so it comes ahead of any React use in
        // the process.
        SoLoader.init(this, /* native exopackage */ false);
        // 阿里推送初始化
        initCloudChannel(this.getApplicationContext(),this);
    }

    private void initCloudChannel(final Context applicationContext, final MainApplication application) {
        // PushServiceFactory.init has to come before getCloudPushService, which returns the
        // service that init set up.
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration completes asynchronously; onCreate returns without waiting, and the channel
        // creation below runs before either callback.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // 推送通道打开成功，初始化华为通道
                HuaWeiRegister.register(application);
                //初始化小米通道
                MiPushRegister.register(MainApplication.this.getApplicationContext(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
                //初始化OPPO通道
                OppoRegister.register(MainApplication.this.getApplicationContext(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                //推送通道打开失败
            }
        });
        // NotificationChannel exists only from API 26; on older versions notifications have no
        // channel and this block is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // 通知渠道的id
            String id = "1";
            // 用户可以看到的通知渠道的名字.
            CharSequence name = "notification channel";
            // 用户可以看到的通知渠道的描述
            String description = "notification description";
            // High importance allows sound and heads-up display for notifications posted to this
            // channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications must name id "1" to use this channel. Re-creating an existing id
            // updates only its name and description, so light and vibration changes do not reach
            // devices that already have the channel.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            // 设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            // Durations in milliseconds alternate off and on, starting with a 100 ms delay: on for
            // 200, off 300, on 400, and so on. All nine values add up to 2800 ms.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override public String getBaseCacheDirName() {
        return null;
    }

}
