/*
 * React Native module that lets JavaScript take a photo or video with the system camera or pick
 * one from the gallery, then uploads picked or captured images to Qiniu cloud storage. A call
 * starts in uploadImageByCamera or uploadImageFromLibrary. These store the options and callback in
 * fields, check the storage and camera permissions, and launch an activity. The result arrives in
 * onActivityResult, which works out a file path, shrinks large images, builds an upload key from
 * the options and answers the stored callback. When permissions are missing, the permission
 * listener or the explaining dialog later resumes or cancels the same call, using the fields the
 * launch method stored.
 */
package org.quanoria.reactnative.qiniu;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.quanoria.reactnative.qiniu.media.ImageConfig;
import org.quanoria.reactnative.qiniu.permissions.OnImagePickerPermissionsCallback;
import org.quanoria.reactnative.qiniu.permissions.PermissionUtils;
import org.quanoria.reactnative.qiniu.utils.MediaUtils;
import org.quanoria.reactnative.qiniu.utils.RealPathUtil;
import org.quanoria.reactnative.qiniu.utils.ResponseHelper;

/**
 * The constructor registers this module with the React context, so onActivityResult sees every
 * activity result. Results are matched to a call by request code and the single callback field, so
 * only one call can be pending at a time.
 */
public class ImageUploadManager extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static String SY_SELECT_IMAGE_FAILED_CODE = "0";
    /**
     * 错误码
     */
    public static final int ErrorCode_no_error = 0;
    /**
     * Values sent to JavaScript under "err_code"; "err_mesg" carries the matching text.
     */
    public static final int ErrorCode_no_camera = 1;
    public static final int ErrorCode_noauth_camera = 2;
    public static final int ErrorCode_noauth_library = 3;
    public static final int ErrorCode_user_cancel = 4;
    public static final int ErrorCode_no_photofile = 6;
    public static final int ErrorCode_other = 7;

    /**
     * Request codes for startActivityForResult. passResult drops results with any other code, such
     * as the settings screen opened with code 1.
     */
    public final static int REQUEST_LAUNCH_IMAGE_CAPTURE = 13001;
    public final static int REQUEST_LAUNCH_IMAGE_LIBRARY = 13002;
    public final static int REQUEST_LAUNCH_VIDEO_LIBRARY = 13003;
    public final static int REQUEST_LAUNCH_VIDEO_CAPTURE = 13004;

    // android 直接调用相机
    public static final int REQUEST_PERMISSIONS_FOR_CAMERA = 14001;
    // android 从相册选择
    public static final int REQUEST_PERMISSIONS_FOR_LIBRARY = 14002;

    /**
     * Kept in a field so the permission callbacks and onActivityResult can reach the package
     * manager, content resolver and the toast context.
     */
    private final ReactApplicationContext reactContext;
    /**
     * Only returned by getDialogThemeId; nothing else in this class reads it.
     */
    private final @StyleRes
    int dialogThemeId;
    private final String tag = "ImageUploadManager";

    private List<LocalMedia> selectList = new ArrayList<LocalMedia>();
    /**
     * Options of the pending call. They are stored before the permission check so the listener can
     * replay the call with them, and set to null at the end of a successful image result.
     */
    private ReadableMap options;
    private ReadableMap cameraOptions;
    /**
     * The one pending JavaScript callback. Most result paths set it to null after answering, so
     * passResult ignores any later result.
     */
    protected Callback callback;
    private Callback mPickerCallback;
    private Promise mPickerPromise;
    /**
     * When true, updatedResultResponse leaves out the base64 "data" field. parseOptions resets it
     * on every call.
     */
    private Boolean noData = false;
    private Boolean pickVideo = false;
    /**
     * Reassigned from withOriginalFile, updateFromOptions and the camera-roll result; it carries
     * the original file across from the launch method to onActivityResult.
     */
    private ImageConfig imageConfig = new ImageConfig(null, null, 0, 0, 100, 0, false);
    /**
     * Content URI the camera app writes the photo to. onActivityResult reads the photo back from
     * it, and passResult drops a camera result when it is null.
     */
    protected Uri cameraCaptureURI;
    @Deprecated
    private int videoQuality = 1;
    @Deprecated
    private int videoDurationLimit = 0;

    /**
     * One helper is reused for every response. onActivityResult calls cleanResponse before
     * building its answer.
     */
    private ResponseHelper responseHelper = new ResponseHelper();

    /**
     * Used by the explaining dialog's retry action to get the package name for the settings
     * screen.
     */
    public Context getContext() {
        return super.getReactApplicationContext();
    }

    public @StyleRes int getDialogThemeId() {
        return dialogThemeId;
    }

    /**
     * Used by the retry action, which checks the result for null before starting the settings
     * activity.
     */
    public @NonNull Activity getActivity() {
        return super.getCurrentActivity();
    }


    public ImageUploadManager(ReactApplicationContext reactContext, @StyleRes int dialogThemeId) {
        super(reactContext);
        this.dialogThemeId = dialogThemeId;
        this.reactContext = reactContext;
        // Without this registration onActivityResult would never be called for this module.
        this.reactContext.addActivityEventListener(this);
    }

    /**
     * 系统相机拍摄照片
     * @param options
     * @param callback
     */
    @ReactMethod
    public void uploadImageByCamera(final ReadableMap options, final Callback callback){
        // Devices without any camera fail here, before any permission prompt is shown.
        if (!isCameraAvailable()) {
            responseHelper.putInt("err_code", ErrorCode_no_camera);
            responseHelper.putString("err_mesg", "没有摄影头可用");
            responseHelper.invokeResponse(callback);
            return;
        }

        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            responseHelper.putInt("err_code", ErrorCode_other);
            responseHelper.putString("err_mesg", "找不到当前活动");
            responseHelper.invokeResponse(callback);
            return;
        }
        // Stored before permissionsCheck, because both the explaining dialog and the permission
        // listener read this.options when they resume the call.
        this.options = options;
        if (!permissionsCheck(currentActivity, callback, REQUEST_PERMISSIONS_FOR_CAMERA)) {
            // A permission request or the explaining dialog is pending: its answer resumes or
            // cancels this call through the stored callback.
            this.callback = callback;
            return;
        }
        Intent intent = null;
        // Parsed only after permissions pass. A replay from the listener therefore parses the same
        // options again.
        parseOptions(this.options);
        int request;
        if (pickVideo) {
            request = REQUEST_LAUNCH_VIDEO_CAPTURE;
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
            // A limit of 0, the default, adds no duration extra.
            if (videoDurationLimit > 0) {
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, videoDurationLimit);
            }
        } else {
            request = REQUEST_LAUNCH_IMAGE_CAPTURE;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Creates the target file for the full-size photo; a null result means no path was
            // available, and the call fails with ErrorCode_no_camera.
            File original = MediaUtils.createNewFile(reactContext, this.options, false);
            imageConfig = imageConfig.withOriginalFile(original);

            if (imageConfig.original == null) {
                responseHelper.putInt("err_code", ErrorCode_no_camera);
                responseHelper.putString("err_mesg", "无法获取照片的文件路径");
                responseHelper.invokeResponse(callback);
                return;
            }
            // Turns the file into a URI that the camera app can write to through EXTRA_OUTPUT.
            cameraCaptureURI = RealPathUtil.compatUriFromFile(reactContext, imageConfig.original);
            if (cameraCaptureURI == null) {
                responseHelper.putInt("err_code", ErrorCode_no_camera);
                responseHelper.putString("err_mesg", "无法获取照片的文件路径");
                responseHelper.invokeResponse(callback);
                return;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraCaptureURI);
        }

        if (intent.resolveActivity(reactContext.getPackageManager()) == null) {
            responseHelper.putInt("err_code", ErrorCode_no_camera);
            responseHelper.putString("err_mesg", "无法启动摄像头");
            responseHelper.invokeResponse(callback);
            return;
        }

        // The callback is stored only once a launch is certain, or while a permission request is
        // pending (above). Earlier failures answer the caller directly and leave no pending request.
        this.callback = callback;

        // On API 19 and lower, read and write access to the output URI is granted explicitly to
        // every package that can handle the capture intent.
        if(Build.VERSION.SDK_INT <= 19){
            List<ResolveInfo> resInfoList = reactContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                reactContext.grantUriPermission(
                        packageName,
                        cameraCaptureURI,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }


        try {

            // The result comes back through onActivityResult with this request code.
            currentActivity.startActivityForResult(intent, request);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            responseHelper.putInt("err_code", ErrorCode_no_camera);
            responseHelper.putString("err_mesg", "无法启动摄像头");
            responseHelper.invokeResponse(callback);
        }

    }

    /**
     * 从相册上传照片
     * @param options
     * @param callback
     */
    @ReactMethod
    public void uploadImageFromLibrary(final ReadableMap options, final Callback callback) {

        Activity currentActivity  = getCurrentActivity();
        if (currentActivity  == null) {
            responseHelper.putInt("err_code", ErrorCode_other);
            responseHelper.putString("err_mesg", "找不到当前活动");
            responseHelper.invokeResponse(callback);
            return;
        }

        this.options = options;
        // Library picking runs the same check for storage and camera permissions as the camera
        // path, but uses the library request code.
        if (!permissionsCheck(currentActivity, callback, REQUEST_PERMISSIONS_FOR_LIBRARY)) {
            this.callback = callback;
            return;
        }

        Intent libraryIntent;
        parseOptions(this.options);
        int request = 0;
        if (pickVideo) {
            request = REQUEST_LAUNCH_VIDEO_LIBRARY;
            libraryIntent = new Intent(Intent.ACTION_PICK);
            libraryIntent.setType("video/*");
        } else {
            request = REQUEST_LAUNCH_IMAGE_LIBRARY;
            libraryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        // A missing gallery app is reported as ErrorCode_noauth_library, the same code as a
        // refused library permission.
        if (libraryIntent.resolveActivity(reactContext.getPackageManager()) == null) {
            responseHelper.putInt("err_code", ErrorCode_noauth_library);
            responseHelper.putString("err_mesg", "无法启动照片库");
            responseHelper.invokeResponse(callback);
            return;
        }

        this.callback = callback;
        try {

            currentActivity.startActivityForResult(libraryIntent, request);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            responseHelper.putInt("err_code", ErrorCode_noauth_library);
            responseHelper.putString("err_mesg", "无法启动照片库");
            responseHelper.invokeResponse(callback);
        }
    }

    /**
     * 取消事件
     */
    public void doOnCancel() {
        // Called when the explaining dialog is cancelled; answers the stored callback as a cancel.
        responseHelper.invokeCancel(callback);
    }

    /**
     * 检查摄像头是否可用
     */
    private boolean isCameraAvailable() {
        // Either the back-camera feature or any-camera feature counts as available.
        return reactContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || reactContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    // 裁切
    public static void cropphoto(Activity activity, Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", false);
    }

    /**
     * Returns true only when both WRITE_EXTERNAL_STORAGE and CAMERA are granted. Otherwise it
     * shows the explaining dialog or starts a system request and returns false; the answer then
     * arrives later through the dialog callbacks or the listener.
     */
    private boolean permissionsCheck(@NonNull Activity activity, @NonNull Callback callback, @NonNull int requestCode) {
        boolean writeExternalStorageGranted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean cameraGranted = ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean granted = writeExternalStorageGranted && cameraGranted;
        if (granted){
            return true;
        }

        // Should we show an explanation?
        Boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);

        if (shouldShowRequestPermissionRationale) {
            // The dialog callbacks get the module through a weak reference and do nothing if it
            // has been collected.
            AlertDialog dialog = PermissionUtils.explainingDialog(ImageUploadManager.this, options, new PermissionUtils.OnExplainingPermissionCallback() {
                @Override
                public void onCancel(WeakReference<ImageUploadManager> module, DialogInterface dialog) {
                    ImageUploadManager imageUploadManager = module.get();
                    if (imageUploadManager == null) {
                        return;
                    }
                    imageUploadManager.doOnCancel();
                }

                @Override
                public void onReTry(WeakReference<ImageUploadManager> module, DialogInterface dialog) {
                    ImageUploadManager imageUploadManager = module.get();
                    if (imageUploadManager == null) {
                        return;
                    }

                    // Retry opens this app's system settings page. Request code 1 matches none of
                    // the launch codes, so passResult drops its result.
                    Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", imageUploadManager.getContext().getPackageName(), null));
                    Activity currentActivity = imageUploadManager.getActivity();
                    if (currentActivity == null) {
                        return;
                    }
                    currentActivity.startActivityForResult(appSettingsIntent, 1);
                }
            });

            // The dialog is shown only when PermissionUtils built one; the method returns false
            // either way.
            if (dialog != null) {
                dialog.show();
            }
            return false;
        }
        // No explanation needed, we can request the permission.
        final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        // ReactActivity and PermissionAwareActivity route the result straight to the listener. An
        // OnImagePickerPermissionsCallback activity is given the listener before the plain
        // ActivityCompat request. Any other activity type throws UnsupportedOperationException.
        if (activity instanceof ReactActivity) {

            // ReactActivity
            ((ReactActivity) activity).requestPermissions(PERMISSIONS, requestCode, listener);
        } else if (activity instanceof PermissionAwareActivity) {

            // PermissionAwareActivity
            ((PermissionAwareActivity) activity).requestPermissions(PERMISSIONS, requestCode, listener);
        } else if (activity instanceof OnImagePickerPermissionsCallback) {

            ((OnImagePickerPermissionsCallback) activity).setPermissionListener(listener);
            ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
        } else {
            throw new UnsupportedOperationException(new StringBuilder(activity.getClass().getSimpleName()).append(" must implement ") .append(OnImagePickerPermissionsCallback.class.getSimpleName()).append(" or ").append(PermissionAwareActivity.class.getSimpleName()).toString());

        }
        return false;
    }

    /**
     * True means ignore the result. Examples: a settings result with code 1 gives true; a camera
     * result while cameraCaptureURI is null gives true; any result after callback was cleared
     * gives true.
     */
    private boolean passResult(int requestCode) {
        return callback == null || cameraCaptureURI == null && requestCode == REQUEST_LAUNCH_IMAGE_CAPTURE || requestCode != REQUEST_LAUNCH_IMAGE_CAPTURE && requestCode != REQUEST_LAUNCH_IMAGE_LIBRARY && requestCode != REQUEST_LAUNCH_VIDEO_LIBRARY && requestCode != REQUEST_LAUNCH_VIDEO_CAPTURE;
    }

    /**
     * Adds uri, path, base64 file content unless noData is set, and the size, name and MIME type
     * from putExtraFileInfo.
     */
    private void updatedResultResponse(@Nullable Uri uri, @NonNull String path) {
        responseHelper.putString("uri", uri.toString());
        responseHelper.putString("path", path);

        if (!noData) {
            responseHelper.putString("data", getBase64StringFromFile(path));
        }

        putExtraFileInfo(path, responseHelper);
    }

    /**
     * Shared by all three permission routes in permissionsCheck. The call counts as granted only
     * if every entry in grantResults is PERMISSION_GRANTED.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
            boolean permissionsGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                permissionsGranted = permissionsGranted && granted;
            }

            // With no pending call, the result is reported as not handled and no response is sent.
            if (callback == null || options == null) {
                return false;
            }
            // 用户拒绝授权
            if (!permissionsGranted) {
                // The error code and text depend on which launch method asked; both codes send the
                // helper's response.
                if (requestCode == REQUEST_PERMISSIONS_FOR_CAMERA){
                    responseHelper.putInt("err_code", ErrorCode_noauth_camera);
                    responseHelper.putString("err_mesg", "相机未授权");
                }
                if (requestCode == REQUEST_PERMISSIONS_FOR_LIBRARY){
                    responseHelper.putInt("err_code", ErrorCode_noauth_library);
                    responseHelper.putString("err_mesg", "相册未授权");
                }
                responseHelper.invokeResponse(callback);

                return false;
            }

            // 用户同意授权
            switch (requestCode) {
                // Replays the original call with the stored options and callback. It now passes
                // permissionsCheck and goes on to launch the activity.
                case REQUEST_PERMISSIONS_FOR_CAMERA:
                    uploadImageByCamera(options, callback);
                    break;
                case REQUEST_PERMISSIONS_FOR_LIBRARY:
                    uploadImageFromLibrary(options, callback);
                    break;
            }
            return true;
        }
    };

    @Override
    public void onActivityResult(Activity activity, final int requestCode, final int resultCode, final Intent intent) {
        if (passResult(requestCode)) {
            return;
        }
        // Clears any values left over from earlier responses before this result is built.
        responseHelper.cleanResponse();
        // A cancelled or failed activity deletes any files prepared for this request, sends a
        // cancel and clears the callback. An exception here ends the method without clearing it.
        if (resultCode != Activity.RESULT_OK) {
            try {
                MediaUtils.removeUselessFiles(requestCode, imageConfig);
                responseHelper.invokeCancel(callback);
                callback = null;
            }catch (Exception e){
                return;
            }
            return;
        }

        String realPath = "";
        Uri uri;
        switch (requestCode) {
            case REQUEST_LAUNCH_IMAGE_CAPTURE:
                // The camera wrote the photo to cameraCaptureURI, so the path comes from that URI,
                // not from the result intent.
                realPath = getRealPathFromURI(cameraCaptureURI);
                break;
            case REQUEST_LAUNCH_IMAGE_LIBRARY:
                uri = intent.getData();
                realPath = getRealPathFromURI(uri);
                // The resolver can return null or a web URL for items not stored locally. In those
                // cases the content is copied into a cache file, and both path and uri then point
                // to that copy.
                boolean isUrl = !TextUtils.isEmpty(realPath) && Patterns.WEB_URL.matcher(realPath).matches();
                if (realPath == null || isUrl) {
                    File tempFile;
                    try {
                        tempFile = createFileFromURI(uri);
                        realPath = tempFile.getAbsolutePath();
                        uri = Uri.fromFile(tempFile);
                    } catch (Exception e) {
                        responseHelper.putInt("err_code", ErrorCode_no_photofile);
                        responseHelper.putString("err_mesg", "无法读取照片");
                        // uri still holds the picked URI here, because it is replaced only after
                        // the copy succeeds.
                        responseHelper.putString("uri",uri.toString());
                        responseHelper.invokeResponse(callback);
                        callback = null;
                        return;
                    }
                }
                // Library images go through the same EXIF and upload steps as camera photos, using
                // the resolved file as the original.
                imageConfig = imageConfig.withOriginalFile(new File(realPath));
                break;
            case REQUEST_LAUNCH_VIDEO_LIBRARY:
                // Picked videos are answered at once with uri and path; they are not uploaded.
                responseHelper.putString("uri", intent.getData().toString());
                responseHelper.putString("path", getRealPathFromURI(intent.getData()));
                responseHelper.invokeResponse(callback);
                callback = null;
                return;
            case REQUEST_LAUNCH_VIDEO_CAPTURE:
                realPath = getRealPathFromURI(intent.getData());
                responseHelper.putString("uri", intent.getData().toString());
                responseHelper.putString("path", realPath);
                // Asks the media scanner to index the newly recorded video before answering.
                MediaUtils.fileScan(reactContext, realPath);
                responseHelper.invokeResponse(callback);
                callback = null;
                return;
        }

        // Reads EXIF data of imageConfig's original file into the response. On failure the files
        // prepared for this request are removed and the error message is returned.
        MediaUtils.ReadExifResult result = MediaUtils.readExifInterface(responseHelper, imageConfig);
        if (result.error != null) {
            MediaUtils.removeUselessFiles(requestCode, imageConfig);
            responseHelper.putInt("err_code", ErrorCode_other);
            responseHelper.putString("err_mesg", result.error.getMessage());
            responseHelper.invokeResponse(callback);
            callback = null;
            return;
        }

        // Each option is optional and defaults to an empty string.
        String memberid = "";
        if(options.hasKey("memberid")){
            memberid = options.getString("memberid");
        }
        if(options.hasKey("nickname")){
            options.getString("nickname");
        }
        String biztype = "";
        if(options.hasKey("biztype")){
            biztype = options.getString("biztype");
        }
        String oldfilename = "";
        if(options.hasKey("oldfilename")){
            oldfilename = options.getString("oldfilename");
        }
        // eg: biztype_memberid_yyyyMMddHHmmss.jpg
        String key = biztype+"_"+memberid+"_"+ getNameByCurrentime()+".jpg";

        // A new configuration and UploadManager are built on every result, pinned to a fixed zone.
        Configuration config = new Configuration.Builder()
                .zone(FixedZone.zone2)
                .build();

        UploadManager uploadManager = new UploadManager(config);
        // Keys with the "x:" prefix are sent as custom variables with the upload.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("x:memberid",memberid);
        params.put("x:thumbimage","");
        params.put("x:biztype",biztype);
        params.put("x:oldfilename",oldfilename);
        // Each progress callback shows a toast with the percent truncated to an int, so 0.456
        // shows as 45%.
        UploadOptions uopt = new UploadOptions(params, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                Toast.makeText(reactContext, "上传进度"+((int) (percent*100))+"%", Toast.LENGTH_LONG).show();
            }
        }, null);

        // Only image results reach the upload; both video cases returned above.
        if(requestCode == REQUEST_LAUNCH_IMAGE_CAPTURE || requestCode == REQUEST_LAUNCH_IMAGE_LIBRARY){

            File big = imageConfig.original;
            // Target size in megabytes, 3 by default, read as a float from options.maxSize.
            final float f = this.options.hasKey("maxSize") ? (float)this.options.getDouble("maxSize") : 3;//mb 设置的压缩后图片的大小
            if (big.exists() && big.isFile()) {
                Log.i(tag, "图片大小:" + big.length()/1024/1024 + "\n");
                // Compression starts only above f+0.1 MB. With f = 3 the limit is (int)(1048576 ×
                // 3.1) = 3250585 bytes, so a 3.05 MB file is uploaded unchanged.
                if(big.length() > (int) (1024*1024*(f+0.1))){
                    float scale = 1;
                    int target = (int) (1024*1024*f);
                    // Each sample step shrinks both width and height, so the scale is the square
                    // root of the size ratio. For a 12 MB file and f = 3 the ratio is 4, the scale
                    // 2 and inSampleSize 2. BitmapFactory rounds sample sizes down to a power of
                    // two.
                    scale = (float) Math.sqrt((float)big.length()/target);//压缩比

                    BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
                    bitmapOption.inJustDecodeBounds = false;
                    bitmapOption.inSampleSize = (int) Math.ceil(scale);
                    Bitmap smap = BitmapFactory.decodeFile(big.getAbsolutePath(), bitmapOption);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Re-encoded as JPEG at quality 100, so the output size only roughly follows
                    // the target.
                    smap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    try {
                        File path = Environment.getExternalStorageDirectory();
                        // Every compression writes the same file in the external storage root and
                        // overwrites the last one. realPath then points there, while
                        // imageConfig.original still names the uncompressed file.
                        File new_files = new File(path, "newImg.jpg");
                        FileOutputStream fos = new FileOutputStream(new_files);
                        try {
                            fos.write(stream.toByteArray());
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        realPath = new_files.getAbsolutePath();
                        Log.i(tag, "改变后图片大小:" + new_files.length()/1024/1024 + "\n");
                    } catch (IOException e) {
                        responseHelper.putInt("err_code", ErrorCode_other);
                        responseHelper.putString("err_mesg", "图片压缩错误");
                        responseHelper.invokeResponse(callback);
                        callback = null;
                        return;
                    }
                }
            }
            // The upload runs asynchronously; the callback is answered in the completion handler,
            // after this method has returned.
            uploadManager.put(realPath, key, "YOUR_QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
                @Override
                public void complete(String uploadKey, ResponseInfo info, JSONObject res) {
                    //res包含hash、key等信息
                    if(info.isOK()){//监听图片上传成功回调
                        try {
                            // The server response must hold integer "status" and "data" fields. If
                            // either is missing, the JSONException path reports info.error.
                            int status = res.getInt("status");
                            int fileid = res.getInt("data");
                            WritableMap uploadinfo = Arguments.createMap();
                            responseHelper.putInt("err_code", ErrorCode_no_error);
                            responseHelper.putString("err_mesg", "");
                            uploadinfo.putString("filename", key);
                            uploadinfo.putInt("status", status);
                            uploadinfo.putInt("fileid", fileid);
                            // On success err_code 0 and an empty message are put in the helper,
                            // and the key, status and fileid map is passed to invokeErrorResponse.
                            responseHelper.invokeErrorResponse(callback, uploadinfo);
                            callback = null;
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            responseHelper.putInt("err_code", ErrorCode_other);
                            responseHelper.putString("err_mesg", info.error);
                            responseHelper.invokeResponse(callback);
                            callback = null;
                            return;
                        }
                    }else{//监听图片上传失败回调
                        responseHelper.putInt("err_code", ErrorCode_other);
                        responseHelper.putString("err_mesg", info.error);
                        responseHelper.invokeResponse(callback);
                        callback = null;
                        return;
                    }

                }
            }, uopt);
        }

        // Runs right after the upload is queued, not after it finishes. It applies only to camera
        // photos with saveToCameraRoll set and takes the returned config on success.
        if (imageConfig.saveToCameraRoll && requestCode == REQUEST_LAUNCH_IMAGE_CAPTURE) {
            MediaUtils.RolloutPhotoResult rolloutPhotoResult = MediaUtils.rolloutPhotoFromCamera(imageConfig);
            if (rolloutPhotoResult.error != null) {
                MediaUtils.removeUselessFiles(requestCode, imageConfig);
                String errorMessage = "将图像移动到相机胶卷时出错: " + rolloutPhotoResult.error.getMessage();
                responseHelper.putInt("err_code", ErrorCode_other);
                responseHelper.putString("err_mesg", errorMessage);
                responseHelper.invokeResponse(callback);
                callback = null;
                return;
            } else {
                imageConfig = rolloutPhotoResult.imageConfig;
                Uri newUri = Uri.fromFile(imageConfig.getActualFile());
            }
        }

        // Once options is null the permission listener ignores results until a new call stores
        // options again.
        options = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    private String getNameByCurrentime() {
        // Second resolution in the default locale and time zone.
        final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return sDateFormat.format(new Date(System.currentTimeMillis())); // 当前时间
    }
    /**
     * RealPathFromURI
     *
     * 通过图片的URI, 找到图片的文件路径
     */
    @NonNull
    private String getRealPathFromURI(@NonNull Uri contentUri) {
        // The returned path can be null or a URL; the library branch of onActivityResult checks
        // for both.
        return RealPathUtil.getRealPathFromURI(reactContext, contentUri);
    }

    /**
     * Copies the content behind uri into the external cache as "photo-" plus its last path
     * segment. Any exception goes to the caller, which reports ErrorCode_no_photofile.
     */
    private File createFileFromURI(Uri uri) throws Exception {
        File cacheDir = reactContext.getExternalCacheDir();
        File file = new File(cacheDir, "photo-" + uri.getLastPathSegment());
        String basePath = (cacheDir != null ? cacheDir : new File("")).getCanonicalPath();
        // The canonical-path check rejects a last segment that would leave the cache directory.
        // For example, "../x" resolves outside it and throws.
        if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + uri.getLastPathSegment());
        }
        InputStream input = reactContext.getContentResolver().openInputStream(uri);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Copies in 4 KB blocks until read returns -1; output is closed only if it was opened,
            // and input is always closed.
            byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();

        } finally {
            if (output != null) {
                output.close();
            }
            input.close();
        }
        return file;
    }

    private String getBase64StringFromFile(String absoluteFilePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(absoluteFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] bytes = output.toByteArray();
        // NO_WRAP keeps the base64 text on one line, without the breaks the default flags add.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private void putExtraFileInfo(@NonNull String path, @NonNull ResponseHelper response) {
        File file = null;
        try {
            file = new File(path);
            // A missing file gives length 0, not an exception.
            response.putDouble("fileSize", file.length());
            response.putString("fileName", file.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // type
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        // The MIME type is looked up from the path's extension; an unknown extension can leave
        // "type" null.
        if (extension != null) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            response.putString("type", type);
        }
    }

    private void parseOptions(ReadableMap options) {
        // Every field is reset to its default before reading, so a value from an earlier call
        // never carries over when a key is absent.
        noData = false;
        if (options.hasKey("noData")) {
            noData = options.getBoolean("noData");
        }
        imageConfig = imageConfig.updateFromOptions(options);

        pickVideo = false;
        if (options.hasKey("mediaType") && options.getString("mediaType").equals("video")) {
            pickVideo = true;
        }

        videoQuality = 1;
        // Only the exact string "low" selects 0; any other value leaves 1.
        if (options.hasKey("videoQuality") && options.getString("videoQuality").equals("low")) {
            videoQuality = 0;
        }

        videoDurationLimit = 0;
        if (options.hasKey("durationLimit")) {
            videoDurationLimit = options.getInt("durationLimit");
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under the name held in tag, "ImageUploadManager".
        return tag;
    }
}
