/*
 * Declares a video player that takes a path or a Uri and reports duration and position as ints.
 */
package alvirix.ijkplayer;

import android.net.Uri;

public interface IVideoPlayer {
    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    int getDuration();

    int getCurrentPosition();
}
