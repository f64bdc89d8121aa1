// Stand-in for textutillib's RichEditBuilder: sets up a RichEditText and watches its text, so
// that typing "@" or "#" tells the listener, every change reaches it, and emoji codes are drawn.
package com.shuyu.textutillib;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import com.shuyu.textutillib.listener.OnEditTextUtilJumpListener;
import com.shuyu.textutillib.model.TopicModel;
import com.shuyu.textutillib.model.UserModel;

import java.util.List;

public class RichEditBuilder {
    private RichEditText editText;
    private List<TopicModel> topicModels;
    private List<UserModel> userModels;
    private String colorAtUser;
    private String colorTopic;
    private OnEditTextUtilJumpListener listener;

    public RichEditBuilder setEditText(RichEditText editText) {
        this.editText = editText;
        return this;
    }

    /** Kept only: this editor gives topics no colour of their own. */
    public RichEditBuilder setTopicModels(List<TopicModel> topicModels) {
        this.topicModels = topicModels;
        return this;
    }

    public RichEditBuilder setUserModels(List<UserModel> userModels) {
        this.userModels = userModels;
        return this;
    }

    /** A colour string such as "#4a9ef7". */
    public RichEditBuilder setColorAtUser(String colorAtUser) {
        this.colorAtUser = colorAtUser;
        return this;
    }

    /** Kept only, like the topic models. */
    public RichEditBuilder setColorTopic(String colorTopic) {
        this.colorTopic = colorTopic;
        return this;
    }

    public RichEditBuilder setEditTextAtUtilJumpListener(OnEditTextUtilJumpListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Hands the settings to the edit text and starts watching it. Only a single typed "@" or "#"
     * notifies; text inserted in one go (a mention, a topic) does not.
     */
    public RichEditText builder() {
        editText.colorAtUser = Color.parseColor(colorAtUser);
        editText.userModels = userModels;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count - before == 1) {
                    char typed = s.charAt(start + count - 1);
                    if (typed == '@') {
                        listener.notifyAt();
                    } else if (typed == '#') {
                        listener.notifyTopic();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                SmileUtils.addSmiles(editText.getContext(), s, (int) editText.getTextSize());
                listener.afterTextChanged();
            }
        });
        return editText;
    }
}
