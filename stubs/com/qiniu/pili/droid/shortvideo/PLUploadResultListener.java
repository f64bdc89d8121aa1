// Stand-in for PLDroid short video's PLUploadResultListener: the result of a PLShortVideoUploader
// upload.
package com.qiniu.pili.droid.shortvideo;

import org.json.JSONObject;

public interface PLUploadResultListener {
    /**
     * @param response the upload server's answer
     */
    void onUploadVideoSuccess(JSONObject response);

    /**
     * @param statusCode Qiniu's status code (negative for errors before or outside HTTP, such as
     *                   an invalid token or a cancelled upload)
     */
    void onUploadVideoFailed(int statusCode, String error);
}
