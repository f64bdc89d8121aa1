// Stand-in for PLDroidPlayer's PLOnInfoListener: player events, fired by the PLVideoView stand-in
// from the framework player's own events.
package com.pili.pldroid.player;

import android.media.MediaPlayer;

public interface PLOnInfoListener {
    /** The first video frame is shown (the framework's code of the same name). */
    int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    /** The media is opened and prepared. */
    int MEDIA_INFO_CONNECTED = 200;

    /**
     * @param what  one of the codes above, or another framework MediaPlayer.MEDIA_INFO_* code
     * @param extra the framework's extra code, 0 for MEDIA_INFO_CONNECTED
     */
    void onInfo(int what, int extra);
}
