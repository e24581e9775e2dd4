package com.torbelio.works;

public final class R {
    private R() { }
    public static final class color {
        public static final int black = 0x7f060021;
        public static final int gray = 0x7f06004f;
        public static final int white = 0x7f06007b;
        private color() { }
    }
    public static final class drawable {
        public static final int release_av_seekbar_progress_style = 0x7f080090;
        public static final int seek_bar_drawable = 0x7f080094;
        public static final int selector_play = 0x7f080095;
        private drawable() { }
    }
    public static final class id {
        public static final int ll_root = 0x7f09008a;
        public static final int play_state_iv = 0x7f0900af;
        public static final int play_state_sb = 0x7f0900b0;
        public static final int curr_time_tv = 0x7f09003a;
        public static final int total_time_tv = 0x7f090100;
        public static final int lv_files = 0x7f090090;
        public static final int file_name = 0x7f090057;
        public static final int file_duration = 0x7f090056;
        public static final int tv_back = 0x7f09010d;
        public static final int tv_des = 0x7f090114;
        private id() { }
    }
    public static final class layout {
        public static final int act_audio_file = 0x7f0b0033;
        public static final int item_local_audio = 0x7f0b0047;
        public static final int layout_paly = 0x7f0b0048;
        public static final int a_music_play = 0x7f0b000c;
        private layout() { }
    }
    public static final class mipmap {
        public static final int release_av_pause_bt = 0x7f0c0046;
        public static final int release_av_play_bt = 0x7f0c0047;
        public static final int release_av_seekbar_thumb = 0x7f0c0048;
        public static final int seek_bar_thumbs = 0x7f0c0049;
        private mipmap() { }
    }
    public static final class string {
        public static final int app_name = 0x7f0e0029;
        private string() { }
    }
    public static final class style {
        public static final int dialog_media_default = 0x7f0f0190;
        public static final int release_av_seek_bar_style = 0x7f0f0193;
        private style() { }
    }
}
