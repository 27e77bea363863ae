/*
 * Contract between the player code and a view that renders video. The view takes the video size
 * and sample aspect ratio for layout, reports its surface texture's life through IRenderCallback,
 * and hands its surface to an IMediaPlayer.
 */
package alvirix.ijkplayer;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IRenderView {
    View getView();

    void setVideoSize(int width, int height);

    void setVideoSampleAspectRatio(int num, int den);

    void setRenderCallback(IRenderCallback callback);

    void bindToMediaPlayer(IMediaPlayer mp);

    interface IRenderCallback {
        void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height);

        void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height);

        void onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture);
    }
}
