package com.octo.android.robodemo;

public final class R {
    public static final class drawable {
        public static final int ic_lockscreen_handle_pressed = 0x7f020092;
    }
    public static final class id {
        public static final int button_demo_finish = 0x7f0c0038;
        public static final int checkbox_demo_never_again = 0x7f0c0037;
        public static final int drawView_move_content_demo = 0x7f0c0035;
        public static final int layout_demo_buttons = 0x7f0c0036;
        public static final int textview_demo_never_again = 0x7f0c0039;
    }
    public static final class layout {
        public static final int activity_demo = 0x7f030002;
    }
    public static final class string {
        public static final int app_name = 0x7f080052;
        public static final int text_OK = 0x7f080053;
        public static final int text_never_again = 0x7f080054;
    }
    public static final class style {
        public static final int Theme_RoboDemo = 0x7f090026;
    }
}
