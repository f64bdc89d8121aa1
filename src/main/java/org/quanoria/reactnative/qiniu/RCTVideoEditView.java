/*
 * Shows a React Native view that picks a video or images with PictureSelector, uploads them to
 * Qiniu storage and reports each outcome to JavaScript as a "topChange" event. setPkMediaType
 * drives the flow: type 0 opens the video picker and inflates a preview layout, and setFilePath
 * then loads the picked file, loops playback and wires the upload button; other types open the
 * image picker, and onGetResult uploads each picked image on its own thread. A video goes up in
 * two steps: UploadOnClickListener uploads a frame from the file as a thumbnail, then UploadVideo
 * sends the video with that thumbnail's key, and the uploader calls this class back with progress
 * and the result. The shared mIsUpload flag turns the button into a cancel control while a video
 * upload runs, and setFilePath depends on the layout that setPkMediaType(0) inflates.
 */
package org.quanoria.reactnative.qiniu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoUploader;
import com.qiniu.pili.droid.shortvideo.PLUploadProgressListener;
import com.qiniu.pili.droid.shortvideo.PLUploadResultListener;
import com.qiniu.pili.droid.shortvideo.PLUploadSetting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.quanoria.reactnative.R;
import org.quanoria.reactnative.qiniu.permissions.OnImagePickerPermissionsCallback;
import org.quanoria.reactnative.qiniu.utils.Constant;
import org.quanoria.reactnative.qiniu.utils.FileUtils;
import org.quanoria.reactnative.qiniu.view.DiyVideoView;

/**
 * Registered as its own upload listener, so onUploadVideoSuccess, onUploadVideoFailed and
 * onUploadProgress receive the calls for the uploader that UploadVideo creates.
 */
public class RCTVideoEditView extends FrameLayout implements PLUploadResultListener, PLUploadProgressListener {

    private static final String TAG = "RCTVideoEditView";

    private static final int SLICE_COUNT = 8;
    /**
     * Held as a ThemedReactContext rather than a plain Context because the view needs
     * getCurrentActivity for the pickers and permission requests, and getJSModule to send events.
     */
    public final ThemedReactContext mContext;

    // 选择展示几列图片
    private int mSelectVideoCols = 4;
    //用户ID
    private int mMemberId = 0;
    //用户昵称
    private String mNickName = "未命名";
    //控制上传接口，获取七牛上传token，视频、相册等
    private String mBizType = "00_20";
    //文件名称
    private String mOldFileName = "未命名";
//    缩略图最大可选择秒数：3s
    private float mMaxThumbSize = 3;
    /**
     * Local path of the picked video. setFilePath sets it after resolving a content URI, and
     * takePicture and UploadVideo read it; it stays empty until then.
     */
    private String mFilePath = "";
    /**
     * Screen size in pixels, read once in the constructor from the default display's metrics.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;
    /***
     * 0选视频1选头像2选相册图片
     */
    private int mPkMediaType = 1;

    /***
     * 单次上传
     */
    private int maxImageSize = 1;
    //相册选择图最大个数
    private int maxSelectedPhoto = 9;
    //相册选择图针对认证和相册生效，最终图最大质量
    private int mImageQuality = 1;
    /*
     * 图片须选择空间,0正常资源空间,1PK空间，2访客空间
     * */
    private int mQnBucketType = 0;
    //视频帧数
    private int mVideoFrameCount;
    //视频时长
    private long mDurationMs;
    //媒体文件
    private PLMediaFile mMediaFile;

    /**
     * Root of the inflated trim layout. Only setPkMediaType(0) assigns it, and setFilePath finds
     * the preview and the upload button through it.
     */
    private View view;
    /**
     * Null until setFilePath runs; play and onAttachedToWindow check for null, so they do nothing
     * before a file is loaded.
     */
    private DiyVideoView videoView;
    //上传视频
    private Button mUploadBtn;
    //上传任务管理类
    private PLShortVideoUploader mVideoUploadManager;
    //上传进度条
    private ProgressBar mProgressBarDeterminate;
    //从视频库选择视频的请求码
    public static final int REQUEST_LAUNCH_VIDEO_LIBRARY = 15001;
    public static final int ErrorCode_ZeroVideo = 1;
    //授予访问视频库权限时Error
    public static final int ErrorCode_VideoAccessDenied = 2;
    //选中视频时Error
    public static final int ErrorCode_CancelVideo = 3;
    public final static String Thigh_video_1 = "00_20";
    /**
     * Request codes handed to the permission request; the listener compares the returned code with
     * these to decide whether to reopen the video picker.
     */
    public static final int REQUEST_PERMISSIONS_FOR_CAMERA = 14001;
    public static final int REQUEST_PERMISSIONS_FOR_LIBRARY = 14002;
    /**
     * Static, so all instances share these lists. onGetResult replaces both at the start of each
     * batch, and every successful image upload adds to them until the count reaches the batch
     * size.
     */
    public static ArrayList<String> resultImagePath = new ArrayList<>();
    public static WritableArray imageList = new WritableNativeArray();

