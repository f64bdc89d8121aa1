/*
 * Exercises RCTPkTextView through its manager in an attached MainActivity. It first checks the
 * emoji table in SmileUtils against Constant's list, then the JS events that each prop setter,
 * edit and focus change produce. types() lists the type of every receiveEvent call in order, and
 * lastText reads the text of the latest onTextChanged. The order of setInitText, setInsertAt,
 * setInsertTopic and setInsertEmoj fixes both the expected text and the expected event sequence.
 */
package org.quanoria.reactnative.textview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.jc.pktiger.MainActivity;
import com.jc.pktiger.host.ReactHost;
import com.shuyu.textutillib.RichEditText;
import com.shuyu.textutillib.SmileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quanoria.reactnative.R;
import org.quanoria.reactnative.ReactViews;
import org.quanoria.reactnative.textview.utils.Constant;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * RCTPkText registers the emoji, inserts mentions, topics, emoji and initial text, and
 * tells JS of every change and focus change.
 */
@RunWith(RobolectricTestRunner.class)
public class RCTPkTextTest {
    /**
     * Fields so that types and lastText can read them.
     */
    private ReactHost host;
    private RCTPkTextView view;

    @Test
    public void insertsTypingAndFocusReachJs() throws Exception {
        host = new ReactHost();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.resume(activity);
        RCTPkTextViewManager manager = host.viewManager(RCTPkTextViewManager.class);
        view = manager.createViewInstance(new ThemedReactContext(host.context, activity));
        view.setId(3);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        RichEditText editor = view.findViewById(R.id.emoji_edit_text);

        // Eight emoji are registered; each name in brackets maps to a drawable whose resource
        // entry name is that emoji's code.
        assertEquals(8, SmileUtils.getEmoticons().size());
        for (Emoji emoji : Constant.getEmojiList()) {
            int drawable = SmileUtils.getEmoticons().get("[" + emoji.getName() + "]");
            assertEquals(emoji.getCode(), activity.getResources().getResourceEntryName(drawable));
        }

        // The mention is written as @ plus the name and a trailing space, while the topic and
        // emoji go in as given. The initial text sends one onTextChanged, and each insert sends
        // onTextChanged followed by its own event.
        manager.setInitText(view, "你好");
        manager.setInsertAt(view, "Tom");
        manager.setInsertTopic(view, "#篮球#");
        manager.setInsertEmoj(view, "[高兴]");
        String text = "你好@Tom #篮球#[高兴]";
        assertEquals(text, editor.getRealText());
        assertEquals(Arrays.asList("onTextChanged", "onTextChanged", "onAtInserted", "onTextChanged",
                "onTopicInserted", "onTextChanged", "onEmojInserted"), types());
        assertEquals(text, lastText());
        // The first onAtInserted carries state 1.
        assertEquals(1, ReactViews.events(host, view, "onAtInserted").get(0).getInt("state"));
        Editable shown = editor.getText();
        // Only the emoji is drawn as an ImageSpan, and it starts at offset 11, the same place [高兴]
        // has in the real text.
        ImageSpan[] emoji = shown.getSpans(0, shown.length(), ImageSpan.class);
        assertEquals("the emoji drawn", 1, emoji.length);
        assertEquals(text.indexOf("[高兴]"), shown.getSpanStart(emoji[0]));

        // Typing and clearing each send onTextChanged with the whole text, which is empty after
        // setText("").
        editor.getText().insert(editor.length(), "!");
        assertEquals(text + "!", lastText());
        editor.setText("");
        assertEquals("", lastText());
        // Counts all events so far, so the check below shows that empty and null inserts add none
        // and leave the text empty.
        int sent = types().size();
        manager.setInsertAt(view, "");
        manager.setInsertTopic(view, null);
        manager.setInsertEmoj(view, "");
        assertEquals("empty inserts send nothing", sent, types().size());
        assertEquals("", editor.getRealText());

        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // setFocusStatus 1 focuses the editor and shows the keyboard, and 0 hides it; across the
        // three calls only two onFocusChanged events arrive, carrying 1 and then 0.
        manager.setFocusStatus(view, 1);
        assertTrue(editor.isFocused());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        manager.setFocusStatus(view, 0);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        manager.setFocusStatus(view, 2);
        List<ReadableMap> focus = ReactViews.events(host, view, "onFocusChanged");
        assertEquals(2, focus.size());
        assertEquals(1, focus.get(0).getInt("focus"));
        assertEquals(0, focus.get(1).getInt("focus"));
    }

    /**
     * Reads args[2] of every receiveEvent call on the host, in order, as the event map and
     * collects its type field, for events of any kind.
     */
    private List<String> types() {
        List<String> types = new ArrayList<>();
        for (ReactHost.JsCall call : host.calls("receiveEvent")) {
            types.add(((ReadableMap) call.args.get(2)).getString("type"));
        }
        return types;
    }

    /**
     * Text of the latest onTextChanged; the get fails if none has been sent yet.
     */
    private String lastText() {
        List<ReadableMap> changes = ReactViews.events(host, view, "onTextChanged");
        return changes.get(changes.size() - 1).getString("text");
    }
}
