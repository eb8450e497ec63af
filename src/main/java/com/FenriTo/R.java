package com.FenriTo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int blueish=0x7f040000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int splashimg=0x7f020001;
    }
    public static final class id {
        public static final int about_sharing=0x7f070001;
        public static final int author_name_label=0x7f070003;
        public static final int author_name_value=0x7f070004;
        public static final int button_cancel=0x7f070009;
        public static final int button_i_will_try=0x7f07000d;
        public static final int button_share=0x7f070008;
        public static final int linearLayout1=0x7f070000;
        public static final int linearLayout2=0x7f070007;
        public static final int linearLayout3=0x7f070002;
        public static final int linearLayout4=0x7f07000a;
        public static final int painting_desc_label=0x7f070005;
        public static final int painting_desc_value=0x7f070006;
        public static final int textView1=0x7f07000b;
        public static final int textView2=0x7f07000c;
    }
    public static final class layout {
        public static final int share=0x7f030000;
        public static final int splash=0x7f030001;
    }
    public static final class string {
        public static final int about_sharing=0x7f05001f;
        public static final int app_name=0x7f050000;
        public static final int author_name_label=0x7f05001d;
        public static final int button_cancel=0x7f050021;
        public static final int button_share=0x7f050020;
        public static final int last_colors=0x7f050015;
        public static final int massage_file_not_saved=0x7f050029;
        public static final int massage_file_saved=0x7f05001b;
        public static final int massage_need_more_colors=0x7f05001a;
        public static final int massage_select_right_sketch=0x7f05001c;
        public static final int massage_shared_error=0x7f050019;
        public static final int massage_shared_successful=0x7f050018;
        public static final int massage_shareding=0x7f050017;
        public static final int menu_clear=0x7f050004;
        public static final int menu_edit=0x7f050001;
        public static final int menu_eraser=0x7f050003;
        public static final int menu_hor_symmetry=0x7f05000b;
        public static final int menu_no_symmetry=0x7f05000a;
        public static final int menu_open_sketch=0x7f050008;
        public static final int menu_fenrito=0x7f050002;
        public static final int menu_save=0x7f050005;
        public static final int menu_save_open_sketch=0x7f050006;
        public static final int menu_save_sketch=0x7f050007;
        public static final int menu_share=0x7f05000f;
        public static final int menu_share_to_other=0x7f050011;
        public static final int menu_share_to_paintupnet=0x7f050010;
        public static final int menu_symmetry=0x7f050009;
        public static final int menu_undo=0x7f050012;
        public static final int menu_view_gallery=0x7f050013;
        public static final int menu_ver_symmetry=0x7f05000c;
        public static final int painting_desc_label=0x7f05001e;
        public static final int paintingup=0x7f050016;
        public static final int pick_a_color=0x7f050014;
        public static final int select_sketch=0x7f05000d;
        public static final int sketch_loaded=0x7f05000e;
        public static final int splash__feel_like=0x7f050022;
        public static final int splash__i=0x7f050025;
        public static final int splash__i_will_try=0x7f050028;
        public static final int splash__ii=0x7f050026;
        public static final int splash__iii=0x7f050027;
        public static final int splash__van_gogh=0x7f050023;
        public static final int splash__with=0x7f050024;
    }
    public static final class style {
        public static final int SplashTextShadow=0x7f060000;
    }
}
