package org.quanoria.reactnative.qiniu.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.facebook.react.bridge.ReadableMap;

import java.lang.ref.WeakReference;

import org.quanoria.reactnative.R;
import org.quanoria.reactnative.qiniu.ImageUploadManager;

/**
 * The dialog that explains why the camera and storage permissions are needed.
 */
public class PermissionUtils {

    /**
     * Built on the module's current activity in its dialog theme (DefaultExplainingPermissionsTheme
     * unless the package was given another); null when there is no activity. options.permissionDenied
     * may give title, text, reTryTitle and okTitle; the strings in quanoria_strings.xml are the
     * defaults. The retry button calls onReTry, the other one onCancel.
     */
    public static @Nullable AlertDialog explainingDialog(@NonNull ImageUploadManager module, @NonNull ReadableMap options,
                                                         @NonNull final OnExplainingPermissionCallback callback) {
        Activity activity = module.getActivity();
        if (activity == null) {
            return null;
        }
        ReadableMap permissionDenied = options.hasKey("permissionDenied") ? options.getMap("permissionDenied") : null;
        String title = text(permissionDenied, "title", activity.getString(R.string.permission_denied_title));
        String message = text(permissionDenied, "text", activity.getString(R.string.permission_denied_text));
        String reTryTitle = text(permissionDenied, "reTryTitle", activity.getString(R.string.permission_denied_retry));
        String okTitle = text(permissionDenied, "okTitle", activity.getString(R.string.permission_denied_ok));
        final WeakReference<ImageUploadManager> reference = new WeakReference<>(module);
        return new AlertDialog.Builder(activity, module.getDialogThemeId())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(okTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel(reference, dialog);
                    }
                })
                .setPositiveButton(reTryTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onReTry(reference, dialog);
                    }
                })
                .create();
    }

    private static String text(@Nullable ReadableMap map, String key, String defaultText) {
        return map != null && map.hasKey(key) ? map.getString(key) : defaultText;
    }

    public interface OnExplainingPermissionCallback {
        void onCancel(WeakReference<ImageUploadManager> module, DialogInterface dialog);

        void onReTry(WeakReference<ImageUploadManager> module, DialogInterface dialog);
    }
}
