// Stand-in for PLDroid short video's PLUploadProgressListener: upload progress from
// PLShortVideoUploader.
package com.qiniu.pili.droid.shortvideo;

public interface PLUploadProgressListener {
    /**
     * @param percentage from 0 to 1
     */
    void onUploadProgress(String fileName, double percentage);
}
