// Stand-in for PictureSelector 2.x's PictureSelectionModel: the picker options. The system picker
// honours the media type and single/multiple selection; the other options are kept and ignored.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built by PictureSelector.openGallery; every option returns the model, forResult starts the
 * system picker.
 */
public class PictureSelectionModel {
    private final Activity mActivity;
    private final int mMimeType;
    private int mMaxSelectNum = 1;
    private int mSelectionMode = PictureConfig.MULTIPLE;
    /** Options the system picker cannot honour, by name. */
    private final Map<String, Object> mIgnored = new HashMap<>();

    PictureSelectionModel(Activity activity, int mimeType) {
        mActivity = activity;
        mMimeType = mimeType;
    }

    private PictureSelectionModel keep(String name, Object value) {
        mIgnored.put(name, value);
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * @param selectionMode PictureConfig.SINGLE or PictureConfig.MULTIPLE
     */
    public PictureSelectionModel selectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) { return keep("selectionMedia", selectionMedia); }
    public PictureSelectionModel minSelectNum(int minSelectNum) { return keep("minSelectNum", minSelectNum); }
    public PictureSelectionModel imageSpanCount(int imageSpanCount) { return keep("imageSpanCount", imageSpanCount); }
    public PictureSelectionModel openClickSound(boolean enable) { return keep("openClickSound", enable); }
    public PictureSelectionModel isCamera(boolean enable) { return keep("isCamera", enable); }
    public PictureSelectionModel previewImage(boolean enable) { return keep("previewImage", enable); }
    public PictureSelectionModel previewVideo(boolean enable) { return keep("previewVideo", enable); }
    public PictureSelectionModel enablePreviewAudio(boolean enable) { return keep("enablePreviewAudio", enable); }
    public PictureSelectionModel videoQuality(int videoQuality) { return keep("videoQuality", videoQuality); }
    public PictureSelectionModel videoMaxSecond(int second) { return keep("videoMaxSecond", second); }
    public PictureSelectionModel videoMinSecond(int second) { return keep("videoMinSecond", second); }
    public PictureSelectionModel recordVideoSecond(int second) { return keep("recordVideoSecond", second); }
    public PictureSelectionModel imageFormat(String suffix) { return keep("imageFormat", suffix); }
    public PictureSelectionModel isZoomAnim(boolean enable) { return keep("isZoomAnim", enable); }
    public PictureSelectionModel sizeMultiplier(float multiplier) { return keep("sizeMultiplier", multiplier); }
    public PictureSelectionModel enableCrop(boolean enable) { return keep("enableCrop", enable); }
    public PictureSelectionModel compress(boolean enable) { return keep("compress", enable); }
    public PictureSelectionModel glideOverride(int width, int height) { return keep("glideOverride", new int[]{width, height}); }
    public PictureSelectionModel withAspectRatio(int x, int y) { return keep("withAspectRatio", new int[]{x, y}); }
    public PictureSelectionModel hideBottomControls(boolean hide) { return keep("hideBottomControls", hide); }
    public PictureSelectionModel isGif(boolean enable) { return keep("isGif", enable); }
    public PictureSelectionModel freeStyleCropEnabled(boolean enable) { return keep("freeStyleCropEnabled", enable); }
    public PictureSelectionModel circleDimmedLayer(boolean enable) { return keep("circleDimmedLayer", enable); }
    public PictureSelectionModel showCropFrame(boolean show) { return keep("showCropFrame", show); }
    public PictureSelectionModel showCropGrid(boolean show) { return keep("showCropGrid", show); }
    public PictureSelectionModel cropCompressQuality(int quality) { return keep("cropCompressQuality", quality); }
    public PictureSelectionModel minimumCompressSize(int kb) { return keep("minimumCompressSize", kb); }
    public PictureSelectionModel synOrAsy(boolean sync) { return keep("synOrAsy", sync); }
    public PictureSelectionModel rotateEnabled(boolean enable) { return keep("rotateEnabled", enable); }
    public PictureSelectionModel scaleEnabled(boolean enable) { return keep("scaleEnabled", enable); }

    /**
     * Starts the system picker for images or videos; several may be picked when maxSelectNum is
     * above 1 in MULTIPLE mode. The answer comes to the activity's onActivityResult with
     * requestCode, to be read with PictureSelector.obtainMultipleResult.
     */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mMimeType == PictureMimeType.ofVideo() ? "video/*" : "image/*");
        if (mSelectionMode == PictureConfig.MULTIPLE && mMaxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
