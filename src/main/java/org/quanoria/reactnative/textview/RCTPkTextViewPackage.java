/*
 * Registers the text view with React Native by supplying one view manager, RCTPkTextViewManager,
 * and no native or JavaScript modules.
 */
package org.quanoria.reactnative.textview;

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

public class RCTPkTextViewPackage implements ReactPackage {
    /**
     * The style resource used when the no-argument constructor is chosen.
     */
    public static final int DEFAULT_EXPLAINING_PERMISSION_DIALIOG_THEME = R.style.DefaultExplainingPermissionsTheme;

    private final @StyleRes
    int dialogThemeId;

    public RCTPkTextViewPackage() {
        this.dialogThemeId = DEFAULT_EXPLAINING_PERMISSION_DIALIOG_THEME;
    }

    /**
     * Stores the caller's style resource id in place of the default.
     */
    public RCTPkTextViewPackage(@StyleRes int dialogThemeId) {
        this.dialogThemeId = dialogThemeId;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
        );
    }

    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(
                new RCTPkTextViewManager()
        );
    }
}
