/*
 * Decides on each entry whether the privacy dialog must be shown. It uses one boolean kept by
 * SPUtil under SP_IS_FIRST_ENTER_APP, which counts as true when it was never written. onCreate and
 * onRestart both read it: true shows the dialog, false forwards to MainActivity and finishes. The
 * dialog's two buttons are the only way out of it. Agree stores false and forwards, and cancel
 * stores true and closes, so the dialog comes back on the next launch.
 */
package com.jc.pktiger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jc.pktiger.utils.SPUtil;

/**
 * Gate screen that shows the privacy dialog until the user agrees. MainActivity is started from
 * here only while the stored flag is false, and this screen then finishes, so back leaves the app.
 */
public class SecondActivity extends AppCompatActivity {

    private boolean showDialog = true;
    Dialog dialog;
    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaulting to true means a fresh install, with nothing stored yet, is treated as a first
        // entry.
        boolean isfrist = SPUtil.getInstance().getBooleanWithoutPrefix(SP_IS_FIRST_ENTER_APP,
                true);
        if (isfrist) {
            SPUtil.getInstance().commitByHasPrefix(false);
            startDialog();
        } else {
            startActivity(new Intent(SecondActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Repeats the same gate whenever this activity returns from the stopped state. A dialog still
     * showing from before the stop is kept, not shown twice.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        boolean isfrist = SPUtil.getInstance().getBooleanWithoutPrefix(SP_IS_FIRST_ENTER_APP,
                true);
        if (isfrist) {
            SPUtil.getInstance().commitByHasPrefix(false);
            if (dialog == null || !dialog.isShowing()) {
                startDialog();
            }
        } else {
            startActivity(new Intent(SecondActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void startDialog() {
        View dialogView = LayoutInflater.from(SecondActivity.this).inflate(R.layout.activity_second, null);
        dialog = new AlertDialog.Builder(SecondActivity.this)
                .setView(dialogView)
                .show();
        // With cancelable off, back presses and outside touches leave the dialog open, so the
        // choice can only be made through the two buttons.
        dialog.setCancelable(false);
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Replaces the view passed to setView with a new inflation of the same layout. The
                // findViewById calls below search this new content, so the listeners attach to the
                // views actually on screen.
                window.setContentView(R.layout.activity_second);
                window.setGravity(Gravity.CENTER);  //此处可以设置dialog显示的位置
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams wl = window.getAttributes();
                // The dialog spans the full screen width.
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Plain assignment leaves DIM_BEHIND as the only flag on the window. The dimAmount
                // that follows darkens the screen behind the dialog by half.
                wl.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                wl.dimAmount = 0.5f;    //设置背景黑色幕布透明度
                window.setAttributes(wl);
                WebView wvwebView = window.findViewById(R.id.wv_webview);
                wvwebView.loadUrl("http://app.example/SportZoneWeChart/index.php/home/share/personalPrivacy");
                WebSettings settings = wvwebView.getSettings();
                // Wide viewport together with overview mode lays the page out at its own viewport
                // width and scales it to fit the dialog. A text zoom of 100 ignores the system
                // font-size setting.
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                settings.setTextZoom(100);
                TextView tvCancel = window.findViewById(R.id.tv_cancel);
                TextView tvAgree = window.findViewById(R.id.tv_agree);
                tvCancel.setOnClickListener(view -> {
                    startFinish();
                });
                tvAgree.setOnClickListener(view -> {
                    enterApp();
                });
            }
        }
    }

    private void enterApp() {
        SPUtil.getInstance().putBooleanWithoutPrefix(SP_IS_FIRST_ENTER_APP, false);
        SPUtil.getInstance().commitByHasPrefix(false);
        dialog.cancel();
        startActivity(new Intent(SecondActivity.this, MainActivity.class));
        finish();
    }

    private void startFinish() {
        // Writing true keeps the gate closed, so the next start of this activity shows the dialog
        // again.
        SPUtil.getInstance().putBooleanWithoutPrefix(SP_IS_FIRST_ENTER_APP, true);
        SPUtil.getInstance().commitByHasPrefix(false);
        dialog.cancel();
        finish();
    }
}
