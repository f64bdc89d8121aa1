package org.quanoria.reactnative.qiniu.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * File helpers of the video edit view.
 */
public class FileUtils {

    /**
     * The file path behind a content: or file: URI; the same lookup as RealPathUtil's.
     */
    public static @Nullable String getFilePathByUri(Context context, Uri uri) {
        return RealPathUtil.getRealPathFromURI(context, uri);
    }
}
