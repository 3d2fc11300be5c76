/*
 * Stand-in for the Aliyun video player SDK: an error that the player reports.
 */
package com.aliyun.player.bean;

public class ErrorInfo {

    /** The source could not be read as a video. */
    public static final int ERROR_SOURCE_UNREADABLE = 4001;

    private final int code;
    private final String msg;

    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
