/*
 * Base activity that records itself per thread while alive and forwards runtime-permission results
 * to one optional listener. onCreate stores the instance in ThreadLocalManager.tl and onDestroy
 * clears it, so code on the same thread can reach the latest live activity.
 */
package com.theweflex.react;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public static class ThreadLocalManager {
        /**
         * Set in onCreate on the creating thread, so it holds the most recently created
         * BaseActivity for that thread; cleared when that activity is destroyed.
         */
        public static ThreadLocal<Activity> tl = new ThreadLocal<>();
    }

    /**
     * Single listener slot; each set call replaces the previous one, and null stops forwarding.
     */
    private RequestPermissionListener requestPermissionListener;

    public interface RequestPermissionListener{
        public void onRequestPermissionListener(int requestCode, @NonNull String[] permissions,
                                                @NonNull int[] grantResults);
    }

    public void setRequestPermissionListener(RequestPermissionListener requestPermissionListener){
        this.requestPermissionListener = requestPermissionListener;
    }

    protected void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        //record the current activity
        BaseActivity.ThreadLocalManager.tl.set(this);
    }

    @Override
    protected void onDestroy() {
        // Clear only if this activity is still the recorded one, so destroying an older activity
        // never wipes a newer one created on the same thread.
        if (BaseActivity.ThreadLocalManager.tl.get() == this) {
            BaseActivity.ThreadLocalManager.tl.remove();
        }
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The listener is called after the framework handling, with the same unchanged arguments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestPermissionListener != null){
            requestPermissionListener.onRequestPermissionListener(requestCode,permissions,grantResults);
        }

    }

}
