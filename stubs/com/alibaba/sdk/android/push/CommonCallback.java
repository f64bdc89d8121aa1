// Stand-in for the Aliyun push SDK's CommonCallback: the answer to a push service call.
package com.alibaba.sdk.android.push;

/**
 * Told once whether a push service call succeeded or failed.
 */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
