// Stand-in for PLDroidPlayer's PLOnCompletionListener: the end of playback, fired by the
// PLVideoView stand-in from the framework player's completion.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
