// Stand-in for textutillib's SmileUtils: the table of emoji codes (e.g. "[高兴]") and their
// drawables, which the editor draws as images.
package com.shuyu.textutillib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SmileUtils {
    /** Emoji code, matched literally, to its drawable id. */
    private static final Map<String, Integer> emoticons = new LinkedHashMap<>();

    public static Map<String, Integer> getEmoticons() {
        return emoticons;
    }

    /**
     * Adds names.get(i) drawn with resIds.get(i). Adding a code again replaces its drawable.
     */
    public static void addPatternAll(Map<String, Integer> map, List<String> names, List<Integer> resIds) {
        for (int i = 0; i < names.size(); i++) {
            map.put(names.get(i), resIds.get(i));
        }
    }

    /**
     * Redraws every emoji code in text as an ImageSpan of its drawable, size pixels square. Codes
     * whose drawable id is 0 stay text.
     */
    static void addSmiles(Context context, Spannable text, int size) {
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            text.removeSpan(span);
        }
        String plain = text.toString();
        for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
            if (entry.getValue() == 0) {
                continue;
            }
            String code = entry.getKey();
            for (int start = plain.indexOf(code); start >= 0; start = plain.indexOf(code, start + code.length())) {
                Drawable drawable = ContextCompat.getDrawable(context, entry.getValue());
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), start, start + code.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
