/*
 * Exposes RCTPkTextView to React Native under the name RCTPkText and maps each JavaScript prop to
 * one of the view's setters. createViewInstance builds the view and also keeps the most recently
 * created one in a field. Each prop handler forwards its value to the view it is given.
 */
package org.quanoria.reactnative.textview;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCTPkTextViewManager extends SimpleViewManager<RCTPkTextView> {
    private RCTPkTextView pkTextView;

    @Override
    public RCTPkTextView createViewInstance(ThemedReactContext reactContext) {
        pkTextView = new RCTPkTextView(reactContext);
        return pkTextView;
    }

    @ReactProp(name = "InsertTopic")
    public void setInsertTopic(RCTPkTextView view, String topic) {
        view.setInsertTopic(topic);
    }

    @ReactProp(name = "InsertAt")
    public void setInsertAt(RCTPkTextView view, String at) {
        view.setInsertAt(at);
    }

    @ReactProp(name = "InsertEmoj")
    public void setInsertEmoj(RCTPkTextView view, String emoj) {
        view.setInsertEmoj(emoj);
    }

    @ReactProp(name = "RNViewSize")
    public void setRNViewSize(RCTPkTextView view, ReadableMap size) {
        // Both keys are read as doubles and truncated to int, so 120.9 becomes 120.
        double width = size.getDouble("RNViewWidth");
        double height = size.getDouble("RNViewHeight");
        view.setViewWidth((int) width);
        view.setViewHeight((int) height);
    }

    /**
     * The view reacts only to 1 or 0.
     */
    @ReactProp(name = "FocusStatus")
    public void setFocusStatus(RCTPkTextView view, int focusStatus) {
        view.setFocusStatus(focusStatus);
    }

    @ReactProp(name = "AutoFocus")
    public void setAutoFocus(RCTPkTextView view, int focusStatus) {
        view.setAutoFocus(focusStatus);
    }

    /**
     * Each new value is inserted at the cursor, not set as the whole text.
     */
    @ReactProp(name = "InitText")
    public void setInitText(RCTPkTextView view, String initText) {
        view.setInitText(initText);
    }

    @Override
    public String getName() {
        return "RCTPkText";
    }
}
