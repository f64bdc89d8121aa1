package org.quanoria.reactnative;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.jc.pktiger.host.ReactHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The "topChange" events that the React Native views send through a ReactHost.
 */
public final class ReactViews {
    private ReactViews() {
    }

    /** The params of the view's "topChange" events of that type. */
    public static List<ReadableMap> events(ReactHost host, View view, String type) {
        List<ReadableMap> found = new ArrayList<>();
        for (ReactHost.JsCall call : host.calls("receiveEvent")) {
            ReadableMap event = (ReadableMap) call.args.get(2);
            if (call.args.get(0).equals(view.getId()) && "topChange".equals(call.args.get(1))
                    && type.equals(event.getString("type"))) {
                found.add(event.getMap("params"));
            }
        }
        return found;
    }

    /** Waits up to 10 s, idling the main looper, for that many such events. */
    public static List<ReadableMap> await(ReactHost host, View view, String type, int count)
            throws InterruptedException {
        for (int i = 0; i < 200 && events(host, view, type).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return events(host, view, type);
    }
}
