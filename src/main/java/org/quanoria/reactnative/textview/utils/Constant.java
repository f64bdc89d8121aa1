/*
 * Holds the fixed emoji table that RCTPkTextView reads while it is being constructed. Each entry's
 * code is looked up as a drawable, and its name becomes the bracketed text.
 */
package org.quanoria.reactnative.textview.utils;

import java.util.ArrayList;
import java.util.List;

import model.Emoji;

public class Constant {
    /**
     * Filled by an instance initializer of an anonymous ArrayList subclass. The list order is the
     * order in which the emoji are registered.
     */
    public static final List<Emoji> emojiList = new ArrayList<Emoji>() {
        {

            add(new Emoji("buxie","不屑"));
            add(new Emoji("chijing","吃惊"));
            add(new Emoji("gaoxing","高兴"));
            add(new Emoji("haixiu","害羞"));
            add(new Emoji("huaixiao","坏笑"));
            add(new Emoji("maimeng","卖萌"));
            add(new Emoji("nanguo","难过"));
            add(new Emoji("shengqi","生气"));

        }
    };

    public static List<Emoji> getEmojiList(){
        return emojiList;
    }

}
