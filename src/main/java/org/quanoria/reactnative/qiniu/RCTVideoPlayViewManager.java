/*
 * Registers RCTVideoPlayView with React Native as RCTVideoPlay and maps JS props onto the view's
 * setters. The media prop both stores the URLs and, when firstMedia is 0, loads the video right
 * away through setVideoPath; otherwise loading waits for onAttachedToWindow, which reads the
 * stored URL.
 */
package org.quanoria.reactnative.qiniu;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTVideoPlayViewManager  extends SimpleViewManager<RCTVideoPlayView>  {

    /**
     * Holds the last created view; props are always applied to the view instance passed in.
     */
    private RCTVideoPlayView videoPlayView;

    @Override
    public String getName() {
        return "RCTVideoPlay";
    }

    @Override
    public RCTVideoPlayView createViewInstance(ThemedReactContext reactContext) {

        videoPlayView = new RCTVideoPlayView(reactContext);

        return videoPlayView;
    }

    @ReactProp(name = "screenRatio")
    public void setScreenRatio(RCTVideoPlayView videoPlayView, int screenRatio) {
        videoPlayView.setScreenRatio(screenRatio);
    }

    @ReactProp(name = "media")
    public void setMedia(RCTVideoPlayView videoPlayView, ReadableMap media) {

        String thumbURL = media.getString("thumbURL");
        String videoURL = media.getString("videoURL");
        String name = media.getString("name");
        // firstMedia only picks whether to load now; it is not stored as the start flag, which
        // comes from the separate startPlay prop.
        int startPlay = media.getInt("firstMedia");

        videoPlayView.setThumbURL(thumbURL);
        videoPlayView.setVideoURL(videoURL);
        videoPlayView.setName(name);

        if(startPlay == 0)
        videoPlayView.setVideoPath();
    }

    @ReactProp(name = "stopPlayer")
    public void stopPlayer(RCTVideoPlayView videoPlayView, int stopPlayer) {
        // Only 1 pauses; any other value, 0 included, does nothing.
        if(stopPlayer == 1)
        videoPlayView.stopPlayer();
    }

    @ReactProp(name = "startPlay")
    public void setStartPlay(RCTVideoPlayView videoPlayView, int startPlay) {
        videoPlayView.setStartPlay(startPlay);
    }

    @ReactProp(name = "mediaController")
    public void setMediaController(RCTVideoPlayView videoPlayView, int mediaController) {
        videoPlayView.setMediaController(mediaController);
    }

    @ReactProp(name = "RNViewSize")
    public void setRNViewSize(RCTVideoPlayView videoPlayView, ReadableMap RNViewSize) {
        double RNViewWidth = RNViewSize.getDouble("RNViewWidth");
        double RNViewHeight = RNViewSize.getDouble("RNViewHeight");

        // The cast truncates toward zero, e.g. 375.6 becomes 375.
        videoPlayView.setViewWidth((int)RNViewWidth);
        videoPlayView.setViewHeight((int)RNViewHeight);
    }
}
