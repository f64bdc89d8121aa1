/*
 * Native video player view for React Native built on the pldroid PLVideoView, with a thumbnail
 * image and a play button over it. Props arrive through package-private setters, and the URL,
 * start flag and size bounds they store are read when the view attaches to the window or
 * setVideoPath is called. Each of those loads the URL into the player, grabs the first frame on a
 * shared background executor, then on the main thread shows it and resizes the player container to
 * fit within a bound. Player callbacks toggle the thumbnail and play button and report status to
 * JS as topChange events.
 */
package org.quanoria.reactnative.qiniu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.widget.PLVideoView;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.quanoria.reactnative.R;
import org.quanoria.reactnative.qiniu.widget.MediaController;

public class RCTVideoPlayView extends FrameLayout {

    public ThemedReactContext mContext;

    private int mScreenRatio = 0;
    private String mThumbURL = null;
    private String mVideoURL = null;

    private String mName = "未命名";
    private int mStartPlay = 0;

    /**
     * Bounds from the RNViewSize prop used when fitting the frame on attach; 0 until set.
     */
    private int mViewWidth = 0;
    private int mViewHeight = 0;



    /**
     * Display size in pixels, captured once in the constructor; setVideoPath fits the frame within
     * these instead of the RN bounds.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;

    private LayoutInflater inflater;
    View view;
    PLVideoView mVideoView;
    ImageButton ibPlay;
    ImageView ivFirstFrame;
    MediaController mMediaController;
    RelativeLayout relativeLayout;
    /**
     * 1 (the default) attaches mMediaController to the player on attach; any other value leaves
     * the player without it.
     */
    private int isMediaController = 1;
    // First frames are fetched one at a time, in the order asked for, off the UI thread.
    private static final Executor FRAME_FETCHER = Executors.newSingleThreadExecutor();

    public RCTVideoPlayView(ThemedReactContext context) {
        this(context, null);
    }

    public RCTVideoPlayView(ThemedReactContext context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RCTVideoPlayView(ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        mScreenHeight = displayMetrics.heightPixels;

        this.init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // The inflated layout is added as the sole child at the end of init, and onLayout sizes
        // only this view.
        view = View.inflate(mContext , R.layout.pl_video_view,null);
        mVideoView = view.findViewById(R.id.PLVideoView);
        relativeLayout = view.findViewById(R.id.ll);
        ivFirstFrame = view.findViewById(R.id.iv_first_frame);
        ibPlay = view.findViewById(R.id.ib_play);

        AVOptions options = new AVOptions();
        options.setInteger("mediacodec", 0);
        options.setInteger("open-retry-times", 2);
        options.setInteger("log-level", 2);
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("cache-buffer-duration", 500);
        options.setInteger("max-cache-buffer-duration", 4000);
        options.setInteger("accurate-seek", 1);
        mVideoView.setAVOptions(options);
        mVideoView.setLooping(false);
        mVideoView.setZOrderMediaOverlay(true);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);

        mVideoView.setDisplayAspectRatio(0);

        mMediaController = new MediaController(mContext, false, false);
        mMediaController.setOnClickSpeedAdjustListener(mOnClickSpeedAdjustListener);
        mMediaController.setAnchorView(mVideoView);

        // The play button reuses the controller's mPauseListener, so mMediaController must exist
        // before this line.
        if (ibPlay != null) {
            ibPlay.requestFocus();
            ibPlay.setOnClickListener(mMediaController.mPauseListener);
        }
        mMediaController.setMediaPlayer(mVideoView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.setLayoutParams(layoutParams);

        this.addView(view);

    }


    void setScreenRatio(int mScreenRatio) {
        this.mScreenRatio = mScreenRatio;
    }

    void setThumbURL(String thumbURL) {
        this.mThumbURL = thumbURL;
    }

    void setVideoURL(String videoURL) {
        this.mVideoURL = videoURL;
    }

    void setName(String name) {
        this.mName = name;
    }

    void setStartPlay(int startPlay) {
        this.mStartPlay = startPlay;
    }

    void setViewWidth(int mViewWidth) {
        this.mViewWidth = mViewWidth;
    }

    void setViewHeight(int mViewHeight) {
        this.mViewHeight = mViewHeight;
    }

    void setMediaController(int isMediaController) {
        this.isMediaController = isMediaController;
    }

    @SuppressLint("WrongCall")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
// RNView 加载执行
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != view) {
                continue;
            }
            if (child.getVisibility() == GONE) {
                continue;
            }

