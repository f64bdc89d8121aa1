// Stand-in for PictureSelector 2.x's PictureSelector: opens the system's document picker instead of
// the library's own gallery, and turns the picker's answer into LocalMedia items with file paths.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the picker. The application context is kept from create() so that
 * obtainMultipleResult, which has no context of its own, can resolve content URIs.
 */
public class PictureSelector {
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
     * A content URI is resolved through its MediaStore DATA column; a file URI, or a content URI
     * whose provider gives no path, yields the URI's own path.
     */
    private static String getPath(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && sContext != null) {
            try {
                Cursor cursor = sContext.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst() && cursor.getString(0) != null) {
                            return cursor.getString(0);
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (RuntimeException e) {
                // the provider has no DATA column or refuses the query
            }
        }
        return uri.getPath();
    }
}
