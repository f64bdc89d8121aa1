package org.quanoria.reactnative.qiniu.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;

/**
 * Settings and files of one image request. Immutable: every change returns a new ImageConfig.
 */
public class ImageConfig {
    public final @Nullable File original;
    public final @Nullable File resized;
    public final int maxWidth;
    public final int maxHeight;
    public final int quality;
    public final int rotation;
    public final boolean saveToCameraRoll;

    public ImageConfig(@Nullable File original, @Nullable File resized, int maxWidth, int maxHeight,
                       int quality, int rotation, boolean saveToCameraRoll) {
        this.original = original;
        this.resized = resized;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.quality = quality;
        this.rotation = rotation;
        this.saveToCameraRoll = saveToCameraRoll;
    }

    public @NonNull ImageConfig withOriginalFile(@Nullable File original) {
        return new ImageConfig(original, resized, maxWidth, maxHeight, quality, rotation, saveToCameraRoll);
    }

    /**
     * Reads storageOptions.cameraRoll, false when absent, so it does not carry over from an
     * earlier request; the files and the other settings are kept.
     */
    public @NonNull ImageConfig updateFromOptions(@NonNull ReadableMap options) {
        boolean saveToCameraRoll = false;
        if (options.hasKey("storageOptions")) {
            ReadableMap storageOptions = options.getMap("storageOptions");
            saveToCameraRoll = storageOptions.hasKey("cameraRoll") && storageOptions.getBoolean("cameraRoll");
        }
        return new ImageConfig(original, resized, maxWidth, maxHeight, quality, rotation, saveToCameraRoll);
    }

    /**
     * The resized file when there is one, else the original.
     */
    public @Nullable File getActualFile() {
        return resized != null ? resized : original;
    }
}