            child.layout(0, 0, right - left, bottom - top);
        }

    }

    private PLOnInfoListener mOnInfoListener = new PLOnInfoListener() {
        // Only rendering start and connection are handled; other info codes are ignored.
        @Override
        public void onInfo(int what, int extra) {
            switch (what) {
                case PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START:
                    // 视频显示第一帧，便加 imageView章防止首页黑屏，接受到此事件隐藏掉这个imageView
                    ivFirstFrame.setVisibility(GONE);
                    ibPlay.setVisibility(GONE);
                    break;
                case PLOnInfoListener. MEDIA_INFO_CONNECTED:
                    WritableMap ev = Arguments.createMap();
                    ev.putInt("state", 0);
                    ev.putBoolean("isloading", false);
                    sendEvent("onPlayerStatusChanged", ev);
                    break;
                default:
                    break;
            }
        }
    };

    private PLOnErrorListener mOnErrorListener = new PLOnErrorListener() {
        @Override
        public boolean onError(int errorCode) {
            boolean isNeedDo = true;
            switch (errorCode) {
                case PLOnErrorListener.ERROR_CODE_IO_ERROR:
                    // SDK 会自动重试
                    isNeedDo = false;
                    break;
                default:
                    break;
            }
            return isNeedDo;
        }
    };

    private PLOnCompletionListener mOnCompletionListener = new PLOnCompletionListener() {
        @Override
        public void onCompletion() {
            //显示了最后一帧，可以做播放完成后的逻辑
            ivFirstFrame.setVisibility(VISIBLE);
            // Looping is off in init, so this runs at each end of playback and brings back the
            // cover image and play button.
            ibPlay.setVisibility(VISIBLE);
        }
    };

    // play speed is encoded as (numerator << 16) | denominator
    private MediaController.OnClickSpeedAdjustListener mOnClickSpeedAdjustListener = new MediaController.OnClickSpeedAdjustListener() {
        @Override
        public void onClickNormal() {
            // 0X10001 is 1/1, normal speed.
            mVideoView.setPlaySpeed(0X10001);
        }

        @Override
        public void onClickFaster() {
            // 0X20001 is 2/1, double speed.
            mVideoView.setPlaySpeed(0X20001);
        }

        @Override
        public void onClickSlower() {
            // 0X10002 is 1/2, half speed.
            mVideoView.setPlaySpeed(0X10002);
        }
    };


    /**
     * Pulls one frame from mVideoURL with MediaMetadataRetriever; returns null when no URL is set
     * or when loading or extracting fails, as those exceptions are swallowed. Runs on
     * FRAME_FETCHER since opening a network URL blocks.
     */
    private Bitmap takePicture(long time) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap b = null;
        String path = null;

        if (mVideoURL != null) {
            path = mVideoURL;
        }

        if (path != null) {
            try {
                // The headers overload of setDataSource accepts network URLs as well as local
                // paths; the map is empty, so no extra headers are sent.
                retriever.setDataSource(path, new HashMap<String, String>());
                // time is in microseconds, so takePicture(1) asks for the frame nearest the very
                // start of the video.
                b = retriever.getFrameAtTime(time);
            } catch (Exception e) {
            }
            // release() declares IOException from API 29.
            try {
                // Reached after both success and failure of the first try block, so the retriever
                // is released either way.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return b;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(isMediaController == 1)
        {
            mVideoView.setMediaController(mMediaController);
        }

        mVideoView.setVideoPath(mVideoURL);

        // The frame is fetched off the UI thread, since a network URL can answer slowly; back on
        // it, the frame sets the thumbnail and sizes the player container to fit the RN view size.
        FRAME_FETCHER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = takePicture(1);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(b!=null) {
                            ivFirstFrame.setImageBitmap(b);
                            // 获取图片的宽和高
                            int width = b.getWidth();
                            int height = b.getHeight();
                            // Fit within mViewWidth first, keeping the aspect ratio: a 1920x1080
                            // frame with mViewWidth 375 gives h = 56.25, hfd = 210.9375, so
                            // 375x210. While RNViewSize is unset both bounds are 0 and any frame
                            // becomes 0x0.
                            if(width > mViewWidth)
                            {
                                // 比例 100%
                                float h = (float) height / (float) width * 100;
                                // 150%
                                float hfd = h * (float) (mViewWidth) / 100;
                                height = (int) hfd;
                                width = mViewWidth;
                            }
                            // Then fit within mViewHeight using the possibly reduced width:
                            // 375x210 with mViewHeight 200 gives w = 178.57, hfd = 357.14, so
                            // 357x200. Each int cast truncates.
                            if(height > mViewHeight)
                            {
                                // 比例 100%
                                float w = (float) width / (float) height * 100;
                                // 150%
                                float hfd = w * (float) (mViewHeight) / 100;
                                width = (int) hfd;
                                height = mViewHeight;
                            }

                            // The size goes to the inner container (R.id.ll) around the player,
                            // not to this frame.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height);
                            relativeLayout.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        });

        // Runs before the posted frame callback, which only sets the bitmap and size and leaves
        // visibility as decided here.
        if(mStartPlay == 1)
        {
            ibPlay.setVisibility(GONE);
            ivFirstFrame.setVisibility(GONE);
            mVideoView.start();
        } else
        {
            ibPlay.setVisibility(VISIBLE);
            ivFirstFrame.setVisibility(VISIBLE);
        }
    }

    /**
     * Same flow as onAttachedToWindow without attaching the controller, but fitting the frame
     * within the screen size; the manager calls it from setMedia when firstMedia is 0.
     */
    void setVideoPath() {
        mVideoView.setVideoPath(mVideoURL);

        FRAME_FETCHER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap b = takePicture(1);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(b!=null) {
                            ivFirstFrame.setImageBitmap(b);
                            // 获取图片的宽和高
                            int width = b.getWidth();
                            int height = b.getHeight();

                            // E.g. a 1080x2400 frame on a 1080x1920 screen keeps its width, then
                            // height 2400 > 1920 gives w = 45, hfd = 864, so 864x1920.
                            if(width > mScreenWidth)
                            {
                                // 比例 100%
                                float h = (float) height / (float) width * 100;
                                // 150%
                                float hfd = h * (float) (mScreenWidth) / 100;
                                height = (int) hfd;
                                width = mScreenWidth;
                            }
                            if(height > mScreenHeight)
                            {
                                // 比例 100%
                                float w = (float) width / (float) height * 100;
                                // 150%
                                float hfd = w * (float) (mScreenHeight) / 100;
                                width = (int) hfd;
                                height = mScreenHeight;
                            }

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width , height);
                            relativeLayout.setLayoutParams(layoutParams);
                        }
                    }
                });
            }
        });
        if(mStartPlay == 1)
        {
            ibPlay.setVisibility(GONE);
            ivFirstFrame.setVisibility(GONE);
            mVideoView.start();
        } else
        {
            ibPlay.setVisibility(VISIBLE);
            ivFirstFrame.setVisibility(VISIBLE);
        }
    }

    void stopPlayer() {
        // Pauses only while playing, so a stopPlayer prop on a paused or idle player does nothing
        // here.
        if(mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback is stopped when the view leaves the window, and the inflated layout, added only
        // in init, is removed with it.
        mVideoView.stopPlayback();
        this.removeAllViews();
    }

    /**
     * Same envelope as the edit manager's sendEvent: params and type in one map, emitted as
     * topChange on this view's id; unlike there, exceptions are not caught.
     */
    private void sendEvent(String type, @Nullable WritableMap params) {
        WritableMap event = Arguments.createMap();
        event.putMap("params", params);
        event.putString("type", type);
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                this.getId(),
                "topChange",
                event);
    }
}
