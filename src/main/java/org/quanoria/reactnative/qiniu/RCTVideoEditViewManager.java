/*
 * Exposes RCTVideoEditView to React Native as the RCTVideoEdit component, forwarding each JS prop
 * straight to the view's setter. Media picked in another activity comes back through an
 * activity-result listener registered with the application context: request 188 hands the picked
 * list to the view's onGetResult, request 909 sets the picked video path, and any non-OK result
 * emits onErrorOccurred. All results go to the most recently created view, since the manager keeps
 * only one videoEditView reference.
 */
package org.quanoria.reactnative.qiniu;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class RCTVideoEditViewManager extends SimpleViewManager<RCTVideoEditView> {

  private static final String TAG = "RCTVideoEditView";
  public static final int REQUEST_LAUNCH_VIDEO_LIBRARY = 15001;

  /**
   * Overwritten by every createViewInstance call; results and error events target only this last
   * view.
   */
  private RCTVideoEditView videoEditView;
  /**
   * Set on first view creation; until then sendEvent has no context to dispatch through.
   */
  private ThemedReactContext mReactContext;
  private final ReactApplicationContext reactContext;

  public RCTVideoEditViewManager(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
    // mActivityEventListener is a field initializer, which runs before this constructor body, so
    // it is already non-null when registered here.
    this.reactContext.addActivityEventListener(mActivityEventListener);
  }


  @Override
  public String getName() {
    return "RCTVideoEdit";
  }

  @Override
  public RCTVideoEditView createViewInstance(ThemedReactContext reactContext) {
    mReactContext = reactContext;
    videoEditView = new RCTVideoEditView(reactContext);

    return videoEditView;
  }

  @ReactProp(name = "selectVideoCols")
  public void setSelectVideoCols(RCTVideoEditView videoEditView, int selectVideoCols) {
    videoEditView.setSelectVideoCols(selectVideoCols);
  }

  @ReactProp(name = "memberId")
  public void setMemberId(RCTVideoEditView videoEditView, int memberId) {
    videoEditView.setMemberId(memberId);
  }

  @ReactProp(name = "nickname")
  public void setNickName(RCTVideoEditView videoEditView, String nickName) {
    videoEditView.setNickName(nickName);
  }

  @ReactProp(name = "biztype")
  public void setBizType(RCTVideoEditView videoEditView, String bizType) {
    videoEditView.setBizType(bizType);
  }

  @ReactProp(name = "oldFileName")
  public void setOldFileName(RCTVideoEditView videoEditView, String oldFileName) {
    videoEditView.setOldFileName(oldFileName);
  }

  @ReactProp(name = "maxThumbSize")
  public void setMaxThumbSize(RCTVideoEditView videoEditView, int maxThumbSize) {
    videoEditView.setMaxThumbSize(maxThumbSize);
  }


  @ReactProp(name = "maxImageSize")
  public void setMaxImageSize(RCTVideoEditView videoEditView, int maxImageSize) {
    videoEditView.setMaxImageSize(maxImageSize);
  }

  @ReactProp(name = "maxSelectedPhoto")
  public void setMaxSelectedPhoto(RCTVideoEditView videoEditView, int maxSelectedPhoto) {
    videoEditView.setMaxSelectedPhoto(maxSelectedPhoto);
  }

  @ReactProp(name = "pkMediaType")
  public void setPkMediaType(RCTVideoEditView videoEditView, int pkMediaType) {
    videoEditView.setPkMediaType(pkMediaType);
  }

  @ReactProp(name = "imageQuality")
  public void setImageQuality(RCTVideoEditView videoEditView, int imageQuality) {
    videoEditView.setImageQuality(imageQuality);
  }

  @ReactProp(name = "qnBucketType")
  public void setQnBucketType(RCTVideoEditView videoEditView, int qnBucketType) {
    videoEditView.setQnBucketType(qnBucketType);
  }

  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, final Intent data) {
      // Every non-OK result code is reported as an error whatever its requestCode, while on
      // success only 188 and 909 are handled; other OK requests fall through and are ignored.
      if (resultCode == Activity.RESULT_OK) {
        switch (requestCode) {
          // picture selector choose request
          case 188:
            new Thread(new Runnable() {
              @Override
              public void run() {
                onGetResult(data);
              }
            }).run();
            break;
          case 909:
            onGetVideoResult(data);
            break;

        }
      } else {
        invokeError(resultCode);
      }
    }
  };

  private void onGetVideoResult(Intent data) {
    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
    // The list replaces the view's selection only when it is non-empty and the view has
    // isRecordSelected set.
    if (!selectList.isEmpty()) {
      if (videoEditView.isRecordSelected) videoEditView.setSelectList(selectList);
    }

    // Each entry with a non-empty path calls setFilePath in list order; entries with empty or null
    // paths are skipped.
    for (LocalMedia media : selectList) {
      if (TextUtils.isEmpty(media.getPath())) continue;
      String mediaPath = media.getPath();
      if (mediaPath != null && !"".equals(mediaPath)) videoEditView.setFilePath(mediaPath);
    }

  }

  private void onGetResult(Intent data) {

    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

    if (!selectList.isEmpty()) {
      if (videoEditView.isRecordSelected) videoEditView.setSelectList(selectList);
    }

    // Unlike the video path, onGetResult receives the list even when it is empty or
    // isRecordSelected is false.
    videoEditView.onGetResult(selectList);

  }


  private void invokeError(int resultCode) {
    WritableMap error = Arguments.createMap();
    // The event always carries ErrorCode_CancelVideo; resultCode itself is not sent to JS.
    error.putInt("errorCode", ErrorCode_CancelVideo);
    this.sendEvent(videoEditView, "onErrorOccurred", error);
  }

  /**
   * Wraps params under params and type under type in one map and emits it as topChange on the
   * view's id, so JS tells events apart by type; any exception during dispatch, such as a null
   * context or view before creation, is caught and the event dropped.
   */
  private void sendEvent(RCTVideoEditView videoEditView, String type, @Nullable WritableMap params) {
    try {
      WritableMap event = Arguments.createMap();
      event.putMap("params", params);
      event.putString("type", type);
      mReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
              videoEditView.getId(),
              "topChange",
              event);
    } catch (Exception e) {

    }
  }

  /**
   * Values for the errorCode field of onErrorOccurred events; only ErrorCode_CancelVideo is sent
   * here.
   */
  public final static int ErrorCode_ZeroVideo = 1;
  public final static int ErrorCode_VideoAccessDenied = 2;
  public final static int ErrorCode_CancelVideo = 5;
}
