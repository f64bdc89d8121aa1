// Stand-in for textutillib's RichEditText: an EditText that inserts @-mentions in a colour of
// their own and draws emoji codes as images (see RichEditBuilder).
package com.shuyu.textutillib;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.shuyu.textutillib.model.UserModel;

import java.util.List;

public class RichEditText extends AppCompatEditText {
    /** Set by RichEditBuilder. */
    int colorAtUser = Color.BLUE;
    List<UserModel> userModels;

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inserts "@name " at the cursor with "@name" in the @ colour, and adds the user to the
     * builder's user list.
     */
    public void resolveText(UserModel user) {
        String at = "@" + user.getUserName();
        int index = Math.max(getSelectionStart(), 0);
        Editable editable = getEditableText();
        editable.insert(index, at + " ");
        editable.setSpan(new ForegroundColorSpan(colorAtUser), index, index + at.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        userModels.add(user);
    }

    /**
     * The text as typed, without spans: a mention is "@name", an emoji its code.
     */
    public String getRealText() {
        return getText().toString();
    }
}
