// Stand-in for PLDroid short video's PLUploadSetting: the custom upload parameters that
// PLShortVideoUploader hands to Qiniu's UploadManager.
package com.qiniu.pili.droid.shortvideo;

import java.util.HashMap;
import java.util.Map;

public class PLUploadSetting {
    private Map<String, String> mParams = new HashMap<>();

    /**
     * @param params Qiniu custom variables; their keys start with "x:"
     */
    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
