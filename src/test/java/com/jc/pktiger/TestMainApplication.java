package com.jc.pktiger;

import java.io.File;

/**
 * The host's part of the app start under Robolectric, which creates this class in place of the
 * manifest's MainApplication: Android sets ApplicationInfo.nativeLibraryDir before onCreate,
 * Robolectric leaves it null and SoLoader.init then throws. It gives SoLoader that folder.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        File dir = new File("target/native-libs");
        dir.mkdirs();
        getApplicationInfo().nativeLibraryDir = dir.getAbsolutePath();
        super.onCreate();
    }
}
