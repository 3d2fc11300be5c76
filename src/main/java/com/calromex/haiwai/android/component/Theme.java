package com.calromex.haiwai.android.component;

// 播放器主题
public enum Theme {
    /**
     * The shown code only ever selects Blue, in initAliyunPlayerView.
     */
    Blue,
    Green,
    Orange,
    Red
}
