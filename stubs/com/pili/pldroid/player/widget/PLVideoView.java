// Stand-in for PLDroidPlayer's PLVideoView: a plain player on the framework's VideoView, whose
// prepared, info, error and completion events are handed to the PL listeners.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;

import org.quanoria.reactnative.qiniu.widget.MediaController;

/**
 * The AV options and the display aspect ratio are ignored: the framework player has no such
 * options and always fits the video keeping its aspect ratio. Looping and play speed are applied to
 * the framework's MediaPlayer once it is prepared (play speed on API 23+).
 */
public class PLVideoView extends VideoView {
    private boolean mLooping;
    private float mPlaySpeed = 1f;
    private MediaPlayer mMediaPlayer;
    private PLOnInfoListener mOnInfoListener;
    private PLOnErrorListener mOnErrorListener;
    private PLOnCompletionListener mOnCompletionListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                mp.setLooping(mLooping);
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_CONNECTED, 0);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(what, extra);
                    }
                    return true;
                }
            });
        }
        // Always handled here: the framework's own error dialog would need an activity window.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(extra != 0 ? extra : what);
                }
                return true;
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                }
            }
        });
    }

    public void setAVOptions(AVOptions options) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    /**
     * @param speed (numerator << 16) | denominator, e.g. 0x20001 for 2/1
     */
    public void setPlaySpeed(int speed) {
        mPlaySpeed = (float) (speed >> 16) / (speed & 0xFFFF);
        applyPlaySpeed();
    }

    /**
     * Only while playing: on a paused player, setting the speed would start playback.
     */
    private void applyPlaySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mMediaPlayer != null && isPlaying()) {
            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(mPlaySpeed));
        }
    }

    /**
     * Shows the project's controller over its anchor; the caller gives it this view and its anchor
     * itself.
     */
    public void setMediaController(MediaController controller) {
        controller.show();
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * A null path (no media given yet) opens nothing.
     */
    @Override
    public void setVideoPath(String path) {
        if (path == null) {
            return;
        }
        mMediaPlayer = null;
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        super.start();
        applyPlaySpeed();
    }

    @Override
    public void stopPlayback() {
        mMediaPlayer = null;
        super.stopPlayback();
    }
}
