/*
 * Registers this library with React Native: one native module, ImageUploadManager, built with a
 * dialog theme id, and two view managers, RCTVideoPlayViewManager and RCTVideoEditViewManager. The
 * no-argument constructor uses DefaultExplainingPermissionsTheme; the other lets the host app
 * supply its own style resource.
 */
package org.quanoria.reactnative.qiniu;

import android.support.annotation.StyleRes;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.quanoria.reactnative.R;

public class RCTVideoPlayViewPackage implements ReactPackage {

    public static final int DEFAULT_EXPLAINING_PERMISSION_DIALIOG_THEME = R.style.DefaultExplainingPermissionsTheme;

    @StyleRes
    private final int dialogThemeId;

    public RCTVideoPlayViewPackage() {
        dialogThemeId = DEFAULT_EXPLAINING_PERMISSION_DIALIOG_THEME;
    }

    public RCTVideoPlayViewPackage(@StyleRes int dialogThemeId) {
        this.dialogThemeId = dialogThemeId;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new ImageUploadManager(reactContext,dialogThemeId));
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // No JavaScript modules are provided; the list is empty.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {

        // The edit manager gets the application context so it can register for activity results;
        // the play manager needs none.
        return Arrays.<ViewManager>asList(
                new RCTVideoPlayViewManager(),
                new RCTVideoEditViewManager(reactContext)
        );
    }

}
