package org.quanoria.reactnative.qiniu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * Turns files into shareable URIs and URIs back into file paths.
 */
public class RealPathUtil {

    /**
     * From API 24 a file: URI may not leave the app, so the manifest's FileProvider
     * ("<package>.provider") hands out a content: URI instead.
     */
    public static @Nullable Uri compatUriFromFile(@NonNull Context context, @NonNull File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a file: or content: URI, or null when none can be found.
     */
    public static @Nullable String getRealPathFromURI(@NonNull Context context, @NonNull Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        List<String> segments = uri.getPathSegments();
        if ((context.getPackageName() + ".provider").equals(uri.getAuthority()) && segments.size() > 1) {
            // Our own FileProvider: the first segment names a root of res/xml/provider_paths.xml.
            File root = "files".equals(segments.get(0)) ? context.getFilesDir()
                    : "cache".equals(segments.get(0)) ? context.getCacheDir()
                    : Environment.getExternalStorageDirectory();
            return new File(root, uri.getPath().substring(segments.get(0).length() + 2)).getAbsolutePath();
        }
        String selection = null;
        String[] selectionArgs = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                uri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.MediaColumns._ID + "=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // Providers without a DATA column have no file path; the caller copies the content.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
