/*
 * Stand-in for the Aliyun video player SDK: the kinds of info events.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition,
    CacheSuccess,
    AutoPlayStart,
    LoopingStart
}
