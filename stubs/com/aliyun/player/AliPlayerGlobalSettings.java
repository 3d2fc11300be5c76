/*
 * Stand-in for the Aliyun video player SDK: settings shared by every player in the process.
 */
package com.aliyun.player;

public class AliPlayerGlobalSettings {

    private static boolean localCacheEnabled;
    private static String localCacheDir;

    public static void enableLocalCache(boolean enable, int maxBufferMemoryKB, String localCacheDir) {
        AliPlayerGlobalSettings.localCacheEnabled = enable;
        AliPlayerGlobalSettings.localCacheDir = localCacheDir;
    }

    static boolean isLocalCacheEnabled() {
        return localCacheEnabled && localCacheDir != null;
    }
}
