package com.zentetec.zentetec;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 0x7f070093;
        public static int ic_launcher_foreground = 0x7f070094;
        public static int logo = 0x7f07009e;
    }
    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_round = 0x7f0d0002;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main = 0x7f0b001c;
        public static int activity_splash = 0x7f0b001d;
    }
    public static final class string {
        private string() {}
        public static int app_name = 0x7f0f001c;
    }
    public static final class style {
        private style() {}
        public static int Base_Theme_Zentetec = 0x7f100058;
        public static int Theme_Zentetec = 0x7f100266;
        public static int Theme_Zentetec_Splash = 0x7f100267;
    }
    public static final class id {
        private id() {}
        public static int main = 0x7f0800fc;
        public static int swipeContainer = 0x7f0801be;
        public static int webView = 0x7f080200;
    }
    public static final class xml {
        private xml() {}
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
    }
    public static final class color {
        private color() {}
        public static int app_bg = 0x7f05001d;
        public static int ic_launcher_background = 0x7f050060;
        public static int primary_yellow = 0x7f0503a4;
        public static int surface_dark = 0x7f0503ab;
    }
}
