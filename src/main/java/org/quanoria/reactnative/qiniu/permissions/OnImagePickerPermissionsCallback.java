/*
 * Declares a one-method interface through which an implementer is handed a non-null React Native
 * PermissionListener.
 */
package org.quanoria.reactnative.qiniu.permissions;

import android.support.annotation.NonNull;

import com.facebook.react.modules.core.PermissionListener;

public interface OnImagePickerPermissionsCallback {
    void setPermissionListener(@NonNull PermissionListener listener);
}
