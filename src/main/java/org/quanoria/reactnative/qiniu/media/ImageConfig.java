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
     * Reads maxWidth, maxHeight, quality (0..1, kept as 0..100), rotation and
     * storageOptions.cameraRoll. An option that is absent takes its default (0, 0, 100, 0, false),
     * so nothing carries over from an earlier request; the files are kept.
     */
    public @NonNull ImageConfig updateFromOptions(@NonNull ReadableMap options) {
        int maxWidth = options.hasKey("maxWidth") ? options.getInt("maxWidth") : 0;
        int maxHeight = options.hasKey("maxHeight") ? options.getInt("maxHeight") : 0;
        int quality = options.hasKey("quality") ? (int) Math.round(options.getDouble("quality") * 100) : 100;
        int rotation = options.hasKey("rotation") ? options.getInt("rotation") : 0;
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
