package org.quanoria.reactnative.qiniu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The framework's VideoView under the name the pl_video_edit_trim layout inflates.
 */
public class DiyVideoView extends VideoView {

    public DiyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
