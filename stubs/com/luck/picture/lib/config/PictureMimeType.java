// Stand-in for PictureSelector 2.x's PictureMimeType: the media types openGallery takes and the
// PNG suffix for imageFormat.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final String PNG = ".png";

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }
}
