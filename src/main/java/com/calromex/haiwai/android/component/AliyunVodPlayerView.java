/*
 * Wraps a player render view in a full-size child and passes its player controls and events
 * through to callers. Every constructor calls initVideoView, which creates the render view, takes
 * its AliPlayer and registers internal listeners that forward each event to whatever listener the
 * matching setter last stored. The info listener also records the latest playback position. The
 * prepared listener uses that position: when isTrack is set, a newly prepared source seeks there
 * and starts instead of notifying the outer prepared listener. onDestroy releases the render view,
 * after which the methods that check it for null do nothing.
 */
package com.calromex.haiwai.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.cicada.player.utils.Logger;

public class AliyunVodPlayerView extends RelativeLayout implements ITheme {

    String TAG = "MKHWAliVodView";

    /**
     * 网络连接提示listener
     */
    public interface NetConnectedListener {
        void onReNetConnected(boolean isReconnect);

        void onNetUnConnected();
    }

    private NetConnectedListener mNetConnectedListener;

    private AliyunRenderView mAliyunRenderView;

    private AliPlayer mAliPlayer;

    /**
     * Last position reported by a CurrentPosition info event, in the unit seekTo takes; onPrepared
     * seeks back here when isTrack is set, so a source switch resumes where the old source was.
     */
    private long mCurrentPosition = 0;
    /**
     * While true, each onPrepared resumes at mCurrentPosition and starts playback itself, and the
     * outer prepared listener is not called; it stays set until setTrack(false) or a new view is
     * built.
     */
    private boolean isTrack = false;
    /**
     * Kept so setTrack can reapply looping to the new source after the switch.
     */
    private boolean isLoop = false;
    private boolean isAutoPlay = false;

    public AliyunVodPlayerView(Context context) {
        super(context);
        initVideoView();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView();
    }

    public void seekTo(long ms) {
        // Accurate mode is used so a resume lands on the stored position itself rather than a
        // nearby one.
        mAliyunRenderView.seekTo(ms, IPlayer.SeekMode.Accurate);
    }

