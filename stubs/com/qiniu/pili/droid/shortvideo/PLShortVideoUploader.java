// Stand-in for PLDroid short video's PLShortVideoUploader: hands the upload to the real Qiniu
// UploadManager (zone 2, as the project's own uploads use) and reports progress and result.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads a file with the setting's params; cancelUpload cancels the upload last started, which
 * then ends in onUploadVideoFailed with Qiniu's cancelled status.
 */
public class PLShortVideoUploader {
    private final PLUploadSetting mSetting;
    private final UploadManager mUploadManager;
    private PLUploadProgressListener mProgressListener;
    private PLUploadResultListener mResultListener;
    private AtomicBoolean mCancelled = new AtomicBoolean();

    public PLShortVideoUploader(Context context, PLUploadSetting setting) {
        mSetting = setting;
        mUploadManager = new UploadManager(new Configuration.Builder().zone(FixedZone.zone2).build());
    }

    public void setUploadProgressListener(PLUploadProgressListener listener) {
        mProgressListener = listener;
    }

    public void setUploadResultListener(PLUploadResultListener listener) {
        mResultListener = listener;
    }

    /**
     * @param filePath the local file
     * @param key      the object key in the bucket
     * @param token    the Qiniu upload token
     */
    public void startUpload(String filePath, String key, String token) {
        final AtomicBoolean cancelled = new AtomicBoolean();
        mCancelled = cancelled;
        UploadOptions options = new UploadOptions(mSetting.getParams(), null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        if (mProgressListener != null) {
                            mProgressListener.onUploadProgress(key, percent);
                        }
                    }
                },
                new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        return cancelled.get();
                    }
                });
        mUploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (mResultListener == null) {
                    return;
                }
                if (info.isOK()) {
                    mResultListener.onUploadVideoSuccess(response);
                } else {
                    mResultListener.onUploadVideoFailed(info.statusCode, info.error);
                }
            }
        }, options);
    }

    public void cancelUpload() {
        mCancelled.set(true);
    }
}
