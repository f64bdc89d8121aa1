package org.quanoria.reactnative.qiniu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.jc.pktiger.MainActivity;
import com.jc.pktiger.host.ReactHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quanoria.reactnative.R;
import org.quanoria.reactnative.ReactViews;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

/**
 * RCTVideoEdit picks a video (pkMediaType 0), plays it within its duration and
 * uploads thumbnail and video; pkMediaType 1 and 2 pick images and put each to Qiniu.
 */
@RunWith(RobolectricTestRunner.class)
public class RCTVideoEditTest {
    /**
     * The two permissions the view asks for before it opens the video picker; assertArrayEquals
     * compares them in this order, so the request must list storage before camera.
     */
    private static final String[] PERMISSIONS =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private ReactHost host;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RCTVideoEditViewManager manager;
    /**
     * Source of view ids; newView pre-increments it, so the first view in a test gets 1 and each
     * later one a new id.
     */
    private int lastId;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        host.resume(activity);
        manager = host.viewManager(RCTVideoEditViewManager.class);
    }

    @Test
    public void videoPickedPlaysAndThumbnailPutFails() throws Exception {
        RCTVideoEditView view = newView();
        manager.setQnBucketType(view, 2);
        manager.setPkMediaType(view, 0);
        // Setting pkMediaType 0 without the permissions makes the view request them; the request
        // is kept so the result can be answered with its requestCode.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // Robolectric records the permission prompt as a started activity with the
        // request-permissions action; taking it off the queue here means the next started activity
        // read is the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull("no picker before the grant", shadowOf(activity).getNextStartedActivityForResult());
        // Grants at the application, delivers the result with the same requestCode, then pauses
        // and resumes the activity; by the time pickVideo runs, the video picker has been started.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.onRequestPermissionsResult(asked.requestCode, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.pause().resume();

        String path = pickVideo();
        // Registers a 64x36 frame for the picked path at time -1, which the thumbnail step reads;
        // the next test leaves it out, so no thumbnail can be made there.
        ShadowMediaMetadataRetriever.addFrame(path, -1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        VideoView preview = view.findViewById(R.id.preview);
        ShadowVideoView player = shadowOf(preview);
        assertEquals(path, player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // pickVideo gave the clip a duration of 5000 ms: a seek to 4900 is left alone after 150 ms
        // of main-looper time, while a seek to 5000 is wrapped back to 0 by the view's polling
        // within that time.
        preview.seekTo(4900);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("within the 5 s clip", 4900, preview.getCurrentPosition());
        preview.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("looped back at its end", 0, preview.getCurrentPosition());

        Button upload = view.findViewById(R.id.upload_btn);
        // The upload click first writes the thumbnail as newImg.jpg on external storage; the put
        // of it ends in a single onVideoFileUploaded with status 0, and the progress bar stays
        // invisible because no video put starts.
        upload.performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "newImg.jpg").length() > 0);
        assertEquals(0, ReactViews.await(host, view, "onVideoFileUploaded", 1).get(0).getInt("status"));
        assertEquals("no video put after the thumbnail failed", View.INVISIBLE,
                view.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void videoPutWithoutThumbnailFailsAndIsRetried() throws Exception {
        // Granted before the view exists, so setPkMediaType opens the picker straight away and no
        // permission prompt comes before it.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        RCTVideoEditView view = newView();
        manager.setQnBucketType(view, 2);
        manager.setPkMediaType(view, 0);
        pickVideo(); // no frame to read: no thumbnail
        Button upload = view.findViewById(R.id.upload_btn);
        View progress = view.findViewById(R.id.progressBar);

        // With no thumbnail, the click shows the progress bar at once and the put still ends in
        // status 0.
        upload.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0, ReactViews.await(host, view, "onVideoFileUploaded", 1).get(0).getInt("status"));
        // After the status-0 event the button is visible again, so a second click starts a new
        // upload; await with count 2 waits for that second event at index 1.
        assertEquals("the button is back after a failure", View.VISIBLE, upload.getVisibility());
        upload.performClick();
        assertEquals("a fresh upload after the failure", 0,
                ReactViews.await(host, view, "onVideoFileUploaded", 2).get(1).getInt("status"));
        assertEquals(View.VISIBLE, upload.getVisibility());
    }

    @Test
    public void thumbnailNotWrittenNoVideoPut() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        RCTVideoEditView view = newView();
        manager.setPkMediaType(view, 0);
        ShadowMediaMetadataRetriever.addFrame(pickVideo(), -1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        // The external storage, where the thumbnail goes, is gone.
        ShadowEnvironment.setExternalStorageDirectory(new File(activity.getCacheDir(), "removed").toPath());
        // Idling runs whatever the click posted to the main thread; exactly one event shows that
        // the failed thumbnail write was reported and no video put followed it.
        view.findViewById(R.id.upload_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<ReadableMap> uploaded = ReactViews.events(host, view, "onVideoFileUploaded");
        assertEquals("one failure and no video put", 1, uploaded.size());
        assertEquals(0, uploaded.get(0).getInt("status"));
    }

    @Test
    public void trimLoopStopsWhenUnmountedAndResumesWhenShown() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        RCTVideoEditView view = newView();
        ViewGroup root = activity.findViewById(android.R.id.content);
        root.addView(view);
        manager.setPkMediaType(view, 0);
        pickVideo();
        VideoView preview = view.findViewById(R.id.preview);
        root.removeView(view);
        preview.seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // While detached, 150 ms pass with the position left at 5000, so the polling is off.
        assertEquals("no polling once unmounted", 5000, preview.getCurrentPosition());
        root.addView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Attaching again restarts the polling, which wraps the 5000 ms position back to 0.
        assertEquals("looping again once shown", 0, preview.getCurrentPosition());
    }

    @Test
    public void imagesPickedArePutAndFailuresReported() throws Exception {
        RCTVideoEditView single = newView();
        manager.setMaxSelectedPhoto(single, 9);
        manager.setPkMediaType(single, 1);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        assertFalse("type 1 picks one image", pick.intent.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        // A cancelled result with null data gives onErrorOccurred with errorCode 5 for the
        // single-image view.
        host.context.onActivityResult(activity, pick.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(5, ReactViews.events(host, single, "onErrorOccurred").get(0).getInt("errorCode"));

        RCTVideoEditView multi = newView();
        manager.setMaxSelectedPhoto(multi, 3);
        manager.setPkMediaType(multi, 2);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // newRawUri with an empty label holds the first URI and addItem adds the second, so the
        // result carries two images in its ClipData and no data URI.
        ClipData clip = ClipData.newRawUri("", content(write("a.png")));
        clip.addItem(new ClipData.Item(content(write("b.png"))));
        Intent data = new Intent();
        data.setClipData(clip);
        host.context.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, data);
        // await waits for two events, one per image, each with status 0.
        List<ReadableMap> failed = ReactViews.await(host, multi, "onMultiFilesUploaded", 2);
        assertEquals("one failure per image put", 2, failed.size());
        assertEquals(0, failed.get(0).getInt("status"));
        assertEquals(0, failed.get(1).getInt("status"));
        // write put b.png only in the files dir, so its presence in the cache dir shows the view
        // copied the content URI to a file under the same name.
        assertTrue("each put reads a file", new File(activity.getCacheDir(), "b.png").isFile());
    }

    /**
     * Builds the view through the manager with a ThemedReactContext over the host's context and
     * this activity, then gives it a new id so events from several views in one test stay apart.
     */
    private RCTVideoEditView newView() {
        RCTVideoEditView view = manager.createViewInstance(new ThemedReactContext(host.context, activity));
        view.setId(++lastId);
        return view;
    }

    /**
     * Answers the open video picker with a 5 s clip, as the system picker does: a content URI;
     * returns the path of the file the view gets.
     */
    private String pickVideo() throws Exception {
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        // The duration is keyed by clip.mp4 in the cache dir, the path the view reads, not the
        // files dir where write puts the bytes.
        String path = new File(activity.getCacheDir(), "clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        host.context.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK,
                new Intent().setData(content(write("clip.mp4"))));
        return path;
    }

    /** The app's FileProvider URI of the file, which has no DATA column. */
    private Uri content(File file) {
        // The authority must match a provider the app declares, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(activity, "com.jc.pktiger.provider", file);
    }

    /**
     * Writes four bytes to the files dir under the given name, replacing any earlier file, so the
     * file is not empty.
     */
    private File write(String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }
}
