package org.quanoria.reactnative.qiniu.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoView;

/**
 * Controls laid over the player: three speed controls (0.5x, 1x, 2x) at the bottom right that call
 * the OnClickSpeedAdjustListener, and mPauseListener, which play buttons use to toggle play and
 * pause.
 */
public class MediaController extends FrameLayout {

    public interface OnClickSpeedAdjustListener {
        void onClickNormal();

        void onClickFaster();

        void onClickSlower();
    }

    private final TextView mSlower;
    private final TextView mNormal;
    private final TextView mFaster;
    private PLVideoView mPlayer;
    private View mAnchor;
    private OnClickSpeedAdjustListener mOnClickSpeedAdjustListener;

    /**
     * This controller has neither fast-forward buttons nor a progress bar, so useFastForward and
     * disableProgressBar change nothing.
     */
    public MediaController(Context context, boolean useFastForward, boolean disableProgressBar) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        mSlower = addSpeedControl(bar, "0.5x");
        mNormal = addSpeedControl(bar, "1x");
        mFaster = addSpeedControl(bar, "2x");
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    private TextView addSpeedControl(LinearLayout bar, String text) {
        TextView control = new TextView(getContext());
        control.setText(text);
        control.setTextColor(Color.WHITE);
        control.setBackgroundColor(0x80000000);
        control.setPadding(16, 8, 16, 8);
        control.setOnClickListener(mSpeedListener);
        bar.addView(control);
        return control;
    }

    private final View.OnClickListener mSpeedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickSpeedAdjustListener == null) {
                return;
            }
            if (v == mSlower) {
                mOnClickSpeedAdjustListener.onClickSlower();
            } else if (v == mFaster) {
                mOnClickSpeedAdjustListener.onClickFaster();
            } else {
                mOnClickSpeedAdjustListener.onClickNormal();
            }
        }
    };

    /**
     * Plays a paused player and pauses a playing one.
     */
    public final View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPlayer == null) {
                return;
            }
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
        }
    };

    public void setOnClickSpeedAdjustListener(OnClickSpeedAdjustListener listener) {
        mOnClickSpeedAdjustListener = listener;
    }

    /**
     * Keeps the view that show() lays the controls over.
     */
    public void setAnchorView(View view) {
        mAnchor = view;
    }

    /**
     * Lays the controls over the anchor once: they join the anchor's parent, covering it. The
     * player calls this when it is given the controller.
     */
    public void show() {
        if (getParent() == null && mAnchor != null && mAnchor.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAnchor.getParent()).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setMediaPlayer(PLVideoView player) {
        mPlayer = player;
    }
}