    public RCTVideoEditView(ThemedReactContext context) {
        this(context, null);
    }

    public RCTVideoEditView(ThemedReactContext context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Captures the screen size once, because mScreenWidth and mScreenHeight are final and can only
     * be assigned here.
     */
    public RCTVideoEditView(ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
    }

    /***
     * 选择展示几列
     * @param mSelectVideoCols
     */
    void setSelectVideoCols(int mSelectVideoCols) {
        this.mSelectVideoCols = mSelectVideoCols;
    }

    /**
     * 货主人Id
     *
     * @param mMemberId
     */
    void setMemberId(int mMemberId) {
        this.mMemberId = mMemberId;
    }

    /**
     * 货主人昵称
     *
     * @param mNickName
     */
    void setNickName(String mNickName) {
        this.mNickName = mNickName;
    }

    /**
     * 业务类型
     *
     * @param mBizType
     */
    void setBizType(String mBizType) {
        this.mBizType = mBizType;
    }

    /**
     * 文件名
     *
     * @param mOldFileName
     */
    void setOldFileName(String mOldFileName) {
        this.mOldFileName = mOldFileName;
    }

    /**
     * 视频裁剪最大秒数
     *
     * @param mMaxThumbSize
     */
    void setMaxThumbSize(float mMaxThumbSize) {
        this.mMaxThumbSize = mMaxThumbSize;
    }

    /**
     * 仅允许选择的图片最大个数
     *
     * @param maxImageSize
     */
    void setMaxImageSize(int maxImageSize) {
        this.maxImageSize = maxImageSize;
    }

    /**
     * Setting the type also opens the matching picker at once. openImagePicker reads
     * maxSelectedPhoto when it is called, so a setMaxSelectedPhoto call that comes later does not
     * change a picker that is already open.
     */
    void setPkMediaType(int mPkMediaType) {
        this.mPkMediaType = mPkMediaType;
        if (mPkMediaType == 0) {
            //视频上传
            openVideoPicker();
            // The layout is inflated even when openVideoPicker returns early to ask for
            // permissions; setFilePath needs it, because it looks up the preview and the upload
            // button in it.
            view = View.inflate(mContext, R.layout.pl_video_edit_trim, null);
            DiyVideoView preview = view.findViewById(R.id.preview);
            mProgressBarDeterminate = view.findViewById(R.id.progressBar);
            mProgressBarDeterminate.setMax(100);
            preview.setZOrderOnTop(true); // 防止闪屏
            addView(view);
        } else {
            //1:上传头像，2:选择多张图片
            if (mPkMediaType == 1) setMaxSelectedPhoto(1);
            // For type 1, maxSelectedPhoto was just forced to 1, so openImagePicker opens in
            // SINGLE mode; for type 2 the current maximum (9 by default) applies in MULTIPLE mode.
            openImagePicker();
        }

    }

    /**
     * 相册选择图最大个数
     *
     * @param maxSelectedPhoto
     */
    void setMaxSelectedPhoto(int maxSelectedPhoto) {
        this.maxSelectedPhoto = maxSelectedPhoto;
    }

    void setImageQuality(int mImageQuality) {
        this.mImageQuality = mImageQuality;
    }

    /**
     * 七牛空间类型
     * 0正常资源空间  1：PK空间   2：访客空间
     *
     * @param mQnBucketType
     */
    void setQnBucketType(int mQnBucketType) {
        this.mQnBucketType = mQnBucketType;
    }

    /**
     * Both pickers pass this list to selectionMedia as the items already chosen.
     */
    void setSelectList(List<LocalMedia> selectList) {
        this.selectList = selectList;
    }

    void setFilePath(String mFilePath) {
        // Any path with "content" anywhere in it is treated as a content URI and resolved to a
        // file path through FileUtils; other strings are used as given.
        if (mFilePath.indexOf("content") != -1) {
            Uri uri = Uri.parse(mFilePath);
            mFilePath = FileUtils.getFilePathByUri(mContext, uri);
        }
        this.mFilePath = mFilePath;
        //PLMediaFile 初始化
        mMediaFile = new PLMediaFile(mFilePath);
        mDurationMs = mMediaFile.getDurationMs();
        // Resets the play range to the whole clip: for a 12500 ms file, begin is 0 and end is
        // 12500, so the preview loops over all of it until calculateRange narrows it.
        mSelectedEndMs = mDurationMs;
        mSelectedBeginMs = 0;
        mVideoFrameCount = mMediaFile.getVideoFrameCount(false);

        //视频控件初始化
        videoView = view.findViewById(R.id.preview);
        videoView.setZOrderOnTop(true); // 防止闪屏
        videoView.setVideoPath(mFilePath);

        mUploadBtn = view.findViewById(R.id.upload_btn);
        mUploadBtn.setText("上传");
        // Every call attaches a new listener to the button, replacing the previous one.
        mUploadBtn.setOnClickListener(new UploadOnClickListener());

        // Playback restarts from the range start on completion, which keeps the preview looping.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play();
            }
        });
        play();
    }

    void onGetResult(List<LocalMedia> result) {
        int picSize = result.size();
        imageList = new WritableNativeArray();
        resultImagePath = new ArrayList<>();
        // Numbering starts at 1 and each image carries its index into its key. Keys that share the
        // same second-resolution timestamp therefore still differ: three images end in _1.jpg,
        // _2.jpg and _3.jpg.
        int i = 1;
        for (LocalMedia media : result) {
            File file;
            String realPath;
            // A cropped item is uploaded from its cut path, otherwise from its original path.
            if (media.isCut()) {
                file = new File(media.getCutPath());
                realPath = media.getCutPath();
            } else {
                file = new File(media.getPath());
                realPath = media.getPath();
            }

            uploadManagerQiNiu(realPath, file, picSize, i);
            i++;
        }
    }

    /**
     * Runs on a new thread, so getting the token from Constant and starting the upload stay off
     * the caller's thread. With biz type B, member 7 and index 2, the key is
     * B_7_<yyyyMMddHHmmss>_2.jpg.
     */
    private void uploadManagerQiNiu(final String realPath, final File file, final int picSize, final int index) {
        new Thread() {
            public void run() {
                String token_image = Constant.getQiniuUploadToken(mQnBucketType);
                String prefixName = getNameByCurrentime();
                final String fileName = mBizType + "_" + mMemberId + "_" + prefixName + "_" + index + ".jpg";
                // Every image upload builds its own UploadManager with a fixed zone, so the
                // threads share no upload state.
                Configuration config = new Configuration.Builder().zone(FixedZone.zone2).build();
                UploadManager uploadManager = new UploadManager(config);

                // Keys starting with x: are Qiniu custom variables sent along with the file; for
                // images, thumbimage is left empty.
                HashMap<String, String> params = new HashMap<>();
                params.put("x:memberid", mMemberId + "");
                params.put("x:thumbimage", "");
                params.put("x:biztype", mBizType);
                params.put("x:oldfilename", mOldFileName);
                // The progress handler does nothing, so image uploads report no progress for each
                // file; the count is shown only in the toast on completion.
                UploadOptions options = new UploadOptions(params, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {
                            }
                        }, null);

                // Only logs the size in whole megabytes, and integer division turns anything under
                // 1 MB into 0. put below takes the path, so this check does not decide whether the
                // upload runs.
                if (file.exists()) {
                    if (file.isFile()) {
                        long fileSize = file.length();
                        long size = fileSize / 1024 / 1024;
                        Log.i(TAG, "图片大小:" + size + "\n");
                    }
                }

                uploadManager.put(realPath, fileName, token_image,
                        new UpCompletionHandler() {
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if (info.isOK()) {
                                    try {
                                        // The file id is read as an integer from the response's
                                        // data field; a response without it goes to the
                                        // JSONException branch, which reports failure.
                                        int fileId = res.getInt("data");
                                        // Type 1 sends one event per upload. Type 2 collects the
                                        // ids and sends onMultiFilesUploaded once all picSize
                                        // uploads in the batch have succeeded.
                                        if (mPkMediaType == 1) {
                                            WritableMap map = Arguments.createMap();
                                            map.putInt("status", 1);
                                            map.putInt("fileid", fileId);
                                            sendEvent("onImageFileUploaded", map);
                                        }
                                        if (mPkMediaType == 2) {
                                            resultImagePath.add(key);
                                            WritableMap map = Arguments.createMap();
                                            map.putInt("fileid", fileId);
                                            imageList.pushMap(map);

                                            Toast.makeText(mContext, "上传进度" + resultImagePath.size() + "/" + picSize, Toast.LENGTH_LONG).show();

                                            // Completion goes by count: with picSize 3, success
                                            // fires when the third key is added. Only successful
                                            // uploads are counted, so a failed image keeps the
                                            // total below picSize for that batch.
                                            if (picSize == resultImagePath.size()) {
                                                invokeSuccessWithResult(imageList);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        invokeFailWithResult();
                                    }
                                } else {
                                    invokeFailWithResult();
                                }

                            }
                        }, options);
            }
        }.start();
    }

    /**
     * Sends the collected ids as fileidArray only for media type 2; for any other type it sends
     * nothing.
     */
    void invokeSuccessWithResult(WritableArray array) {
        WritableMap map = Arguments.createMap();
        if (mPkMediaType == 2) {
            map.putInt("status", 1);
            map.putArray("fileidArray", array);
            sendEvent("onMultiFilesUploaded", map);
        }

    }

    /**
     * Reports status 0 only for media type 2, so a failed single image upload (type 1) sends no
     * event.
     */
    void invokeFailWithResult() {
        WritableMap map = Arguments.createMap();
        if (mPkMediaType == 2) {
            map.putInt("status", 0);
            sendEvent("onMultiFilesUploaded", map);
        }
    }

    /**
     * Builds a map describing a picked image. inJustDecodeBounds makes decodeFile read only the
     * size, so no bitmap is allocated for width and height.
     */
    private WritableMap getImageResult(LocalMedia media, Boolean includeBase64) {

        WritableMap image = new WritableNativeMap();
        String path = media.getPath();
        // Compressed or cropped items take their file data from the compress path, while
        // original_uri below still points at the cut or original path.
        if (media.isCompressed() || media.isCut()) {
            path = media.getCompressPath();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        image.putDouble("width", options.outWidth);
        image.putDouble("height", options.outHeight);
        image.putString("type", "image");
        image.putString("uri", "file://" + path);
        // The file length is cast to int, so the size is exact only for files under 2 GB.
        image.putInt("size", (int) new File(path).length());
        if (includeBase64) {
            image.putString("base64", getBase64StringFromFile(path));
        }
        if (media.isCut()) {
            image.putString("original_uri", "file://" + media.getCutPath());
        } else {
            image.putString("original_uri", "file://" + media.getPath());
        }

        return image;
    }

    /**
     * Reads the whole file into memory in 8 KB chunks and returns it as a data URI labeled
     * image/jpeg, whatever the real format is. It returns null if the file cannot be opened; a
     * read error partway through keeps the bytes read so far.
     */
    private String getBase64StringFromFile(String absoluteFilePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(absoluteFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        byte[] bytes;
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

        bytes = output.toByteArray();
        return "data:image/jpeg;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


    /**
     * Second step of a video upload, called with the thumbnail's key, or with an empty string when
     * no frame was saved. It creates a new uploader on every call with this view as listener. The
     * video key is bizType_memberId_timestamp.mp4 and shares its timestamp with the thumbnail's
     * .jpg key.
     */
    public void UploadVideo(Configuration config, String prefixName, String token_video, String key_thumb) {
        PLUploadSetting setting = new PLUploadSetting();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("x:memberid", mMemberId + "");
        params.put("x:thumbimage", key_thumb);
        params.put("x:biztype", mBizType);
        params.put("x:oldfilename", "");
        setting.setParams(params);
        mVideoUploadManager = new PLShortVideoUploader(mContext, setting);
        mVideoUploadManager.setUploadProgressListener(this);
        mVideoUploadManager.setUploadResultListener(this);
        String fileName = mBizType + "_" + mMemberId + "_" + prefixName + ".mp4";
        // The progress bar takes the button's place for as long as the upload runs; the result
        // callbacks show the button again.
        mProgressBarDeterminate.setVisibility(View.VISIBLE);
        mUploadBtn.setVisibility(View.INVISIBLE);
        // Setting this flag switches the upload button into cancel mode. mVideoUploadManager is
        // assigned above, so the cancel branch always has a manager to call. It is set before the
        // upload starts, since the uploader can report a failure at once.
        mIsUpload = true;
        mVideoUploadManager.startUpload(mFilePath, fileName, token_video);
    }

    /**
     * The time is in microseconds, as MediaMetadataRetriever expects; a negative value lets the
     * retriever return any frame it considers representative. Any failure gives null, and the
     * retriever is released in every case.
     */
    private Bitmap takePicture(long current) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (mFilePath != null) {
            try {
                retriever.setDataSource(mFilePath);
                bitmap = retriever.getFrameAtTime(current);
            } catch (Exception ex) {
                ex.printStackTrace();
                bitmap = null;
            }

        }

        // release() declares IOException from API 29.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds the timestamp from the default locale and time zone, with one-second resolution; two
     * uploads within the same second get the same prefix.
     */
    private String getNameByCurrentime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Reports status 1 with the file id from the data field, or status 0 if the field is missing.
     * Both paths clear mIsUpload, so the next click starts a new upload rather than cancelling.
     */
    @Override
    public void onUploadVideoSuccess(JSONObject response) {
        try {
            int fileId = response.getInt("data");
            WritableMap map = Arguments.createMap();
            map.putInt("status", 1);
            map.putInt("fileid", fileId);
            sendEvent("onVideoFileUploaded", map);
            mUploadBtn.setVisibility(View.INVISIBLE);
            mUploadBtn.setVisibility(View.VISIBLE);
            mIsUpload = false;
        } catch (JSONException e) {
            WritableMap map = Arguments.createMap();
            map.putInt("status", 0);
            sendEvent("onVideoFileUploaded", map);
            mUploadBtn.setVisibility(View.VISIBLE);
            mIsUpload = false;
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadVideoFailed(int statusCode, String message) {
//        提示上传失败，框架报错了
        WritableMap map = Arguments.createMap();
        map.putInt("status", 0);
        sendEvent("onVideoFileUploaded", map);
        mUploadBtn.setVisibility(View.VISIBLE);
        mIsUpload = false;
    }

    /**
     * percentage runs from 0 to 1 and is scaled to the bar's maximum of 100, so 0.374 becomes 37.
     * The bar is hidden only when the value is exactly 1.
     */
    @Override
    public void onUploadProgress(String fileName, double percentage) {
        // 更新进度条
        mProgressBarDeterminate.setProgress((int) (percentage * 100));
        if (1 == percentage) {
            mProgressBarDeterminate.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * 播放范围，单位毫秒
     */
    private long mSelectedBeginMs;
    /**
     * Once playback reaches this end, in milliseconds, the tracking loop seeks back to
     * mSelectedBeginMs.
     */
    private long mSelectedEndMs;
    /**
     * Trim handles placed by leftMargin inside a RelativeLayout; the update methods below keep
     * them from crossing each other.
     */
    private View mHandlerLeft;
    private View mHandlerRight;
    /**
     * 媒体剪切总长度
     */
    private int mSlicesTotalLength;
    /**
     * 选择区域图片列表，用于动态计算展示和隐藏
     */
    private LinearLayout mFrameListView;


    /**
     * Keeps the left handle between the parent's left edge and the right handle. With the right
     * handle at x=500 and the left one 40 wide, a drag to 480 lands at 460, so the handles touch
     * without overlapping.
     */
    private void updateHandlerLeftPosition(float position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerLeft.getLayoutParams();
        if (mHandlerLeft.getWidth() + position > mHandlerRight.getX()) {
            params.leftMargin = (int) (mHandlerRight.getX() - mHandlerLeft.getWidth());
        } else if (position < 0) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = (int) position;
        }
        mHandlerLeft.setLayoutParams(params);
    }

    /**
     * Switches the right handle from right-aligned to left-aligned so that leftMargin can place
     * it. It is then clamped between the left handle's right edge and the point where its center
     * reaches the end of the strip: with the strip at x=20, 800 long and the handle 40 wide, a
     * drag to 805 lands at 800.
     */
    private void updateHandlerRightPosition(float position) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHandlerRight.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        if (position < mHandlerLeft.getX() + mHandlerLeft.getWidth()) {
            params.leftMargin = (int) (mHandlerLeft.getX() + mHandlerLeft.getWidth());
        } else if (position + mHandlerRight.getWidth() / 2 > mFrameListView.getX() + mSlicesTotalLength) {
            params.leftMargin = (int) (mFrameListView.getX() + mSlicesTotalLength - mHandlerRight.getWidth() / 2);
        } else {
            params.leftMargin = (int) position;
        }
        mHandlerRight.setLayoutParams(params);
    }

    /**
     * Takes both handle centers as fractions of the strip length, clamps them to 0..1 and scales
     * them by the duration. With the strip at x=20 and 800 long, a left handle at x=200 and 40
     * wide has its center at 220, offset 200, which is 0.25; a 12000 ms clip then begins at 3000
     * ms. Playback then restarts from the new start.
     */
    private void calculateRange() {
        float start = mHandlerLeft.getX() + mHandlerLeft.getWidth() / 2 - mFrameListView.getX();
        float end = mHandlerRight.getX() + mHandlerRight.getWidth() / 2 - mFrameListView.getX();
        // 计算出起始位置的百分比
        start = 1.0f * start / mSlicesTotalLength;
        start = clamp(start);
        // 计算出结束位置的百分比
        end = 1.0f * end / mSlicesTotalLength;
        end = clamp(end);
        Log.i(TAG, "begin percent: " + start + " end percent: " + end);
        mSelectedBeginMs = (long) (start * mDurationMs);
        mSelectedEndMs = (long) (end * mDurationMs);
        Log.i(TAG, "new range: " + mSelectedBeginMs + "-" + mSelectedEndMs);
        updateRangeText();
        play();
    }

    /**
     * Resumes the loop check only once a video has been loaded, because the tracking runnable
     * dereferences videoView.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (videoView != null) {
            startTrackPlayProgress();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the polling so that no pending tick keeps running against the view after it leaves
        // the window.
        super.onDetachedFromWindow();
        stopTrackPlayProgress();
    }

    /**
     * Created on the constructing thread's looper, so the tracking ticks run on that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Clears pending ticks first, so repeated calls from play keep a single loop running. Every
     * 100 ms it seeks back to the range start once playback has passed the range end; a 3000–9000
     * range loops within that span and can overshoot by up to about 100 ms.
     */
    private void startTrackPlayProgress() {
        stopTrackPlayProgress();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView.getCurrentPosition() >= mSelectedEndMs) {
                    videoView.seekTo((int) mSelectedBeginMs);
                }
                mHandler.postDelayed(this, 100);
            }
        }, 100);
    }

    private void stopTrackPlayProgress() {
        // A null token removes every callback and message posted to this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Seeks to the range start before starting, so a new range from calculateRange takes effect at
     * once.
     */
    private void play() {
        if (videoView != null) {
            videoView.seekTo((int) mSelectedBeginMs);
            videoView.start();
            startTrackPlayProgress();
        }
    }

    /**
     * All grant results are combined with AND, so a single denial counts as a denial. A full grant
     * for the library request reopens the video picker, and a full grant for the camera request
     * just returns true. Denials for either known code return false without an event; only other
     * request codes send onErrorOccurred.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(final int requestCode,
                                                  @NonNull final String[] permissions,
                                                  @NonNull final int[] grantResults) {
            boolean permissionsGranted = true;
            for (int i = 0; i < permissions.length; i++) {
                final boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                permissionsGranted = permissionsGranted && granted;
            }

            if (permissionsGranted) {
                if (requestCode == REQUEST_PERMISSIONS_FOR_LIBRARY) {
                    openVideoPicker();
                }
                return true;
            }

            if (requestCode == REQUEST_PERMISSIONS_FOR_CAMERA) {
                return false;
            } else if (requestCode == REQUEST_PERMISSIONS_FOR_LIBRARY) {
                return false;
            }
            WritableMap map = Arguments.createMap();
            map.putInt("errorCode", ErrorCode_VideoAccessDenied);
            sendEvent("onErrorOccurred", map);
            return false;
        }
    };

    /**
     * Opens the system document picker for video files, without PictureSelector. The result goes
     * to the activity with REQUEST_LAUNCH_VIDEO_LIBRARY. It returns silently when there is no
     * activity or while permissions are still missing.
     */
    public void opendVideoFromLibrary() {

        final Activity activity = mContext.getCurrentActivity();
        if (activity == null) {
            return;
        }

        // permissionsCheck returns false while a request is in flight; once the grant arrives, the
        // listener reopens openVideoPicker, not this method.
        if (!permissionsCheck(activity, REQUEST_PERMISSIONS_FOR_LIBRARY)) {
            return;
        }


        final Intent intent = new Intent();
        // Below API 19 ACTION_OPEN_DOCUMENT does not exist, so ACTION_GET_CONTENT is used there
        // instead.
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");

        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");

        }

        activity.startActivityForResult(intent, REQUEST_LAUNCH_VIDEO_LIBRARY);

    }

    private List<LocalMedia> selectList = new ArrayList<>();
    // The manager hands each picked selection back through setSelectList while this is true.
    boolean isRecordSelected = true;

    /**
     * 打开相册选择视频
     */
    private void openVideoPicker() {
        Activity activity = mContext.getCurrentActivity();
        // When permissions are missing, a request starts and this returns; once the library
        // request is granted, the listener calls this method again.
        if (!permissionsCheck(activity, REQUEST_PERMISSIONS_FOR_LIBRARY)) {
            return;
        }

        // Picks a single video, lists clips of up to 600 s, records for at most 60 s, and sends
        // the result to the activity's onActivityResult with request code 909.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()

                .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list

                .openClickSound(false)// 是否开启点击声音 true or false

                .isCamera(true)// 是否显示拍照按钮 true or false

                .maxSelectNum(1)// 最大图片选择数量

                .minSelectNum(1)// 最小选择数量

                .imageSpanCount(3)// 每行显示个数

                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选

                .previewVideo(true)// 是否可预览视频 true or false
                .videoQuality(1)// 视频录制质量 0 or 1
                .videoMaxSecond(600)// 显示多少秒以内的视频or音频也可适用
                .videoMinSecond(0)// 显示多少秒以内的视频or音频也可适用
                .recordVideoSecond(60)//视频秒数录制 默认60s
                .forResult(909);//结果回调onActivityResult code

    }

    /**
     * Uses SINGLE mode when the maximum is 1 and MULTIPLE otherwise; images are compressed and not
     * cropped, and the result returns with request code 188. Unlike the video picker, it checks no
     * permissions before opening.
     */
    private void openImagePicker() {
        // 进入相册 以下是例子：用不到的api可以不写
        int mSelectionMode = maxSelectedPhoto == 1 ? PictureConfig.SINGLE : PictureConfig.MULTIPLE;
        PictureSelector.create(mContext.getCurrentActivity())
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxSelectedPhoto)// 最大图片选择数量
                .minSelectNum(0)// 最小选择数量
                .imageSpanCount(3)// 每行显示个数
                .selectionMode(mSelectionMode)// 多选 or 单选PictureConfig.MULTIPLE : PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片
                .previewVideo(false)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)// 是否显示拍照按钮
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)  // glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩 true or false
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(4, 3)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)// 是否开启点击声音 true or false
                .cropCompressQuality(90)// 裁剪压缩质量 默认100
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .rotateEnabled(false)//裁剪是否可旋转图片 true or false
                .scaleEnabled(false)// 裁剪是否可放大缩小图片 true or false
                .selectionMedia(selectList)// 是否传入已选图片

                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * 选择图片：提示使用相册和照相机权限
     *
     * @param activity    当前视图的activity活动
     * @param requestCode 授权码
     */
    private boolean permissionsCheck(@NonNull final Activity activity, @NonNull final int requestCode) {
        // Needs both storage write and camera, and returns true only when both are granted.
        // Otherwise it either reports ErrorCode_VideoAccessDenied or starts a request whose result
        // goes to listener, and returns false in both cases.
        final String writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        final String cameraPermission = Manifest.permission.CAMERA;
        boolean permissionGranted =
                (ActivityCompat.checkSelfPermission(activity, writePermission)
                        == PackageManager.PERMISSION_GRANTED) &&
                        (ActivityCompat.checkSelfPermission(activity, cameraPermission)
                                == PackageManager.PERMISSION_GRANTED);

        if (!permissionGranted) {
            // This is true only when the system wants a rationale for both permissions; in that
            // case no request is made and JavaScript gets the error instead.
            final Boolean shouldShowRequest =
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            writePermission) &&
                            ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                    cameraPermission);

            if (shouldShowRequest) {
                WritableMap map = Arguments.createMap();
                map.putInt("errorCode", ErrorCode_VideoAccessDenied);
                sendEvent("onErrorOccurred", map);
            } else {
                final String[] permissions = new String[]{writePermission, cameraPermission};

                // The request goes through whichever interface the activity implements, checked in
                // this order; an activity that implements none of the three throws.
                if (activity instanceof ReactActivity) {
                    ((ReactActivity) activity).requestPermissions(permissions, requestCode, listener);
                } else if (activity instanceof PermissionAwareActivity) {
                    ((PermissionAwareActivity) activity).requestPermissions(permissions, requestCode, listener);

                } else if (activity instanceof OnImagePickerPermissionsCallback) {
                    ((OnImagePickerPermissionsCallback) activity).setPermissionListener(listener);
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                } else {
                    throw new UnsupportedOperationException(
                            activity.getClass().getSimpleName() +
                                    " must implement " +
                                    OnImagePickerPermissionsCallback.class.getSimpleName() +
                                    " or " +
                                    PermissionAwareActivity.class.getSimpleName());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Formats as mm:ss without wrapping minutes at 60: 125000 ms gives 02:05, and 3725000 ms gives
     * 62:05.
     */
    private String formatTime(long millis) {
        return String.format(Locale.CHINA, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    private void updateRangeText() {
    }

    /**
     * Every event goes to JavaScript as topChange on this view's id, with the event name under
     * type and the payload under params, so the JavaScript side tells events apart by type.
     */
    private void sendEvent(String eventName, @Nullable WritableMap params) {
        WritableMap event = Arguments.createMap();
        event.putMap("params", params);
        event.putString("type", eventName);
        mContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "topChange",
                event);
    }

    /**
     * Limits a fraction to 0..1: -0.1 becomes 0 and 1.2 becomes 1.
     */
    private float clamp(float v) {
        if (v < 0) {
            return 0;
        }
        if (v > 1.0f) {
            return 1.0f;
        }
        return v;
    }

    /**
     * True from just before the video upload starts until a result callback or a cancel; the
     * thumbnail step runs while it is still false.
     */
    private boolean mIsUpload = false;

    //上传按钮：先上传缩略图再上传视频，上传中再次点击则取消上传
    public class UploadOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!mIsUpload) {

                // Both tokens are fetched before anything is uploaded, and the video token is kept
                // for the second step.
                final String token_thumb = Constant.getQiniuThumbToken(mQnBucketType);
                final String token_video = Constant.getQiniuUploadToken(mQnBucketType);
                final String prefixName = getNameByCurrentime();
                // Uses the same timestamp as the video key that UploadVideo builds, so the two
                // keys differ only in extension.
                final String fileName = mBizType + "_" + mMemberId + "_" + prefixName + ".jpg";
                Configuration config = new Configuration.Builder().zone(FixedZone.zone2).build();
                UploadManager uploadManager = new UploadManager(config);

                HashMap<String, String> params = new HashMap<>();
                UploadOptions options = new UploadOptions(params, null, false,
                        new UpProgressHandler() {
                            public void progress(String key, double percent) {

                            }
                        }, null);
                // A null frame means no thumbnail, and the video then goes up with an empty
                // thumbnail key.
                Bitmap bitmap = takePicture(-1);
                String path = "";
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Compressed at JPEG quality 100 and written to a fixed file name on external
                    // storage, which every click overwrites.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    try {
                        File sdcard = Environment.getExternalStorageDirectory();
                        File file = new File(sdcard, "newImg.jpg");
                        path = file.getAbsolutePath();
                        FileOutputStream stream = new FileOutputStream(file);
                        try {
                            stream.write(baos.toByteArray());
                            stream.flush();
                        } finally {
                            stream.close();
                        }
                    } catch (IOException e) {
                        // A write failure ends the click with status 0, and no video upload
                        // starts.
                        path = "";
                        WritableMap map = Arguments.createMap();
                        map.putInt("status", 0);
                        sendEvent("onVideoFileUploaded", map);
                        return;
                    }
                }

                // With a saved thumbnail, the video starts only after the thumbnail upload
                // succeeds and returns its key; without one, the video goes up at once.
                if (path != "") {
                    uploadManager.put(path, fileName, token_thumb,
                            new UpCompletionHandler() {
                                public void complete(String key, ResponseInfo info, JSONObject res) {
                                    if (info.isOK()) {
                                        try {
                                            // The thumbnail response's key becomes x:thumbimage on
                                            // the video upload; a missing key reports status 0,
                                            // and the video is not uploaded.
                                            String key_thumb = res.getString("key");
                                            //上传视频
                                            UploadVideo(config, prefixName, token_video, key_thumb);
                                        } catch (JSONException e) {
                                            WritableMap map = Arguments.createMap();
                                            map.putInt("status", 0);
                                            sendEvent("onVideoFileUploaded", map);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A failed thumbnail upload reports status 0 and stops
                                        // there, so the video is not sent.
                                        WritableMap map = Arguments.createMap();
                                        map.putInt("status", 0);
                                        sendEvent("onVideoFileUploaded", map);
                                    }

                                }
                            }, options);
                } else {
                    //上传视频
                    UploadVideo(config, prefixName, token_video, "");
                }
            } else {
                // Cancels the running uploader, hides the progress bar and clears the flag, so the
                // next click starts over with fresh tokens and a new timestamp.
                mVideoUploadManager.cancelUpload();
                mProgressBarDeterminate.setVisibility(View.INVISIBLE);
                mUploadBtn.setText("上传");
                mIsUpload = false;
            }
        }
    }
}
