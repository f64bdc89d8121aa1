package org.quanoria.reactnative.qiniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.jc.pktiger.MainActivity;
import com.jc.pktiger.host.ReactHost;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quanoria.reactnative.R;
import org.quanoria.reactnative.ReactViews;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Job 16: RCTVideoPlay takes its props, sizes the video's first frame into the view, connects,
 * plays and pauses, and its speed controls set the play speed.
 */
@RunWith(RobolectricTestRunner.class)
public class RCTVideoPlayTest {
    private static final String URL = "https://video.example/clip.mp4";

    /** The framework player the view is prepared with; keeps the play speed it is given. */
    static class Player extends MediaPlayer {
        PlaybackParams params = new PlaybackParams();

        @Override
        public PlaybackParams getPlaybackParams() {
            return params;
        }

        @Override
        public void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    @Test
    public void firstFrameSizedThenPlaysAtChosenSpeeds() throws Exception {
        ReactHost host = new ReactHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RCTVideoPlayViewManager manager = host.viewManager(RCTVideoPlayViewManager.class);
        RCTVideoPlayView view = manager.createViewInstance(new ThemedReactContext(host.context, activity));
        view.setId(5);
        Bitmap frame = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<>(), 1, frame);
        manager.setRNViewSize(view, JavaOnlyMap.of("RNViewWidth", 360.0, "RNViewHeight", 150.0));
        manager.setMediaController(view, 1);
        manager.setStartPlay(view, 0);
        manager.setMedia(view, JavaOnlyMap.of("thumbURL", "", "videoURL", URL, "name", "clip", "firstMedia", 1));
        VideoView video = view.findViewById(R.id.PLVideoView);
        ShadowVideoView player = shadowOf(video);
        assertNull("firstMedia 1 waits for the view to show", player.getVideoPath());

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        assertEquals(URL, player.getVideoPath());
        ImageView firstFrame = view.findViewById(R.id.iv_first_frame);
        assertEquals(1920, ((BitmapDrawable) firstFrame.getDrawable()).getBitmap().getWidth());
        ViewGroup.LayoutParams size = view.findViewById(R.id.ll).getLayoutParams();
        assertEquals("1920x1080 fitted into 360x150", 267, size.width);
        assertEquals(150, size.height);
        View play = view.findViewById(R.id.ib_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(video.isPlaying());

        Player mediaPlayer = new Player();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        ReadableMap status = ReactViews.events(host, view, "onPlayerStatusChanged").get(0);
        assertEquals(0, status.getInt("state"));
        assertFalse(status.getBoolean("isloading"));

        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(1f, mediaPlayer.params.getSpeed(), 0);
        click(view, "2x");
        assertEquals(2f, mediaPlayer.params.getSpeed(), 0);
        click(view, "0.5x");
        assertEquals(0.5f, mediaPlayer.params.getSpeed(), 0);
        click(view, "1x");
        assertEquals(1f, mediaPlayer.params.getSpeed(), 0);

        manager.stopPlayer(view, 0);
        assertEquals("only 1 stops", ShadowVideoView.START, player.getCurrentVideoState());
        manager.stopPlayer(view, 1);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp-mdpi")
    public void firstMediaZeroLoadsAtOnceWithinTheScreen() throws Exception {
        ReactHost host = new ReactHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RCTVideoPlayViewManager manager = host.viewManager(RCTVideoPlayViewManager.class);
        RCTVideoPlayView view = manager.createViewInstance(new ThemedReactContext(host.context, activity));
        ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<>(), 1,
                Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888));
        manager.setStartPlay(view, 1);
        manager.setMedia(view, JavaOnlyMap.of("thumbURL", "", "videoURL", URL, "name", "clip", "firstMedia", 0));
        ShadowVideoView player = shadowOf((VideoView) view.findViewById(R.id.PLVideoView));
        assertEquals(URL, player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, view.findViewById(R.id.iv_first_frame).getVisibility());
        ViewGroup.LayoutParams size = view.findViewById(R.id.ll).getLayoutParams();
        assertEquals("fitted into the 320 px wide screen", 320, size.width);
        assertEquals(180, size.height);

        manager.setMediaController(view, 0);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        ArrayList<View> speeds = new ArrayList<>();
        view.findViewsWithText(speeds, "2x", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("mediaController 0 shows no speed controls", speeds.isEmpty());
    }

    /** Clicks the media controller's speed control with that label. */
    private static void click(View view, String label) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }
}
