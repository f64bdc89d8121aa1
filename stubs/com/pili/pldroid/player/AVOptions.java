// Stand-in for PLDroidPlayer's AVOptions: player options by name. The framework player behind the
// PLVideoView stand-in has no such options, so they are ignored.
package com.pili.pldroid.player;

public class AVOptions {
    public void setInteger(String key, int value) {
    }
}
