package com.sybetor.reslib;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int components = 0x7f0e0000;
        public static final int network_security_config = 0x7f0e0001;
        public static final int nimble_log = 0x7f0e0002;
    }

    public static final class style {
        private style() {}

        public static final int NotchSupport = 0x7f0c00b1;
        public static final int SplashTheme = 0x7f0c00ce;
        public static final int UnityThemeSelector = 0x7f0c0138;
        public static final int UnityThemeSelector_Translucent = 0x7f0c0139;
    }

    public static final class string {
        private string() {}

        public static final int google_games_app_id = 0x7f0b0054;
        public static final int title_activity_html_ad = 0x7f0b0067;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int app_icon = 0x7f0a0000;
        public static final int app_icon_background = 0x7f0a0001;
        public static final int app_icon_foreground = 0x7f0a0002;
        public static final int app_icon_round = 0x7f0a0003;
    }

    public static final class integer {
        private integer() {}

        public static final int google_play_services_version = 0x7f080003;
    }

    public static final class drawable {
        private drawable() {}

        public static final int icon_pushnotification_custom = 0x7f060080;
        public static final int pn_icon = 0x7f0600a7;
        public static final int skip_button = 0x7f0600a8;
        public static final int splash_screen_1244 = 0x7f0600aa;
        public static final int splash_screen_480 = 0x7f0600ab;
        public static final int splash_screen_600 = 0x7f0600ac;
        public static final int splash_screen_864 = 0x7f0600ad;
        public static final int splash_screen_bg = 0x7f0600ae;
    }
}
