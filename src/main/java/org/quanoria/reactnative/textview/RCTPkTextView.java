/*
 * A React Native view that hosts a rich text editor supporting @-mentions, topics and bracketed
 * emoji names. The constructor must finish in order: it reads the screen size, registers the emoji
 * patterns with SmileUtils, and only then inflates the layout and builds the editor. The view
 * manager's props drive the package-private setters. Most of them insert text at the cursor, or
 * move focus and the soft keyboard, and then report back through sendEvent, which emits every
 * payload as a topChange event on this view's id.
 */
package org.quanoria.reactnative.textview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.shuyu.textutillib.RichEditBuilder;
import com.shuyu.textutillib.RichEditText;
import com.shuyu.textutillib.SmileUtils;
import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import model.Emoji;

import org.quanoria.reactnative.R;
import org.quanoria.reactnative.textview.utils.Constant;

public class RCTPkTextView extends FrameLayout
{
    /**
     * Root of the inflated layout. onLayout compares children against this reference to find the
     * one to stretch.
     */
    View view;
    /**
     * The rich editor found inside view. Every insert, focus change and text-changed event goes
     * through it.
     */
    RichEditText mEditText;
    private LayoutInflater inflater;
    public ThemedReactContext mContext;
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    /**
     * Display size in pixels, read once in the constructor, which is why these can be final.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;
    /**
     * These two lists start empty and are handed to RichEditBuilder in init as the editor's topic
     * and user lists.
     */
    List<TopicModel> topicModelsEd = new ArrayList<>();
    List<UserModel> nameListEd = new ArrayList<>();

    public RCTPkTextView(ThemedReactContext context) {
        this(context, null);
    }

