// Stand-in for PictureSelector 2.x's LocalMedia: one picked file. The system picker neither crops
// nor compresses, so an item is never cut or compressed and has only its path.
package com.luck.picture.lib.entity;

/**
 * A picked image or video, by file path.
 */
public class LocalMedia {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }
}
