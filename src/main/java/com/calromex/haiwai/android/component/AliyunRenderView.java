/*
 * Wraps a single AliPlayer and, once setSurfaceType has run, a full-size TextureView that feeds it
 * its drawing surface. The inner render view turns SurfaceTexture events into Surface callbacks,
 * and the outer view passes them to the player: creation sets the surface, a size change calls
 * surfaceChanged, and destruction clears it. Playback, listener and media-info calls work on the
 * player whether or not a render view exists, but a picture needs one.
 */
package com.calromex.haiwai.android.component;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.UrlSource;

/**
 * Owns one AliPlayer and the view that shows its picture. The render view's surface life cycle is
 * passed on to the player, and every playback call goes straight to the player.
 */
public class AliyunRenderView extends FrameLayout {

    /**
     * TEXTURE_VIEW is the sole value, and setSurfaceType builds a texture view without reading its
     * argument.
     */
    public enum SurfaceType {
        TEXTURE_VIEW
    }

    /**
     * Created with the view and never replaced, so getAliPlayer and the forwarding methods all
     * share this one player, even after release.
     */
    private final AliPlayer mAliPlayer = new AliPlayer();

    public AliyunRenderView(Context context) {
        super(context);
    }

    public AliPlayer getAliPlayer() {
        return mAliPlayer;
    }

    /**
     * Each call adds one more render view with its own callback. The callback is registered before
     * addView, so it is in place when the view is attached and its surface becomes available.
     */
    public void setSurfaceType(SurfaceType surfaceType) {
        IRenderView renderView = new TextureRenderView(getContext());
        renderView.addRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreate(Surface surface) {
                mAliPlayer.setSurface(surface);
            }

            @Override
            public void onSurfaceChanged(int width, int height) {
                mAliPlayer.surfaceChanged();
            }

            @Override
            public void onSurfaceDestroyed() {
                // Clears the player's surface while the Surface is still valid; the render view
                // releases that Surface only after this callback returns.
                mAliPlayer.setSurface(null);
            }
        });
        addView(renderView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A TextureView that reports its SurfaceTexture as a Surface.
     */
    private static class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

        /**
         * Holds one callback; a second addRenderCallback replaces the first.
         */
        private IRenderCallback mCallback;
        /**
         * The Surface made for the current SurfaceTexture. It is made even when no callback is
         * set.
         */
        private Surface mSurface;

        TextureRenderView(Context context) {
            super(context);
            setSurfaceTextureListener(this);
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public void addRenderCallback(IRenderCallback cb) {
            mCallback = cb;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            mSurface = new Surface(surfaceTexture);
            if (mCallback != null) {
                // onSurfaceCreate is followed at once by onSurfaceChanged with the first size, so
                // the player learns both from one event.
                mCallback.onSurfaceCreate(mSurface);
                mCallback.onSurfaceChanged(width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            if (mCallback != null) {
                mCallback.onSurfaceChanged(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            if (mCallback != null) {
                mCallback.onSurfaceDestroyed();
            }
            // Released after the callback, so the player drops the Surface first. Returning true
            // lets the TextureView release the SurfaceTexture itself.
            mSurface.release();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    }

    public void setDataSource(UrlSource urlSource) {
        mAliPlayer.setDataSource(urlSource);
    }

    public void prepare() {
        mAliPlayer.prepare();
    }

    public void start() {
        mAliPlayer.start();
    }

    public void pause() {
        mAliPlayer.pause();
    }

    public void stop() {
        mAliPlayer.stop();
    }

    public void release() {
        mAliPlayer.release();
    }

    /**
     * The position is in milliseconds; seekMode is passed to the player unchanged.
     */
    public void seekTo(long ms, IPlayer.SeekMode seekMode) {
        mAliPlayer.seekTo(ms, seekMode);
    }

    public void setAutoPlay(boolean autoPlay) {
        mAliPlayer.setAutoPlay(autoPlay);
    }

    public void setLoop(boolean loop) {
        mAliPlayer.setLoop(loop);
    }

    public MediaInfo getMediaInfo() {
        return mAliPlayer.getMediaInfo();
    }

    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        mAliPlayer.setOnPreparedListener(l);
    }

    public void setOnErrorListener(IPlayer.OnErrorListener l) {
        mAliPlayer.setOnErrorListener(l);
    }

    public void setOnInfoListener(IPlayer.OnInfoListener l) {
        mAliPlayer.setOnInfoListener(l);
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        mAliPlayer.setOnCompletionListener(l);
    }

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener l) {
        mAliPlayer.setOnStateChangedListener(l);
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener l) {
        mAliPlayer.setOnRenderingStartListener(l);
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener l) {
        mAliPlayer.setOnLoadingStatusListener(l);
    }
}