    public RCTPkTextView(ThemedReactContext context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mContext has to be set before initEmoji, because initEmoji reads its package name. Emoji
     * patterns are registered before init builds the editor.
     */
    public RCTPkTextView(ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;

        initEmoji();
        init(attrs, defStyleAttr);
    }

    /**
     * Builds two parallel lists, one drawable id and one bracketed name for each entry of
     * Constant's emoji list, then adds both to SmileUtils' emoticon table. For the entry whose
     * code is "buxie", the id is looked up under that drawable name and its name is wrapped as "["
     * + name + "]". getIdentifier returns 0 when nothing matches, and that 0 is still added, which
     * keeps the two lists aligned index by index.
     */
    private void initEmoji() {
        List<Integer> ides = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Emoji> emojis = Constant.getEmojiList();
        for (int i = 0; i < emojis.size(); i++) {
            Emoji emoji = emojis.get(i);
            final int resourceId = getResources().getIdentifier(emoji.getCode(), "drawable", mContext.getPackageName());
            ides.add(resourceId);
            String emojName = "[" + emoji.getName() + "]";
            names.add(emojName);
        }
        SmileUtils.addPatternAll(SmileUtils.getEmoticons(), names, ides);
    }


    private void init(AttributeSet attrs, int defStyleAttr)
    {
        // Inflated with a null parent, so the view is attached by addView at the end of this
        // method.
        view = inflate( mContext, R.layout.text_view, null);
        mEditText = view.findViewById(R.id.emoji_edit_text);
        // 设置焦点
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        // Wires the editor with the topic and user lists and the two highlight colours. Of the
        // three callbacks, only afterTextChanged does anything: it sends the editor's real text to
        // JavaScript as onTextChanged.
        new RichEditBuilder()
                .setEditText(mEditText)
                .setTopicModels(topicModelsEd)
                .setUserModels(nameListEd)
                .setColorAtUser("#4a9ef7")
                .setColorTopic("#73e587")
                .setEditTextAtUtilJumpListener(new OnEditTextUtilJumpListener() {

                    @Override
                    public void notifyAt() {

                    }

                    @Override
                    public void notifyTopic() {

                    }

                    @Override
                    public void afterTextChanged() {
                        WritableMap event = Arguments.createMap();
                        event.putInt("state", 1);
                        event.putString("text", mEditText.getRealText());
                        sendEvent("onTextChanged", event);
                    }
                })
                .builder();

        // Requests wrap-content size for this frame, centred vertically, as RelativeLayout params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        this.setLayoutParams(params);
        addView(view);
    }


    /**
     * Null or empty names are ignored. Otherwise the name is wrapped in a UserModel with id "0"
     * and passed to resolveText, and onAtInserted is then sent.
     */
    void setInsertAt(String atString) {
        if (atString != null && !atString.equalsIgnoreCase("")) {
            UserModel um = new UserModel(atString, "0");
            mEditText.resolveText(um);

            WritableMap event = Arguments.createMap();
            event.putInt("state", 1);
            sendEvent("onAtInserted", event);
        }
    }

    /**
     * Inserts at the cursor, or appends when the cursor is negative or at or past the end. With
     * text "ab" and cursor 1, "#x" gives "a#xb". With cursor 2, the cursor equals the length, so
     * "#x" is appended to give "ab#x". Null or empty input is ignored.
     */
    void setInsertTopic(String topicString) {
        if (topicString != null && !topicString.equalsIgnoreCase("")) {

            int index = mEditText.getSelectionStart();//获取光标所在位置
            Editable editable = mEditText.getEditableText();//获取EditText的文字
            if (index < 0 || index >= editable.length() ){
                editable.append(topicString);
            }else{
                editable.insert(index, topicString);//光标所在位置插入文字
            }

            WritableMap event = Arguments.createMap();
            event.putInt("state", 1);
            sendEvent("onTopicInserted", event);
        }
    }

    /**
     * Inserts msg as plain text by the same cursor rule as setInsertTopic, then sends
     * onEmojInserted. Null or empty input sends nothing.
     */
    void setInsertEmoj(String msg) {
        if (msg != null && !msg.equalsIgnoreCase("")) {
            int index = mEditText.getSelectionStart();//获取光标所在位置
            Editable editable = mEditText.getEditableText();//获取EditText的文字
            if (index < 0 || index >= editable.length() ){
                editable.append(msg);
            }else{
                editable.insert(index, msg);//光标所在位置插入文字
            }
            WritableMap event = Arguments.createMap();
            event.putInt("state", 1);
            sendEvent("onEmojInserted", event);
        }
    }

    /**
     * A value of 1 focuses the editor and forces the soft keyboard open. A value of 0 clears focus
     * and hides the keyboard using the current activity's window token, so it needs a current
     * activity. Both branches report the value as onFocusChanged, and any other number does
     * nothing.
     */
    void setFocusStatus(int focusStatus) {
        if (focusStatus == 1) {
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

            WritableMap event = Arguments.createMap();
            event.putInt("focus", focusStatus);
            sendEvent("onFocusChanged", event);
        } else if (focusStatus == 0) {
            mEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getCurrentActivity().getWindow().getDecorView().getWindowToken(), 0);
            WritableMap event = Arguments.createMap();
            event.putInt("focus", focusStatus);
            sendEvent("onFocusChanged", event);
        }

    }

    /**
     * Same focus and keyboard handling as setFocusStatus, but it sends no event.
     */
    void setAutoFocus(int focusStatus){
        if (focusStatus == 1) {
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);

        } else if (focusStatus == 0) {
            mEditText.clearFocus();
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mContext.getCurrentActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Inserts by the same cursor rule, adding to whatever text is already there rather than
     * replacing it.
     */
    void setInitText(String initText) {
        int index = mEditText.getSelectionStart();//获取光标所在位置
        Editable editable = mEditText.getEditableText();//获取EditText的文字
        if (index < 0 || index >= editable.length() ){
            editable.append(initText);
        }else{
            editable.insert(index, initText);//光标所在位置插入文字
        }
    }


    void setViewWidth(int width) {
        this.mViewWidth = width;
    }

    void setViewHeight(int height) {
        this.mViewHeight = height;
    }

    /**
     * After the frame's own layout, the inflated view is stretched to the full size of this view,
     * r - l wide and b - t high, unless it is GONE. For l=0, r=300, t=0 and b=80, it gets the
     * rectangle (0, 0, 300, 80). Any other child keeps the frame's layout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child == view) {
                if (view.getVisibility() != GONE) {
                    view.layout(0, 0, r - l, b - t);
                }
            }
        }
    }

    /**
     * Nests params under "params" and adds eventName as "type", then emits the whole map as
     * topChange for this view's id. JavaScript therefore tells onTextChanged, onAtInserted and the
     * others apart by the type field.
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
}
