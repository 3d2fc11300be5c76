/*
 * Stand-in for the Aliyun video player SDK: the player. It stands for a renderer, so it decodes
 * and draws nothing; it reads a local source's duration (an MP4's through isoparser, an .m3u8
 * playlist's from its #EXTINF lines) and plays it on the main looper's clock.
 */
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.source.UrlSource;
import com.cicada.player.utils.Logger;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

public class AliPlayer implements IPlayer {

    public interface OnVerifyTimeExpireCallback {
    }

    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private UrlSource source;
    private MediaInfo mediaInfo;
    private PlayerConfig config = new PlayerConfig();
    private int state = idle;
    private long position;
    private float speed = 1f;
    private boolean autoPlay;
    private boolean loop;
    private boolean rendered;
    private boolean released;

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnStateChangedListener onStateChangedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnLoadingStatusListener onLoadingStatusListener;

    public void setDataSource(UrlSource source) {
        this.source = source;
        mediaInfo = null;
        setState(initalized);
    }

    /** Loads the source on the next turn of the main looper, as the real player does off the caller's thread. */
    public void prepare() {
        UrlSource preparing = source;
        handler.post(() -> load(preparing));
    }

    private void load(UrlSource preparing) {
        if (released || preparing == null || preparing != source) {
            return;
        }
        if (onLoadingStatusListener != null) {
            onLoadingStatusListener.onLoadingBegin();
        }
        long duration;
        try {
            duration = readDuration(preparing.getUri());
        } catch (Exception e) {
            duration = -1;
            log("cannot read " + preparing.getUri() + ": " + e);
        }
        if (onLoadingStatusListener != null) {
            onLoadingStatusListener.onLoadingEnd();
        }
        if (duration < 0) {
            setState(error);
            if (onErrorListener != null) {
                onErrorListener.onError(new ErrorInfo(ErrorInfo.ERROR_SOURCE_UNREADABLE, "Cannot read the source: " + preparing.getUri()));
            }
            return;
        }
        handler.removeCallbacks(tick);
        mediaInfo = new MediaInfo(duration);
        position = 0;
        rendered = false;
        setState(prepared);
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
        if (AliPlayerGlobalSettings.isLocalCacheEnabled() && config.mEnableLocalCache) {
            info(InfoCode.CacheSuccess, 0);
        }
        if (autoPlay) {
            info(InfoCode.AutoPlayStart, 0);
            start();
        }
    }

    /**
     * Only a local path or a file: URI is read here, so an http or https source, which the SDK's
     * player streams, ends in the error callback instead.
     */
    private static long readDuration(String uri) throws IOException {
        File file = uri.startsWith("file:") ? new File(URI.create(uri)) : new File(uri);
        if (file.getName().endsWith(".m3u8")) {
            double seconds = 0;
            boolean segments = false;
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
                    segments = true;
                }
            }
            if (!segments) {
                throw new IOException("no #EXTINF segment");
            }
            return Math.round(seconds * 1000);
        }
        if (!file.isFile()) {
            throw new IOException("no such file");
        }
        try (IsoFile isoFile = new IsoFile(file)) {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            return header.getDuration() * 1000 / header.getTimescale();
        }
    }

    public void start() {
        if (released || mediaInfo == null || state == started || state == stopped || state == error) {
            return;
        }
        if (state == completion) {
            position = 0;
        }
        setState(started);
        if (!rendered) {
            rendered = true;
            if (onRenderingStartListener != null) {
                onRenderingStartListener.onRenderingStart();
            }
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        long duration = mediaInfo.getDuration();
        position = Math.min(position + (long) (TICK_MS * speed), duration);
        info(InfoCode.CurrentPosition, position);
        if (position < duration) {
            handler.postDelayed(tick, TICK_MS);
        } else if (loop) {
            position = 0;
            info(InfoCode.LoopingStart, 0);
            handler.postDelayed(tick, TICK_MS);
        } else {
            setState(completion);
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion();
            }
        }
    }

    public void pause() {
        if (state == started) {
            handler.removeCallbacks(tick);
            setState(paused);
        }
    }

    public void stop() {
        handler.removeCallbacks(tick);
        position = 0;
        if (state != idle) {
            setState(stopped);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        released = true;
        state = idle;
    }

    public void reload() {
        prepare();
    }

    /**
     * The seek mode is ignored, and the position changes at once with no seek-complete callback,
     * whereas the SDK's player treats accurate and inaccurate seeks differently and reports when a
     * seek completes.
     */
    public void seekTo(long ms, SeekMode mode) {
        position = Math.max(0, mediaInfo == null ? ms : Math.min(ms, mediaInfo.getDuration()));
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getDuration() {
        return mediaInfo == null ? 0 : mediaInfo.getDuration();
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void setConfig(PlayerConfig config) {
        this.config = config;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** The picture would be drawn here; this player draws nothing. */
    public void setSurface(Surface surface) {
        log("surface " + (surface == null ? "removed" : "set"));
    }

    public void surfaceChanged() {
        log("surface changed");
    }

    private void setState(int newState) {
        if (newState != state) {
            state = newState;
            log("state " + newState);
            if (onStateChangedListener != null) {
                onStateChangedListener.onStateChanged(newState);
            }
        }
    }

    private void info(InfoCode code, long value) {
        log("info " + code + " " + value);
        if (onInfoListener != null) {
            onInfoListener.onInfo(new InfoBean(code, value));
        }
    }

    private static void log(String msg) {
        Logger.getInstance(null).log(Logger.LogLevel.AF_LOG_LEVEL_DEBUG, msg);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        onStateChangedListener = l;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener l) {
        onRenderingStartListener = l;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener l) {
        onLoadingStatusListener = l;
    }
}
