/*
 * Checks RCTVideoPlayView through its manager: setRNViewSize, setMediaController, setStartPlay and
 * setMedia decide when the video path is set, how the first frame sizes the ll container, and
 * which controls appear. The first frame comes from MediaMetadataRetriever, whose frames the tests
 * register with ShadowMediaMetadataRetriever. The test calls the VideoView's prepared listener
 * with a Player, which keeps PlaybackParams so speed clicks can be read back from it. firstFrame
 * polls the main looper until the fetched bitmap is shown, and the RemoteFrame shadow records the
 * thread that sets the retriever's data source.
 */
package org.quanoria.reactnative.qiniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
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
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quanoria.reactnative.R;
import org.quanoria.reactnative.ReactViews;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/**
 * RCTVideoPlay takes its props, sizes the video's first frame into the view, connects,
 * plays and pauses, and its speed controls set the play speed.
 */
@RunWith(RobolectricTestRunner.class)
public class RCTVideoPlayTest {
    /**
     * The same string keys the registered frame and is compared with the path the view gives its
     * VideoView.
     */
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
        // Registers a 1920x1080 frame for URL with empty headers at time 1; the view's fetch has
        // to ask with those to get it.
        ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<>(), 1, frame);
        manager.setRNViewSize(view, JavaOnlyMap.of("RNViewWidth", 360.0, "RNViewHeight", 150.0));
        manager.setMediaController(view, 1);
        manager.setStartPlay(view, 0);
        manager.setMedia(view, JavaOnlyMap.of("thumbURL", "", "videoURL", URL, "name", "clip", "firstMedia", 1));
        VideoView video = view.findViewById(R.id.PLVideoView);
        ShadowVideoView player = shadowOf(video);
        assertNull("firstMedia 1 waits for the view to show", player.getVideoPath());

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        // Attaching the view is what sets the path, because firstMedia 1 waits for that.
        assertEquals(URL, player.getVideoPath());
        assertEquals(1920, firstFrame(view).getWidth());
        ViewGroup.LayoutParams size = view.findViewById(R.id.ll).getLayoutParams();
        // 16:9 is wider than 360:150, so the height limits the fit: 150 tall and 1920*150/1080 =
        // 266.67 wide, which becomes 267, so the width is rounded rather than truncated.
        assertEquals("1920x1080 fitted into 360x150", 267, size.width);
        assertEquals(150, size.height);
        // setStartPlay 0 leaves the video not playing, with the play button visible.
        View play = view.findViewById(R.id.ib_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(video.isPlaying());

        // The view's own prepared listener is called with this Player, which is the object the
        // speed controls later change; the first onPlayerStatusChanged then has state 0 and
        // isloading false.
        Player mediaPlayer = new Player();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        ReadableMap status = ReactViews.events(host, view, "onPlayerStatusChanged").get(0);
        assertEquals(0, status.getInt("state"));
        assertFalse(status.getBoolean("isloading"));

        // Play starts at speed 1; each labelled control sets its speed on the prepared player, and
        // 1x brings it back to 1.
        play.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(1f, mediaPlayer.params.getSpeed(), 0);
        click(view, "2x");
        assertEquals(2f, mediaPlayer.params.getSpeed(), 0);
        click(view, "0.5x");
        assertEquals(0.5f, mediaPlayer.params.getSpeed(), 0);
        click(view, "1x");
        assertEquals(1f, mediaPlayer.params.getSpeed(), 0);

        // Only 1 pauses through stopPlayer, and the play button then toggles between start and
        // pause.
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
        // setStartPlay comes before setMedia; with firstMedia 0 the media loads and starts without
        // the view being attached, and the first-frame image is hidden.
        manager.setStartPlay(view, 1);
        manager.setMedia(view, JavaOnlyMap.of("thumbURL", "", "videoURL", URL, "name", "clip", "firstMedia", 0));
        assertEquals(1080, firstFrame(view).getHeight());
        ShadowVideoView player = shadowOf((VideoView) view.findViewById(R.id.PLVideoView));
        assertEquals(URL, player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, view.findViewById(R.id.iv_first_frame).getVisibility());
        ViewGroup.LayoutParams size = view.findViewById(R.id.ll).getLayoutParams();
        // No RN size is set, so the 320 px screen width bounds the fit: 320 wide and 320*1080/1920
        // = 180 tall.
        assertEquals("fitted into the 320 px wide screen", 320, size.width);
        assertEquals(180, size.height);

        // setMediaController 0 is set before attaching, and no view with the text 2x is found
        // under the view afterwards.
        manager.setMediaController(view, 0);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        ArrayList<View> speeds = new ArrayList<>();
        view.findViewsWithText(speeds, "2x", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("mediaController 0 shows no speed controls", speeds.isEmpty());
    }

    /** A remote video's frame, fetched as from its host: notes the thread that fetches it. */
    @Implements(MediaMetadataRetriever.class)
    public static class RemoteFrame extends ShadowMediaMetadataRetriever {
        static Thread fetcher;

        @Implementation
        protected void setDataSource(String uri, Map<String, String> headers) {
            // Records the thread, then delegates so the frame registered with addFrame is still
            // served.
            fetcher = Thread.currentThread();
            super.setDataSource(uri, headers);
        }
    }

    @Test
    @Config(shadows = RemoteFrame.class)
    public void remoteFrameFetchedOffTheUiThread() throws Exception {
        ReactHost host = new ReactHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RCTVideoPlayViewManager manager = host.viewManager(RCTVideoPlayViewManager.class);
        RCTVideoPlayView view = manager.createViewInstance(new ThemedReactContext(host.context, activity));
        ShadowMediaMetadataRetriever.addFrame(URL, new HashMap<>(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        manager.setMedia(view, JavaOnlyMap.of("thumbURL", "", "videoURL", URL, "name", "clip", "firstMedia", 1));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        assertEquals(16, firstFrame(view).getWidth());
        assertNotSame("not on the UI thread", Looper.getMainLooper().getThread(), RemoteFrame.fetcher);
        ((ImageView) view.findViewById(R.id.iv_first_frame)).setImageDrawable(null);
        // The drawable was cleared just above, so the firstFrame call below waits for this second
        // fetch and does not return the first frame.
        manager.setMedia(view, JavaOnlyMap.of("thumbURL", "", "videoURL", URL, "name", "clip", "firstMedia", 0));
        assertEquals(16, firstFrame(view).getWidth());
        assertNotSame(Looper.getMainLooper().getThread(), RemoteFrame.fetcher);
    }

    /** The first frame shown, once fetched: waits up to 10 s, idling the main looper. */
    private static Bitmap firstFrame(View view) throws InterruptedException {
        ImageView image = view.findViewById(R.id.iv_first_frame);
        // 200 rounds of a main-looper idle plus a 50 ms sleep give the 10 s bound; idling runs the
        // main-thread step that shows the fetched bitmap. If the drawable is still null after
        // that, the cast and getBitmap throw a NullPointerException.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Clicks the media controller's speed control with that label. */
    private static void click(View view, String label) {
        // Requiring exactly one match makes a missing or duplicated label fail, with the label as
        // the message.
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
    }
}