    private void initVideoView() {
        Log.e(TAG,"initVideoView--");
        isTrack = false;
        mAliyunRenderView = new AliyunRenderView(getContext());
        addSubView(mAliyunRenderView);
        // The player is taken from the render view just created, so the direct control methods
        // below and the render view act on the same playback instance.
        mAliPlayer = mAliyunRenderView.getAliPlayer();
        mAliyunRenderView.setSurfaceType(AliyunRenderView.SurfaceType.TEXTURE_VIEW);

        mAliyunRenderView.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                Log.e(TAG,"onPrepared--" + getDuration());
                // Only the resume path seeks and starts here; on a normal prepare the caller
                // decides when to start through its own prepared listener.
                if (isTrack) {
                    seekTo(mCurrentPosition);
                    mAliyunRenderView.start();
                } else {
                    if (mOutPreparedListener != null) {
                        mOutPreparedListener.onPrepared();
                    }
                }
            }
        });
        mAliyunRenderView.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.e(TAG,"onError--" + errorInfo.getMsg());
                AliyunVodPlayerView.this.onError(errorInfo);
            }
        });
        mAliyunRenderView.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                // Example: an event with code CurrentPosition and extra value 15000 stores 15000,
                // which a later setTrack seeks back to; every event, position or not, is still
                // passed on below.
                if (infoBean.getCode() == InfoCode.CurrentPosition) {
                    mCurrentPosition = infoBean.getExtraValue();
                    Log.e(TAG,"onInfo--" + mCurrentPosition);
                }
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(infoBean);
                }
            }
        });
        mAliyunRenderView.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Log.e(TAG,"onCompletion--");
                if (mOutCompletionListener != null) {
                    mOutCompletionListener.onCompletion();
                }
            }
        });
        mAliyunRenderView.setOnStateChangedListener(new IPlayer.OnStateChangedListener() {
            @Override
            public void onStateChanged(int i) {
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStateChanged(i);
                }
            }
        });
        mAliyunRenderView.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                if (mOnRenderingStartListener != null) {
                    mOnRenderingStartListener.onRenderingStart();
                }
            }
        });
        mAliyunRenderView.setOnLoadingStatusListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                if (mOnLoadingStatusListener != null) {
                    mOnLoadingStatusListener.onLoadingBegin();
                }
            }

            @Override
            public void onLoadingProgress(int i, float v) {
                if (mOnLoadingStatusListener != null) {
                    mOnLoadingStatusListener.onLoadingProgress(i, v);
                }
            }

            @Override
            public void onLoadingEnd() {
                if (mOnLoadingStatusListener != null) {
                    mOnLoadingStatusListener.onLoadingEnd();
                }
            }
        });
    }

    private void addSubView(View renderView) {
        // Match-parent width and height make the render view fill this layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(renderView, layoutParams);
    }

    public void setAutoPlay(boolean isAutoPlay) {
        // The flag is stored even after the render view is released, and applied to the render
        // view only while it exists.
        this.isAutoPlay = isAutoPlay;
        if (mAliyunRenderView != null) {
            mAliyunRenderView.setAutoPlay(isAutoPlay);
        }
    }

    @Override
    public void setTheme(Theme theme) {
        // Only direct children that implement ITheme get the theme; other children, and anything
        // nested deeper, are skipped.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof ITheme) {
                ((ITheme) v).setTheme(theme);
            }
        }
    }

    private IPlayer.OnInfoListener mOutInfoListener = null;
    private IPlayer.OnErrorListener mOutErrorListener = null;
    private IPlayer.OnTrackReadyListener mOutOnTrackReadyListener = null;
    private IPlayer.OnPreparedListener mOutPreparedListener = null;
    private IPlayer.OnCompletionListener mOutCompletionListener = null;
    private IPlayer.OnSeekCompleteListener mOuterSeekCompleteListener = null;
    private IPlayer.OnTrackChangedListener mOutOnTrackChangedListener = null;
    private IPlayer.OnRenderingStartListener mOutFirstFrameStartListener = null;
    private IPlayer.OnSeiDataListener mOutOnSeiDataListener = null;
    private AliPlayer.OnVerifyTimeExpireCallback mOutOnVerifyTimeExpireCallback = null;

    public void setOnPreparedListener(IPlayer.OnPreparedListener l) {
        mOutPreparedListener = l;
    }

    /**
     * Switches to a new URL and keeps the current position. isTrack is set first so the coming
     * onPrepared seeks and starts; setUrl prepares the new source.
     */
    public void setTrack(String url) {
        isTrack = true;
        mAliyunRenderView.stop();
        setUrl(url);
        mAliyunRenderView.setAutoPlay(true);
        // Reapplies the stored loop flag so the new source loops the same way as the old one.
        mAliyunRenderView.setLoop(isLoop);
    }

    public MediaInfo getMediaInfo(){
        if (mAliyunRenderView != null){
            return mAliyunRenderView.getMediaInfo();
        }
        return null;
    }

    public void setNetConnectedListener(NetConnectedListener l) {
        mNetConnectedListener = l;
    }

    public void setUrl(String url) {
        if (mAliyunRenderView != null) {
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            mAliyunRenderView.setDataSource(urlSource);
            // Any URL containing the text m3u8, even in a query string, turns local caching off;
            // the config is read, changed and written back before prepare so it applies to this
            // source. Other URLs leave the config as it was, so caching turned off by an earlier
            // m3u8 URL stays off.
            if (url.contains("m3u8")) {
                PlayerConfig config = mAliPlayer.getConfig();
                config.mEnableLocalCache = false;// m3u8 不使用本地缓存
                mAliPlayer.setConfig(config);
            }
            // Preparation finishes asynchronously; the onPrepared listener registered in
            // initVideoView then either resumes or notifies the caller.
            mAliyunRenderView.prepare();
        }
    }

    public void setLoop(boolean isLoop) {
        this.isLoop = isLoop;
        if (mAliyunRenderView != null) {
            mAliyunRenderView.setLoop(isLoop);
        }
    }

    public void setTrack(boolean isTrack) {
        // Setting false makes later prepares go back to notifying the outer prepared listener
        // instead of seeking and starting.
        this.isTrack = isTrack;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener l) {
        mOutCompletionListener = l;
    }

    public void onStop() {
        if (mAliyunRenderView == null) {
            return;
        }
        // Pauses rather than stops, so playback can continue from the same point later.
        mAliyunRenderView.pause();
    }

    public void onDestroy() {
        if (mAliyunRenderView != null) {
            // After release the field is set to null, so a second onDestroy call does nothing and
            // the render-view methods that check for null skip their work.
            mAliyunRenderView.release();
            mAliyunRenderView = null;
        }
    }

    private IPlayer.OnStateChangedListener onStateChangedListener;
    private IPlayer.OnErrorListener mOnErrorListener;
    private IPlayer.OnInfoListener mOnInfoListener;
    private IPlayer.OnRenderingStartListener mOnRenderingStartListener;
    private IPlayer.OnLoadingStatusListener mOnLoadingStatusListener;

    public void setOnStateChangedListener(IPlayer.OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private void onError(ErrorInfo errorInfo) {
        // Errors are only logged and forwarded; nothing here stops or resets the player.
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(errorInfo);
        }
    }

    public void setOnInfoListener(IPlayer.OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    public void setOnRenderingStartListener(IPlayer.OnRenderingStartListener listener) {
        mOnRenderingStartListener = listener;
    }

    public void setOnLoadingStatusListener(IPlayer.OnLoadingStatusListener onLoadingStatusListener) {
        mOnLoadingStatusListener = onLoadingStatusListener;
    }
    public void enableNativeLog() {
        // Turns on console output at debug level for the native player library through its shared
        // Logger instance.
        Logger.getInstance(getContext()).enableConsoleLog(true);
        Logger.getInstance(getContext()).setLogLevel(Logger.LogLevel.AF_LOG_LEVEL_DEBUG);
    }
    /**
     * This and the following control methods call the AliPlayer directly rather than going through
     * the render view.
     */
    public void stop() {
        if (mAliPlayer != null) {
            mAliPlayer.stop();
        }
    }
    public void prepare() {
        if (mAliPlayer != null) {
            mAliPlayer.prepare();
        }
    }

    public void pause() {
        if (mAliPlayer != null) {
            mAliPlayer.pause();
        }
    }

    public void start() {
        if (mAliPlayer != null) {
            mAliPlayer.start();
        }
    }

    public void reload() {
        if (mAliPlayer != null) {
            mAliPlayer.reload();
        }
    }

    public long getDuration() {
        if (mAliPlayer != null) {
            return mAliPlayer.getDuration();
        } else {
            // Returns 0 when no player was obtained from the render view.
            return 0;
        }
    }

    public void setSpeed(float speed) {
        if (mAliPlayer != null) {
            mAliPlayer.setSpeed(speed);
        }
    }
}
