// Stand-in for PLDroidPlayer's PLOnErrorListener: player errors, fired by the PLVideoView stand-in
// from the framework player's errors.
package com.pili.pldroid.player;

import android.media.MediaPlayer;

public interface PLOnErrorListener {
    /** Reading the media failed (the framework's MEDIA_ERROR_IO). */
    int ERROR_CODE_IO_ERROR = MediaPlayer.MEDIA_ERROR_IO;

    /**
     * @param errorCode the framework's extra error code, or its error kind when there is none
     * @return true when the error was handled
     */
    boolean onError(int errorCode);
}
