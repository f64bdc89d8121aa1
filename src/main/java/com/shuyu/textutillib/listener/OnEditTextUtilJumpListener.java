/*
 * Callback interface: three no-argument notifications for @, topic and text changes.
 */
package com.shuyu.textutillib.listener;

public interface OnEditTextUtilJumpListener {
    /**
     * 点击了@操作
     */
    void notifyAt();
    /**
     *  点击了话题操作
     */
    void notifyTopic();

    void afterTextChanged();
}
