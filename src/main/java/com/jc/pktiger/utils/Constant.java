package com.jc.pktiger.utils;

import android.os.Environment;

import java.io.File;

public class Constant {
    /**
     * Folders on external storage, each ending in a separator so a file name can follow.
     */
    public static class PATH {
        private static final String FOLDER_ROOT = Environment.getExternalStorageDirectory()
                + File.separator + "PKTiger" + File.separator;
        public static final String FOLDER_LOG = FOLDER_ROOT + "log" + File.separator;
        public static final String FOLDER_CRASH = FOLDER_ROOT + "crash" + File.separator;
    }
}
