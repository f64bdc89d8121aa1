// Stand-in for PLDroid short video's PLMediaFile: the duration and frame count of a media file,
// read from the file with the framework's MediaMetadataRetriever.
package com.qiniu.pili.droid.shortvideo;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

/**
 * Facts of a local media file, read once when it is opened. A file that cannot be read has
 * duration and frame count 0.
 */
public class PLMediaFile {
    private static final String TAG = "PLMediaFile";
    private long mDurationMs;
    private int mVideoFrameCount;

    public PLMediaFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mDurationMs = duration == null ? 0 : Long.parseLong(duration);
            String frames = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT) : null;
            String frameRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE) : null;
            if (frames != null) {
                mVideoFrameCount = Integer.parseInt(frames);
            } else if (frameRate != null) {
                // Estimated from the frame rate over the duration.
                mVideoFrameCount = (int) (Float.parseFloat(frameRate) * mDurationMs / 1000);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot read " + path, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.w(TAG, "release failed", e);
            }
        }
    }

    public long getDurationMs() {
        return mDurationMs;
    }

    /**
     * @param keyFrame whether to count key frames only; the retriever cannot tell key frames, so
     *                 every frame is counted either way
     */
    public int getVideoFrameCount(boolean keyFrame) {
        return mVideoFrameCount;
    }
}
