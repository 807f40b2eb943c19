package com.ralvador.datepicker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static final int action_cancel=0x7f06004a;
        public static final int action_commit=0x7f06004b;
        public static final int action_settings=0x7f060053;
        public static final int app_name=0x7f060057;
        public static final int hello_world=0x7f06009d;
    }
    public static final class layout {
        public static final int wheel_date_picker=0x7f0300b4;
    }
    public static final class id {
        public static final int date_cancel=0x7f0c0281;
        public static final int date_sure=0x7f0c0282;
        public static final int day=0x7f0c0285;
        public static final int month=0x7f0c0284;
        public static final int year=0x7f0c0283;
    }
    public static final class drawable {
        public static final int jingdian_sure_down=0x7f02041c;
        public static final int jingdian_sure_selector=0x7f02041d;
        public static final int jingdian_sure_up=0x7f02041e;
        public static final int wheel_bg=0x7f02056e;
        public static final int wheel_val=0x7f02056f;
    }
    public static final class color {
        public static final int province_line_border=0x7f0b0095;
    }
}
