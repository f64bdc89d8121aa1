package org.quanoria.reactnative.qiniu.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.quanoria.reactnative.qiniu.ImageUploadManager;
import org.quanoria.reactnative.qiniu.media.ImageConfig;

/**
 * File and EXIF helpers of ImageUploadManager.
 */
public class MediaUtils {

    /**
     * A new empty "image-<uuid>.jpg" for the camera to write: in the public Pictures folder (under
     * storageOptions.path when given) when storageOptions ask for it and forceLocal is false, else
     * in the app's own external Pictures folder. Null when it cannot be made.
     */
    public static @Nullable File createNewFile(@NonNull Context context, @NonNull ReadableMap options, boolean forceLocal) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!forceLocal && options.hasKey("storageOptions")) {
            ReadableMap storageOptions = options.getMap("storageOptions");
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (storageOptions.hasKey("path")) {
                dir = new File(dir, storageOptions.getString("path"));
            }
        }
        if (dir == null) {
            return null;
        }
        File file = new File(dir, "image-" + UUID.randomUUID().toString() + ".jpg");
        try {
            dir.mkdirs();
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts the photo's rotation ("originalRotation", "isVertical") and, where the EXIF data has
     * them, "latitude", "longitude" and "timestamp" into the response.
     */
    public static @NonNull ReadExifResult readExifInterface(@NonNull ResponseHelper responseHelper, @NonNull ImageConfig imageConfig) {
        try {
            File file = imageConfig.getActualFile();
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int rotation;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            // A photo turned by 90 or 270 degrees is shown with width and height swapped.
            boolean turned = rotation == 90 || rotation == 270;
            responseHelper.putInt("originalRotation", rotation);
            responseHelper.putBoolean("isVertical", turned ? bounds.outWidth > bounds.outHeight : bounds.outHeight > bounds.outWidth);

            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                responseHelper.putDouble("latitude", latLong[0]);
                responseHelper.putDouble("longitude", latLong[1]);
            }
            String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            // EXIF writes "yyyy:MM:dd HH:mm:ss"; JS gets "yyyy-MM-ddTHH:mm:ss".
            Date date = dateTime == null ? null
                    : new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(dateTime, new ParsePosition(0));
            if (date != null) {
                responseHelper.putString("timestamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date));
            }
            return new ReadExifResult(rotation, null);
        } catch (Exception e) {
            return new ReadExifResult(0, e);
        }
    }

    /**
     * Deletes what was prepared for the request: the camera's file unless it is kept in the camera
     * roll, and a resized copy whenever there is one.
     */
    public static void removeUselessFiles(int requestCode, @NonNull ImageConfig imageConfig) {
        if (requestCode == ImageUploadManager.REQUEST_LAUNCH_IMAGE_CAPTURE && imageConfig.original != null
                && !imageConfig.saveToCameraRoll) {
            imageConfig.original.delete();
        }
        if (imageConfig.resized != null) {
            imageConfig.resized.delete();
        }
    }

    /**
     * Moves the captured photo into the public DCIM/Camera folder.
     */
    public static @NonNull RolloutPhotoResult rolloutPhotoFromCamera(@NonNull ImageConfig imageConfig) {
        File original = imageConfig.original;
        File cameraDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File moved = new File(cameraDir, original.getName());
        cameraDir.mkdirs();
        if (!original.renameTo(moved)) {
            return new RolloutPhotoResult(imageConfig, new IOException("cannot move " + original + " to " + moved));
        }
        return new RolloutPhotoResult(imageConfig.withOriginalFile(moved), null);
    }

    /**
     * Hands the file to the media scanner so the gallery shows it.
     */
    public static void fileScan(@NonNull Context context, @NonNull String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static class ReadExifResult {
        public final int currentRotation;
        public final @Nullable Throwable error;

        public ReadExifResult(int currentRotation, @Nullable Throwable error) {
            this.currentRotation = currentRotation;
            this.error = error;
        }
    }

    public static class RolloutPhotoResult {
        public final @NonNull ImageConfig imageConfig;
        public final @Nullable Throwable error;

        public RolloutPhotoResult(@NonNull ImageConfig imageConfig, @Nullable Throwable error) {
            this.imageConfig = imageConfig;
            this.error = error;
        }
    }
}
