/*
 * Stand-in for the Aliyun video player SDK: what the player learned of a prepared source.
 */
package com.aliyun.player.nativeclass;

public class MediaInfo {

    private final long duration;

    public MediaInfo(long duration) {
        this.duration = duration;
    }

    /** A URL source has no video id. */
    public String getVideoId() {
        return null;
    }

    public long getDuration() {
        return duration;
    }
}
