/*
 * Exposes an Alibaba Cloud video player view as a uni-app component. Page properties choose the
 * source address, looping, autoplay and local cache, and JS methods drive seeking, play, pause,
 * stop, speed and track switching. Player callbacks reach the component through small static
 * listeners that hold it weakly, and most become one of four events (onPlayerEvent,
 * onPlayerStatusChanged, onCurrentPositionUpdate, onError) whose payload sits under a detail key.
 * The track value, shared by the url and hudUrl setters, decides which of the two stored addresses
 * is loaded, so the order in which properties arrive matters.
 */
package com.calromex.haiwai.android.component;

import android.content.Context;
import android.util.Log;
import android.view.TextureView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerGlobalSettings;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MKHWAliVodView extends UniComponent<AliyunVodPlayerView> {

    String TAG = "MKHWAliVodView";
    private AliyunVodPlayerView mAliyunVodPlayerView;
    private Context context ;
    private String mCurrentVideoId ;
    /**
     * Holds the duration from the last prepare and is reported with every position update; it
     * stays 0 until a prepare supplies media info.
     */
    private long videoDuration = 0L;
    private String myUrl;
    private String myHudUrl;
    /**
     * 0 makes url the active source and 1 makes hudUrl active; both the track property and the
     * setTrack JS method write it.
     */
    private int videoUrlType = 0;
    /**
     * Read only at the moment url or hudUrl loads an address, so it must be set before them to
     * affect that load.
     */
    private boolean autoplay;
    private AliPlayer aliPlayer;
    private TextureView textureView;

    public MKHWAliVodView(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);

    }

    /**
     * Has the same effect as stopPlay.
     */
    @UniJSMethod
    public void clearTel(){
        stopPlay();
    }

    /**
     * Builds the native view that the component hosts, with local caching switched on before the
     * view is created.
     */
    protected AliyunVodPlayerView initComponentHostView(Context context) {
        Log.e(TAG, "initComponentHostView--");

        // Must be stored before setLocalCache runs, because that method reads the external cache
        // directory from context.
        this.context = context;

        // 启用本地缓存
        setLocalCache(true);

        // 创建阿里云播放器视图
        mAliyunVodPlayerView = new AliyunVodPlayerView(context);

        // 初始化阿里云播放器视图
        initAliyunPlayerView();
        return mAliyunVodPlayerView;

    }


    /**
     * Runs once per host view; each listener wraps this component and forwards to one of its
     * handlers.
     */
    private void initAliyunPlayerView() {
        mAliyunVodPlayerView.setKeepScreenOn(true);
        mAliyunVodPlayerView.setTheme(Theme.Blue);
        // 设置控件的监听
        mAliyunVodPlayerView.setOnErrorListener(new MyOnErrorListener(this));
        mAliyunVodPlayerView.setOnPreparedListener(new MyPrepareListener(this));
        mAliyunVodPlayerView.setOnCompletionListener(new MyCompletionListener(this));
        mAliyunVodPlayerView.setOnInfoListener(new MyOnInfoListener(this));
        mAliyunVodPlayerView.setOnLoadingStatusListener(new OnLoadingStatusListener(this));
        mAliyunVodPlayerView.setOnStateChangedListener(new OnVideoPlayerStateChangedListener(this));
        mAliyunVodPlayerView.setOnRenderingStartListener(new MyOnRenderingStartListener(this));
    }

    /**
     * Static and holding the component only through a WeakReference, so the player view keeping
     * this listener does not keep the component reachable; once the component is collected, the
     * callback is dropped.
     */
    private static class MyOnRenderingStartListener implements IPlayer.OnRenderingStartListener {
        private WeakReference<MKHWAliVodView> viewWeakReference;

        public MyOnRenderingStartListener(MKHWAliVodView view) {
            viewWeakReference = new WeakReference<MKHWAliVodView>(view);
        }

        @Override
        public void onRenderingStart() {
            MKHWAliVodView view = viewWeakReference.get();
            if (view != null) {
                view.onRenderingStart();
            }
        }
    }

    /**
     * Forwards player errors to onError, which fires the onError event with the code and message.
     */
    private static class MyOnErrorListener implements IPlayer.OnErrorListener {
        private final WeakReference<MKHWAliVodView> weakReference;

        public MyOnErrorListener(MKHWAliVodView view) {
            weakReference = new WeakReference<MKHWAliVodView>(view);
        }

        @Override
        public void onError(ErrorInfo errorInfo) {
            MKHWAliVodView view = weakReference.get();
            if (view != null) {
                view.onError(errorInfo);
            }
        }
    }

    private static class MyPrepareListener implements IPlayer.OnPreparedListener {
        private WeakReference<MKHWAliVodView> viewWeakReference;

        public MyPrepareListener(MKHWAliVodView view) {
            viewWeakReference = new WeakReference<MKHWAliVodView>(view);
        }

        @Override
        public void onPrepared() {
            MKHWAliVodView view = viewWeakReference.get();
            if (view != null) {
                view.onPrepared();
            }
        }
    }

    private static class MyCompletionListener implements IPlayer.OnCompletionListener {
        private WeakReference<MKHWAliVodView> viewWeakReference;

        public MyCompletionListener(MKHWAliVodView view) {
            viewWeakReference = new WeakReference<MKHWAliVodView>(view);
        }

        @Override
        public void onCompletion() {
            MKHWAliVodView view = viewWeakReference.get();
            if (view != null) {
                view.onCompletion();
            }
        }
    }

    private static class MyOnInfoListener implements IPlayer.OnInfoListener {

        private WeakReference<MKHWAliVodView> weakReference;

        public MyOnInfoListener(MKHWAliVodView view) {
            weakReference = new WeakReference<MKHWAliVodView>(view);
        }

        @Override
        public void onInfo(InfoBean infoBean) {
            MKHWAliVodView view = weakReference.get();
            if (view != null) {
                view.onInfo(infoBean);
            }
        }
    }


    private void onLoadingBegin() {
        Log.e(TAG, "onLoadingBegin--");
        onPlayerEvent(4,0);
    }

    private void onLoadingEnd() {
        Log.e(TAG, "onLoadingEnd--");
        onPlayerEvent(5,0);
    }

    private void onRenderingStart() {
        Log.e(TAG, "onRenderingStart--");
        onPlayerEvent(2,0);
    }

    /**
     * Loading begin and end become player events 4 and 5; progress updates are ignored.
     */
    private static class OnLoadingStatusListener implements IPlayer.OnLoadingStatusListener {

        private WeakReference<MKHWAliVodView> viewWeakReference;

        public OnLoadingStatusListener(MKHWAliVodView view) {
            viewWeakReference = new WeakReference<MKHWAliVodView>(view);
        }

        @Override
        public void onLoadingBegin() {
            MKHWAliVodView view = viewWeakReference.get();
            if (view != null) {
                view.onLoadingBegin();
            }
        }

        @Override
        public void onLoadingEnd() {
            MKHWAliVodView view = viewWeakReference.get();
            if (view != null) {
                view.onLoadingEnd();
            }
        }

        @Override
        public void onLoadingProgress(int i, float v) {
        }
    }

    /**
     * Passes the raw player state integer through unchanged as the state field of
     * onPlayerStatusChanged.
     */
    private static class OnVideoPlayerStateChangedListener implements IPlayer.OnStateChangedListener {

        private WeakReference<MKHWAliVodView> viewWeakReference;

        public OnVideoPlayerStateChangedListener(MKHWAliVodView view) {
            viewWeakReference = new WeakReference<MKHWAliVodView>(view);
        }

        @Override
        public void onStateChanged(int newState) {
            MKHWAliVodView view = viewWeakReference.get();
            if (view != null) {
                view.onPlayerStatusChanged(newState);
            }
        }
    }

    /**
     * Fires player event 0 with the duration as its second value, the only event code that carries
     * a nonzero duration. If media info is missing, the duration is reported as 0 and
     * mCurrentVideoId keeps its previous value.
     */
    private void onPrepared() {
        if (mAliyunVodPlayerView != null) {
            MediaInfo mediaInfo = mAliyunVodPlayerView.getMediaInfo();
            if (mediaInfo != null) {
                mCurrentVideoId = mediaInfo.getVideoId();
            }
            videoDuration = mediaInfo != null ? mediaInfo.getDuration() : 0;
            onPlayerEvent(0,  videoDuration);
        }

    }

    /**
     * The codes are tested independently. Cache success reuses code 5, the same as loading end,
     * and a CurrentPosition info carries the position in its extra value.
     */
    private void onInfo(InfoBean infoBean) {
        if (infoBean.getCode() == InfoCode.CacheSuccess) {
            onPlayerEvent(5,  0);
        }
        if(infoBean.getCode()==InfoCode.AutoPlayStart){
            onPlayerEvent(1,  0);
        }
        if(infoBean.getCode()==InfoCode.LoopingStart){
            onPlayerEvent(7,  0);
        }
        if (infoBean.getCode() == InfoCode.CurrentPosition){
            onCurrentPositionUpdate(infoBean.getExtraValue());
        }
    }

    // 生命周期 - 页面显示
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.e(TAG, "onActivityResume--");
    }

    @Override
    public void onActivityPause() {
        // Stops playback when the page pauses; resume only logs, so playback does not restart by
        // itself.
        super.onActivityPause();
        Log.e(TAG, "onActivityPause--");
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop();
        }

    }


    @Override
    public void onActivityDestroy() {
        // Stops the view before destroying it, whereas destoryComponent calls only onDestroy.
        super.onActivityDestroy();
        Log.e(TAG, "onActivityDestroy--");
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onStop();
            mAliyunVodPlayerView.onDestroy();
        }
    }

    public void onCompletion() {
        onPlayerEvent(3, 0);
    }

    public void onPlayerStatusChanged(int changedStatus) {
        Log.e(TAG, "onStateChanged--"+changedStatus);
        Map<String, Object> params = new HashMap<>(2);
        JSONObject resParams = new JSONObject();
        resParams.put("state",changedStatus);
        params.put("detail", resParams);
        fireEvent("onPlayerStatusChanged", params);
    }

    /**
     * Pairs the position with the duration saved at prepare, e.g. an extra value of 5000 after a
     * prepared duration of 60000 gives detail {position: 5000, duration: 60000}.
     */
    public void onCurrentPositionUpdate(long position){
        Map<String, Object> params = new HashMap<>(2);
        JSONObject resParams = new JSONObject();
        resParams.put("position",position);
        resParams.put("duration",videoDuration);
        params.put("detail", resParams);
        fireEvent("onCurrentPositionUpdate", params);
    }

    /**
     * Codes sent here are 0 prepared, 1 autoplay start, 2 rendering start, 3 completion, 4 loading
     * begin, 5 loading end or cache success, and 7 looping start.
     */
    public void onPlayerEvent(int eventType, long duration) {
        Map<String, Object> params = new HashMap<>(2);
        JSONObject resParams = new JSONObject();
        resParams.put("eventType",eventType);
        resParams.put("duration",duration);
        params.put("detail", resParams);
        fireEvent("onPlayerEvent", params);
    }

    public void onError(ErrorInfo errorInfo) {
        Map<String, Object> params = new HashMap<>(2);
        JSONObject resParams = new JSONObject();
        resParams.put("code",errorInfo.getCode());
        resParams.put("message",errorInfo.getMsg());
        params.put("detail", resParams);
        fireEvent("onError", params);
    }

    /**
     * Always stores the address but loads it only while track is 0; with track 1 it is kept for a
     * later setTrack switch. Autoplay is applied with whatever value it holds at this moment.
     */
    @UniComponentProp(name = "url")
    public void setUrl(String url) {
        Log.e(TAG, "myUrl--");
        this.myUrl = url;
        if(videoUrlType==0){
            Log.e(TAG, "setUrl--"+url);
            mAliyunVodPlayerView.setUrl(url);
            mAliyunVodPlayerView.setAutoPlay(autoplay);
        }
    }

    @UniComponentProp(name = "cache")
    public void setLocalCache(boolean cache) {
        // Switches the player's global local cache on or off, with the app's external cache
        // directory as its location and 0 as the second argument.
        Log.e(TAG, "setLocalCache--"+context.getExternalCacheDir().getAbsolutePath());
        // 根据需求是否选择是否开启预缓存功能
        AliPlayerGlobalSettings.enableLocalCache(cache, 0, context.getExternalCacheDir().getAbsolutePath());
    }

    /**
     * Only records the choice and never reloads, so a track that arrives after url or hudUrl
     * leaves the already loaded source in place.
     */
    @UniComponentProp(name = "track")
    public void setTrack(int track) {
        Log.e(TAG, "setTrack--"+track);
        this.videoUrlType = track;
    }

    @UniComponentProp(name = "loop")
    public void  setLoop(boolean loop) {
        // Goes straight to the view, unlike autoplay, which is stored until an address loads.
        mAliyunVodPlayerView.setLoop(loop);
    }

    @UniComponentProp(name = "autoplay")
    public void  setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    @UniComponentProp(name = "hudUrl")
    public void setHudUrl(String url) {
        Log.e(TAG, "myHudUrl--");
        this.myHudUrl = url;
        if(videoUrlType==1){
            Log.e(TAG, "setHudUrl--"+myHudUrl);
            mAliyunVodPlayerView.setUrl(myHudUrl);
            mAliyunVodPlayerView.setAutoPlay(autoplay);
        }
    }

    @UniJSMethod(uiThread = true)
    public void seekTo(JSONObject options) {
        // Reads seekTime as a long from the options object and hands it to the view unchanged.
        long seekTime = options.getLong("seekTime");
        mAliyunVodPlayerView.seekTo(seekTime);
    }

    /**
     * Loads the given address without updating myUrl or myHudUrl or reapplying autoplay, so a
     * later setTrack switches back to one of the stored addresses.
     */
    @UniJSMethod(uiThread = true)
    public void reLoad(String url) {
        mAliyunVodPlayerView.setUrl(url);
    }

    @UniJSMethod(uiThread = true)
    public void setTrack(JSONObject options) {
        // Any trackType other than 1 selects the url address; for example, 0 and 2 both switch to
        // myUrl. The chosen address goes through the view's setTrack rather than setUrl.
        this.videoUrlType = options.getInteger("trackType");
        if(this.videoUrlType==1){
            mAliyunVodPlayerView.setTrack(myHudUrl);
        }else{
            mAliyunVodPlayerView.setTrack(myUrl);
        }
    }

    @UniJSMethod(uiThread = true)
    public void pausePlay() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.pause();
        }
    }

    @UniJSMethod(uiThread = true)
    public void play() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.start();
        }
    }

    @UniJSMethod(uiThread = true)
    public void stopPlay() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.stop();
        }
    }

    @UniJSMethod(uiThread = true)
    public void setRout(JSONObject options) {
        // Reads rout as a Float and uses it as the playback speed.
        Float rout = options.getFloat("rout");
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.setSpeed(rout);
        }
    }

    @UniJSMethod(uiThread = true)
    public void destoryComponent() {
        if (mAliyunVodPlayerView != null) {
            mAliyunVodPlayerView.onDestroy();
        }
    }

}
