/*
 * Drives ImageUploadManager through the host with Robolectric. The module asks MainActivity for
 * storage and camera permissions, starts a capture or pick activity and answers each JS call on
 * its callback, and the answers list collects those maps. setUp rebuilds the host and module,
 * points external storage at the directory above the app's Android folder, turns the camera on and
 * registers fake camera, gallery and video apps so implicit intents resolve. Results reach the
 * module through host.context.onActivityResult. Uploads finish off the main thread, so await polls
 * the main looper until the expected number of answers has arrived.
 */
package org.quanoria.reactnative.qiniu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.jc.pktiger.MainActivity;
import com.jc.pktiger.host.ReactHost;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.quanoria.reactnative.qiniu.utils.RealPathUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * ImageUploadManager (from MainApplication's package list) taking a photo with the
 * camera or picking from the library, asking permissions through MainActivity, and putting the
 * image to Qiniu, whose answer to the placeholder token comes back through the failure branch.
 */
@RunWith(RobolectricTestRunner.class)
// NATIVE's BitmapFactory.decodeFile needs --add-opens java.base/java.io on Java 17.
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageUploadManagerTest {
    /**
     * The order matters: the camera request is asserted against this exact array, and the grant
     * results passed back are indexed the same way.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every map cb receives, in arrival order; tests index it to match answers with calls.
     */
    private final List<ReadableMap> answers = new ArrayList<>();
    private final Callback cb = args -> answers.add((ReadableMap) args[0]);
    private ReactHost host;
    private ImageUploadManager module;

    @Before
    public void setUp() throws Exception {
        host = new ReactHost();
        // As on a device, the app's external files lie inside the external storage, which is
        // where the FileProvider's external-path root points.
        File storage = app.getExternalFilesDir(null);
        // Climbs from .../Android/data/<package>/files up to the Android directory, whose parent
        // becomes the external storage root.
        while (!storage.getName().equals("Android")) {
            storage = storage.getParentFile();
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.getParentFile().toPath());
        module = host.module(ImageUploadManager.class);
        // Each test starts with a camera present, and cameraRefusals turns it off.
        camera(true);
        // The device's camera and gallery apps.
        device("camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        IntentFilter gallery = new IntentFilter(Intent.ACTION_PICK);
        gallery.addDataScheme("content");
        device("gallery", gallery);
        device("videos", IntentFilter.create(Intent.ACTION_PICK, "video/*"));
    }

    @Test
    public void cameraPhotoIsReadCompressedAndPut() throws Exception {
        // setup() creates, starts and resumes the activity, and host.resume then makes it the
        // module's current activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        host.resume(activity);
        // maxSize is 0.1, so the photo written below must be compressed.
        module.uploadImageByCamera(JavaOnlyMap.of("memberid", "7", "maxSize", 0.1), cb);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Clears what has been started so far, so the next started activity found is the capture.
        shadowOf(activity).clearNextStartedActivities();

        // The permission screen pauses the activity; the result is handed on when it resumes.
        shadowOf(app).grantPermissions(PERMISSIONS);
        controller.pause();
        activity.onRequestPermissionsResult(ImageUploadManager.REQUEST_PERMISSIONS_FOR_CAMERA, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        controller.resume();
        // Runs anything the grant posted to the main looper before looking for the capture intent.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("capture started once granted", capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT uri is resolved back to a path, and the module has already created the
        // file the camera will fill.
        File photo = new File(RealPathUtil.getRealPathFromURI(app, output));
        assertTrue("the camera's file is prepared", photo.isFile());

        // The camera writes a 400x300 photo (~240 KB) turned by 90 degrees: over 0.1+0.1 MB.
        writeJpeg(photo, 400, 300);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:01:02 03:04:05");
        // The rotation and date saved here come back in the answer as originalRotation and
        // timestamp.
        exif.saveAttributes();
        File compressed = new File(Environment.getExternalStorageDirectory(), "newImg.jpg");
        // Removes a copy left by an earlier run, so that the isFile check below shows this capture
        // wrote it.
        compressed.delete();
        host.context.onActivityResult(activity, capture.requestCode, Activity.RESULT_OK, new Intent());
        // Waits for the upload's answer, which comes from the failed put to Qiniu.
        ReadableMap answer = await(1);
        assertEquals(ImageUploadManager.ErrorCode_other, answer.getInt("err_code"));
        assertTrue(answer.getString("err_mesg"), answer.getString("err_mesg").contains("token"));
        assertEquals(90, answer.getInt("originalRotation"));
        // 400x300 turned by 90 degrees is 300 wide and 400 high, hence vertical.
        assertTrue("turned landscape is vertical", answer.getBoolean("isVertical"));
        assertEquals("2020-01-02T03:04:05", answer.getString("timestamp"));
        assertTrue("over maxSize: compressed", compressed.isFile());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the size is decoded; half of the 400-pixel width is 200.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getAbsolutePath(), bounds);
        assertEquals("compressed at half size", 200, bounds.outWidth);

        // A second capture, cancelled: the cancel response, and the prepared file is removed.
        module.uploadImageByCamera(JavaOnlyMap.of(), cb);
        // Permissions are already granted, so this second call starts the capture at once without
        // another request.
        capture = shadowOf(activity).getNextStartedActivityForResult();
        photo = new File(RealPathUtil.getRealPathFromURI(app, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        host.context.onActivityResult(activity, capture.requestCode, Activity.RESULT_CANCELED, null);
        // The cancel answer arrives before onActivityResult returns, so no polling is needed.
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).getBoolean("didCancel"));
        assertFalse(photo.exists());
    }

    @Test
    public void cameraRefusals() throws Exception {
        // Without a camera feature the call fails with ErrorCode_no_camera.
        camera(false);
        module.uploadImageByCamera(JavaOnlyMap.of(), cb);
        camera(true);
        // The host has not been resumed with an activity yet, so this call fails with
        // ErrorCode_other.
        module.uploadImageByCamera(JavaOnlyMap.of(), cb);
        assertEquals(ImageUploadManager.ErrorCode_no_camera, answers.get(0).getInt("err_code"));
        assertEquals("no current activity", ImageUploadManager.ErrorCode_other, answers.get(1).getInt("err_code"));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        host.resume(controller.get());
        // Permissions are not granted in this test, so this call asks for them.
        module.uploadImageByCamera(JavaOnlyMap.of(), cb);
        shadowOf(controller.get()).clearNextStartedActivities();
        controller.pause();
        // One denied permission is enough: the camera call fails with ErrorCode_noauth_camera and
        // no capture starts.
        controller.get().onRequestPermissionsResult(ImageUploadManager.REQUEST_PERMISSIONS_FOR_CAMERA, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        controller.resume();
        assertEquals(3, answers.size());
        assertEquals(ImageUploadManager.ErrorCode_noauth_camera, answers.get(2).getInt("err_code"));
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // No camera app, while a library pick is pending: the camera call is refused on its own
        // callback, and the pick's answer still goes to the pick's.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Starts a video pick and leaves it pending while the camera call below is refused.
        module.uploadImageFromLibrary(JavaOnlyMap.of("mediaType", "video"), cb);
        IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Removes the fake camera app registered in setUp, so no activity can handle the capture
        // intent.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.camera", "com.example.camera.Main"));
        List<ReadableMap> refused = new ArrayList<>();
        module.uploadImageByCamera(JavaOnlyMap.of(), args -> refused.add((ReadableMap) args[0]));
        assertEquals(ImageUploadManager.ErrorCode_no_camera, refused.get(0).getInt("err_code"));
        // The clip is never written, and the video branch still reports its path.
        File video = new File(app.getExternalFilesDir(null), "clip.mp4");
        host.context.onActivityResult(controller.get(), pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(1, refused.size());
        // Index 3 follows the three answers above; the pick's answer went to cb, not to the camera
        // call's callback.
        assertEquals(video.getAbsolutePath(), answers.get(3).getString("path"));
    }

    @Test
    public void libraryImageIsPutAndVideoReported() throws Exception {
        // Granted up front, so the pick starts with no permission request.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.resume(activity);
        module.uploadImageFromLibrary(JavaOnlyMap.of("memberid", "7"), cb);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File jpeg = new File(app.getExternalFilesDir(null), "picked.jpg");
        // A 40x60 portrait image, taller than wide and small enough to be put without compression.
        writeJpeg(jpeg, 40, 60);
        host.context.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        ReadableMap answer = await(1);
        assertEquals(ImageUploadManager.ErrorCode_other, answer.getInt("err_code"));
        assertTrue(answer.getString("err_mesg"), answer.getString("err_mesg").contains("token"));
        assertTrue(answer.getBoolean("isVertical"));
        assertFalse("under the default 3 MB: not compressed",
                new File(Environment.getExternalStorageDirectory(), "newImg.jpg").exists());

        // A gallery URI that nothing can read: err_code 6 with the uri.
        Uri unreadable = Uri.parse("content://media/external/images/media/42");
        module.uploadImageFromLibrary(JavaOnlyMap.of(), cb);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        host.context.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(unreadable));
        // The error arrives before onActivityResult returns and carries the uri that could not be
        // read.
        assertEquals(ImageUploadManager.ErrorCode_no_photofile, answers.get(1).getInt("err_code"));
        assertEquals(unreadable.toString(), answers.get(1).getString("uri"));

        // A video: its uri and path are answered, nothing is put.
        module.uploadImageFromLibrary(JavaOnlyMap.of("mediaType", "video"), cb);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        File video = new File(app.getExternalFilesDir(null), "clip.mp4");
        host.context.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        // No upload is started for a video, so its answer is already the third.
        assertEquals(3, answers.size());
        assertEquals(Uri.fromFile(video).toString(), answers.get(2).getString("uri"));
        assertEquals(video.getAbsolutePath(), answers.get(2).getString("path"));
        assertFalse(answers.get(2).hasKey("err_code"));
    }

    @Test
    public void compressedCopyNotWrittenAnswersOnce() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.resume(activity);
        File jpeg = new File(app.getExternalFilesDir(null), "picked.jpg");
        // 400x300 noise is over the 0.1 maxSize used below, so the module must write a compressed
        // copy.
        writeJpeg(jpeg, 400, 300);
        // The external storage, where the compressed copy goes, is gone.
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "removed").toPath());
        // Storage now points at a cache subdirectory that is never created, so that copy cannot be
        // written.
        module.uploadImageFromLibrary(JavaOnlyMap.of("maxSize", 0.1), cb);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        host.context.onActivityResult(activity, pick.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // await also checks the count, so the failure must be answered exactly once.
        assertEquals("图片压缩错误", await(1).getString("err_mesg"));
    }

    @Test
    public void libraryPermissionDeniedBefore() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        host.resume(activity);
        // Only the storage permission was denied before: no dialog, the permissions are asked.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        module.uploadImageFromLibrary(JavaOnlyMap.of(), cb);
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        controller.pause();
        activity.onRequestPermissionsResult(ImageUploadManager.REQUEST_PERMISSIONS_FOR_LIBRARY, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        controller.resume();
        // With both grants denied, the library call fails with ErrorCode_noauth_library.
        assertEquals(ImageUploadManager.ErrorCode_noauth_library, answers.get(0).getInt("err_code"));

        // Both denied before: the explaining dialog instead of a request; its cancel answers JS.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        AlertDialog dialog = explained(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's click handling run before the answer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertTrue(answers.get(1).getBoolean("didCancel"));

        // Its retry button opens the app's settings page.
        explained(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings page is started for a result and opened on this app's package.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /**
     * Makes one library call with the rationales already set and returns the alert it shows,
     * checking that no permission request was made in its place. Comparing the last request before
     * and after works because a new request would replace that object.
     */
    private AlertDialog explained(MainActivity activity) {
        shadowOf(activity).clearNextStartedActivities();
        Object asked = shadowOf(activity).getLastRequestedPermission();
        module.uploadImageFromLibrary(JavaOnlyMap.of(), cb);
        // The dialog is shown through the main looper, so the looper must be idled before looking
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("no new permission request", asked, shadowOf(activity).getLastRequestedPermission());
        return (AlertDialog) dialog;
    }

    private void camera(boolean present) {
        // Both camera features follow present, so whichever one the module reads gives the same
        // answer.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, present);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, present);
    }

    private void device(String pkg, IntentFilter filter) throws Exception {
        // The fixed naming lets a test remove an app again, as cameraRefusals does with
        // com.example.camera.
        ComponentName app = new ComponentName("com.example." + pkg, "com.example." + pkg + ".Main");
        // Implicit intents only resolve to activities whose filters include CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** Qiniu may answer on the main looper, after its own threads: polled for at most 10 s. */
    private ReadableMap await(int count) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit, and each round runs what the upload posted to
        // the main looper.
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle lets a late extra answer arrive, so the exact count check also catches
        // duplicates.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, answers.size());
        return answers.get(count - 1);
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        // Noise, so that the JPEG is large for its size.
        int[] pixels = new int[width * height];
        // A fixed seed makes every file with the same size hold the same bytes on each run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is fully opaque with random RGB values.
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the noise from being smoothed away, so the file stays large for
            // its pixel size.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
