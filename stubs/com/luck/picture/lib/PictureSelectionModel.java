// Stand-in for PictureSelector 2.x's PictureSelectionModel: the picker options. The system picker
// honours the media type and single/multiple selection; the other options are ignored.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Built by PictureSelector.openGallery; every option returns the model, forResult starts the
 * system picker.
 */
public class PictureSelectionModel {
    private final Activity mActivity;
    private final int mMimeType;
    private int mMaxSelectNum = 1;
    private int mSelectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(Activity activity, int mimeType) {
        mActivity = activity;
        mMimeType = mimeType;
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

    /**
     * These options are ignored in this stub, which only returns the model, unlike
     * PictureSelector, which applies them to its own gallery, for example cropping or compressing
     * the picked files.
     */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) { return this; }
    public PictureSelectionModel minSelectNum(int minSelectNum) { return this; }
    public PictureSelectionModel imageSpanCount(int imageSpanCount) { return this; }
    public PictureSelectionModel openClickSound(boolean enable) { return this; }
    public PictureSelectionModel isCamera(boolean enable) { return this; }
    public PictureSelectionModel previewImage(boolean enable) { return this; }
    public PictureSelectionModel previewVideo(boolean enable) { return this; }
    public PictureSelectionModel enablePreviewAudio(boolean enable) { return this; }
    public PictureSelectionModel videoQuality(int videoQuality) { return this; }
    public PictureSelectionModel videoMaxSecond(int second) { return this; }
    public PictureSelectionModel videoMinSecond(int second) { return this; }
    public PictureSelectionModel recordVideoSecond(int second) { return this; }
    public PictureSelectionModel imageFormat(String suffix) { return this; }
    public PictureSelectionModel isZoomAnim(boolean enable) { return this; }
    public PictureSelectionModel sizeMultiplier(float multiplier) { return this; }
    public PictureSelectionModel enableCrop(boolean enable) { return this; }
    public PictureSelectionModel compress(boolean enable) { return this; }
    public PictureSelectionModel glideOverride(int width, int height) { return this; }
    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }
    public PictureSelectionModel hideBottomControls(boolean hide) { return this; }
    public PictureSelectionModel isGif(boolean enable) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean enable) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean enable) { return this; }
    public PictureSelectionModel showCropFrame(boolean show) { return this; }
    public PictureSelectionModel showCropGrid(boolean show) { return this; }
    public PictureSelectionModel cropCompressQuality(int quality) { return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }
    public PictureSelectionModel synOrAsy(boolean sync) { return this; }
    public PictureSelectionModel rotateEnabled(boolean enable) { return this; }
    public PictureSelectionModel scaleEnabled(boolean enable) { return this; }

    /**
     * Starts the system picker for images or videos; several may be picked when maxSelectNum is
     * above 1 in MULTIPLE mode. The answer comes to the activity's onActivityResult with
     * requestCode, to be read with PictureSelector.obtainMultipleResult.
     */
    public void forResult(int requestCode) {
        // The stub opens the system's ACTION_GET_CONTENT picker instead of the library's own
        // gallery activity, so only the media type and single or multiple selection carry over.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mMimeType == PictureMimeType.ofVideo() ? "video/*" : "image/*");
        if (mSelectionMode == PictureConfig.MULTIPLE && mMaxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        mActivity.startActivityForResult(intent, requestCode);
    }
}
