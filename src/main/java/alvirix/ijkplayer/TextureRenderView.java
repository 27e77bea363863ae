/*
 * mTexture and mSurface always change together through attach and detach, whether the texture
 * comes from TextureView's listener or from the offscreen fallback. Each change is reported to
 * mCallback. bindToMediaPlayer passes whatever mSurface is current, which is null before any
 * texture exists, so it has to be called again after a new texture is reported. onMeasure fits the
 * view to the video's display aspect ratio, using the values from setVideoSize and
 * setVideoSampleAspectRatio.
 */
package alvirix.ijkplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows the video in a TextureView, keeping the video's display aspect ratio inside the space the
 * parent offers. A window without hardware rendering gives a TextureView no texture; there the
 * player is handed a detached texture so that playback still runs.
 */
public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    /**
     * Video size in pixels and its sample aspect ratio; zeros mean unknown, and a zero size leaves
     * measuring to TextureView.
     */
    private int mVideoWidth, mVideoHeight, mSarNum, mSarDen;
    private IRenderCallback mCallback;
    private SurfaceTexture mTexture;
    private Surface mSurface;
    /**
     * True only while mTexture is the fallback created here; only then does this view follow its
     * size and release it.
     */
    private boolean mOffscreen;
    /**
     * Keeps at most one texture check queued across repeated layouts.
     */
    private boolean mCheckPosted;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (width != mVideoWidth || height != mVideoHeight) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    }

    @Override
    public void setVideoSampleAspectRatio(int num, int den) {
        if (num != mSarNum || den != mSarDen) {
            mSarNum = num;
            mSarDen = den;
            requestLayout();
        }
    }

    @Override
    public void setRenderCallback(IRenderCallback callback) {
        mCallback = callback;
        // A callback set after the texture exists is told about it at once, so the order of setup
        // calls does not matter.
        if (mTexture != null && callback != null)
            callback.onSurfaceTextureAvailable(mTexture, getWidth(), getHeight());
    }

    @Override
    public void bindToMediaPlayer(IMediaPlayer mp) {
        if (mp != null)
            mp.setSurface(mSurface);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float videoWidth = mVideoWidth;
        if (mSarNum > 0 && mSarDen > 0)
            videoWidth = videoWidth * mSarNum / mSarDen;
        float aspect = videoWidth / mVideoHeight;
        int width = bound(widthMeasureSpec, Math.round(videoWidth));
        int height = bound(heightMeasureSpec, mVideoHeight);
        // Shrinks whichever side exceeds the aspect: in an exact 1080x1920 box, a 16:9 video keeps
        // width 1080 and gets height 1080/1.78 = 608.
        if (width > height * aspect) {
            width = Math.round(height * aspect);
        } else {
            height = Math.round(width / aspect);
        }
        setMeasuredDimension(width, height);
    }

    private static int bound(int spec, int size) {
        // With no limit the video size is used; with AT_MOST or EXACTLY the full offered size is
        // taken, and the aspect then trims one side.
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? size : MeasureSpec.getSize(spec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Posted from layout, the check runs after this frame is drawn, by which time a hardware
        // window has created the texture.
        if (mTexture == null && !mCheckPosted) {
            mCheckPosted = true;
            post(mTextureCheck);
        }
    }

    private final Runnable mTextureCheck = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that a later layout can queue a new check.
            mCheckPosted = false;
            // Skipped once the view has left the window, since onDetachedFromWindow, which frees
            // the fallback, has already run.
            if (mTexture == null && isAttachedToWindow()) {
                SurfaceTexture texture = new SurfaceTexture(false);
                texture.setDefaultBufferSize(getWidth(), getHeight());
                mOffscreen = true;
                attach(texture, getWidth(), getHeight());
            }
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // TextureView reports size changes only for its own texture, so the fallback's buffer and
        // the callback are updated here.
        if (mOffscreen && mTexture != null) {
            mTexture.setDefaultBufferSize(w, h);
            if (mCallback != null)
                mCallback.onSurfaceTextureSizeChanged(mTexture, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A TextureView-owned texture is torn down through onSurfaceTextureDestroyed instead.
        if (mOffscreen)
            detach();
    }

    private void attach(SurfaceTexture texture, int width, int height) {
        mTexture = texture;
        mSurface = new Surface(texture);
        if (mCallback != null)
            mCallback.onSurfaceTextureAvailable(texture, width, height);
    }

    private void detach() {
        if (mTexture == null)
            return;
        SurfaceTexture texture = mTexture;
        // Cleared before the callback runs, so a nested detach returns early.
        mTexture = null;
        // The callback hears of the loss while the surface is still valid; the surface is released
        // afterwards.
        if (mCallback != null)
            mCallback.onSurfaceTextureDestroyed(texture);
        mSurface.release();
        mSurface = null;
        // Only the fallback is released here; TextureView releases its own texture after
        // onSurfaceTextureDestroyed returns true.
        if (mOffscreen)
            texture.release();
        mOffscreen = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Drops the fallback if one was in use, e.g. when a hardware texture arrives after the
        // check has run.
        detach();
        attach(texture, width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        if (mCallback != null)
            mCallback.onSurfaceTextureSizeChanged(texture, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        detach();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Frames need no handling here.
    }
}
