/*
 * Starts the app under Robolectric's native graphics: the application, then SecondActivity with
 * its privacy dialog. It lays out the dialog's decor view at 720 px wide and at most 1280 px tall.
 * It prints the view tree with each text and web page address, and saves the drawn view as
 * target/screen.png.
 */
package com.jc.pktiger;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the app as Android starts it (MainApplication through the manifest, then
 * the launcher SecondActivity), what the screen shows printed, and a screenshot saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Robolectric must have created a MainApplication or subclass for the app's start to have
        // run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        Robolectric.buildActivity(SecondActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy dialog is showing", dialog);
        View screen = dialog.getWindow().getDecorView();
        // Exact width, with height capped at 1280, so the dialog takes its own height within a
        // screen of that size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        // Laying out at the measured size gives the view a nonzero width and height for the
        // bitmap.
        screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
        print(screen, "");
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // An opaque grey fill, so transparent parts of the dialog show against it in the PNG.
        bitmap.eraseColor(0xff808080);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /**
     * Depth-first print, two spaces of indent per level. Text views add their quoted text and web
     * views their URL.
     */
    private static void print(View view, String indent) {
        String what = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            what += " \"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof WebView) {
            what += " " + ((WebView) view).getUrl();
        }
        System.out.println(indent + what);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
