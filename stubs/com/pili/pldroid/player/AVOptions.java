// Stand-in for PLDroidPlayer's AVOptions: player options by name. The framework player behind the
// PLVideoView stand-in has no such options, so they are only kept.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> mOptions = new HashMap<>();

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }
}
