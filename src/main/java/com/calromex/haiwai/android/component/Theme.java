package com.calromex.haiwai.android.component;

// 播放器主题
public enum Theme {
    /**
     * Only Blue is ever selected, in initAliyunPlayerView.
     */
    Blue,
    Green,
    Orange,
    Red
}
