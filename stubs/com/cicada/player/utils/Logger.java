/*
 * Stand-in for the Aliyun video player SDK's native log: with console log on, the player writes
 * its messages up to the set level to the Android log.
 */
package com.cicada.player.utils;

import android.content.Context;
import android.util.Log;

public class Logger {

    public enum LogLevel {
        AF_LOG_LEVEL_INFO,
        AF_LOG_LEVEL_DEBUG
    }

    private static final Logger INSTANCE = new Logger();

    private boolean consoleLog;
    private LogLevel logLevel = LogLevel.AF_LOG_LEVEL_INFO;

    public static Logger getInstance(Context context) {
        return INSTANCE;
    }

    public void enableConsoleLog(boolean enable) {
        consoleLog = enable;
    }

    public void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public void log(LogLevel level, String msg) {
        if (consoleLog && level.ordinal() <= logLevel.ordinal()) {
            Log.println(level == LogLevel.AF_LOG_LEVEL_DEBUG ? Log.DEBUG : Log.INFO, "AliPlayer", msg);
        }
    }
}
