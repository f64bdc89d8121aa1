package com.jc.pktiger;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part of the app start under Robolectric, which creates this class in place of the
 * manifest's MainApplication: Android sets ApplicationInfo.nativeLibraryDir before onCreate,
 * Robolectric leaves it null and SoLoader.init then throws. It gives SoLoader that folder.
 * Robolectric also gives every test new app folders, while FileProvider keeps the folders of the
 * first test that used it in a static cache: that cache is emptied.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        File dir = new File("target/native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
