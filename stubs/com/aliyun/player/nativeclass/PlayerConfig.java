/*
 * Stand-in for the Aliyun video player SDK: a player's own settings.
 */
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public boolean mEnableLocalCache = true;
}
