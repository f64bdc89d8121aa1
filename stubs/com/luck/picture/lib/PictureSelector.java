// Stand-in for PictureSelector 2.x's PictureSelector: opens the system's document picker instead of
// the library's own gallery, and turns the picker's answer into LocalMedia items with file paths
// (a provider's content that has no path is first copied into the app's cache).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the picker. The application context is kept from create() so that
 * obtainMultipleResult, which has no context of its own, can resolve content URIs.
 */
public class PictureSelector {
    private static final String TAG = "PictureSelector";
    private static Context sContext;
    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
        sContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * @param mimeType PictureMimeType.ofImage() or ofVideo()
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity, mimeType);
    }

    /**
     * The picked items of a picker result: every ClipData item when several were picked, else the
     * data URI. Empty when the intent carries neither.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                result.add(new LocalMedia(getPath(clip.getItemAt(i).getUri())));
            }
        } else if (data.getData() != null) {
            result.add(new LocalMedia(getPath(data.getData())));
        }
        return result;
    }

    /**
     * A content URI is resolved through its MediaStore DATA column; one whose provider gives no
     * path is copied into the app's cache, since the library's own gallery always hands back
     * readable files. A file URI, or a content URI that cannot be read, yields the URI's own path.
     */
    private static String getPath(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && sContext != null) {
            String path = query(uri, MediaStore.MediaColumns.DATA);
            if (path != null) {
                return path;
            }
            String name = query(uri, OpenableColumns.DISPLAY_NAME);
            File copy = new File(sContext.getCacheDir(), name != null ? name : uri.getLastPathSegment());
            try {
                copy(sContext.getContentResolver().openInputStream(uri), copy);
                return copy.getAbsolutePath();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "cannot copy " + uri, e);
            }
        }
        return uri.getPath();
    }

    /** The column's value in the URI's first row, or null where the provider has none. */
    private static String query(Uri uri, String column) {
        try {
            Cursor cursor = sContext.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(column);
                    if (index >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(index);
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (RuntimeException e) {
            // the provider refuses the query
        }
        return null;
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }
}
