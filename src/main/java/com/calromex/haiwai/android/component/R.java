package com.calromex.haiwai.android.component;

public final class R {

    private R() {
    }

    public static final class layout {
        public static int video_activity = 2131493231;

        private layout() {
        }
    }

    public static final class id {
        public static int rl_view = 2131297403;

        private id() {
        }
    }
}
