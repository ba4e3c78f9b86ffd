package com.rallevik.taximeter;

/**
 * Wrapper class for the resources directory.
 */
public final class R {
    public static final class attr {
        public static final int TextSize=0x7f010000;
        public static final int VisibleItems=0x7f010001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int wheel_view_background_height=0x7f050002;
        public static final int main_taxi_text_size=0x7f050003;
        public static final int main_taxi_button_size=0x7f050004;
        public static final int setting_list_text_size=0x7f050005;
        public static final int setting_list_item_height=0x7f050006;
        public static final int progress_size=0x7f050007;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background_bottom=0x7f020001;
        public static final int background_center=0x7f020002;
        public static final int background_top=0x7f020003;
        public static final int btn_finish_selector=0x7f020004;
        public static final int btn_info_selector=0x7f020005;
        public static final int btn_pause_selector=0x7f020006;
        public static final int btn_resume_selector=0x7f020007;
        public static final int btn_start_selector=0x7f020008;
        public static final int btn_stop_selector=0x7f020009;
        public static final int dka=0x7f02000a;
        public static final int dkb=0x7f02000b;
        public static final int dkc=0x7f02000c;
        public static final int finish_1=0x7f02000d;
        public static final int finish_2=0x7f02000e;
        public static final int flash=0x7f02000f;
        public static final int ic_launcher=0x7f020010;
        public static final int inf_active=0x7f020011;
        public static final int inf_default=0x7f020012;
        public static final int info_active=0x7f020013;
        public static final int info_default=0x7f020014;
        public static final int layout_bg=0x7f020015;
        public static final int ld01=0x7f020016;
        public static final int ld02=0x7f020017;
        public static final int ld03=0x7f020018;
        public static final int ld04=0x7f020019;
        public static final int ld05=0x7f02001a;
        public static final int ld06=0x7f02001b;
        public static final int ld07=0x7f02001c;
        public static final int ld08=0x7f02001d;
        public static final int loading=0x7f02001e;
        public static final int resume_1=0x7f02001f;
        public static final int resume_2=0x7f020020;
        public static final int taxi_default=0x7f020021;
        public static final int taxi_default_rollover=0x7f020022;
        public static final int taxi_green=0x7f020023;
        public static final int taxi_green_rollover=0x7f020024;
        public static final int taxi_red=0x7f020025;
        public static final int taxi_red_rollover=0x7f020026;
        public static final int taximeter=0x7f020027;
        public static final int untitled1=0x7f020028;
        /**  The drawable used by the wheel 
         */
        public static final int wheel_bg=0x7f020029;
        /**  The drawable for the wheel 'current item' 
         */
        public static final int wheel_val=0x7f02002a;
    }
    public static final class id {
        public static final int action_settings=0x7f090050;
        public static final int btn_city_list_close=0x7f090018;
        public static final int btn_finish=0x7f09001f;
        public static final int btn_info=0x7f090016;
        public static final int btn_pause=0x7f090012;
        public static final int btn_resume=0x7f090021;
        public static final int btn_start=0x7f090011;
        public static final int btn_stop=0x7f090010;
        public static final int iv_center=0x7f090004;
        public static final int layout_body=0x7f090022;
        public static final int layout_bottom=0x7f09000f;
        public static final int layout_center_left=0x7f090001;
        public static final int layout_center_right=0x7f090003;
        public static final int layout_city_list=0x7f090017;
        public static final int layout_meterunit=0x7f090035;
        public static final int layout_middle=0x7f090000;
        public static final int layout_night=0x7f09002b;
        public static final int layout_overdistance=0x7f09002f;
        public static final int layout_start=0x7f090023;
        public static final int layout_top=0x7f09000e;
        public static final int layout_waiting=0x7f090032;
        public static final int layout_wheel=0x7f090037;
        public static final int layout_wheel_meterunit=0x7f09004a;
        public static final int layout_wheel_night=0x7f09003e;
        public static final int layout_wheel_overdistance=0x7f090044;
        public static final int layout_wheel_start=0x7f090038;
        public static final int layout_wheel_waiting=0x7f090047;
        public static final int progressBarExit=0x7f09001e;
        public static final int progressBarGetCitySetting=0x7f09004e;
        public static final int progressBarGetMyCity=0x7f09001c;
        public static final int progressBarGetMyLocation=0x7f09001d;
        public static final int progressBarGetUserId=0x7f09001a;
        public static final int progressBarGetUserSetting=0x7f09004f;
        public static final int progressBarSetUserSetting=0x7f09001b;
        public static final int relativeLayout1=0x7f090005;
        public static final int tv_add_percent=0x7f09002e;
        public static final int tv_add_percent_over=0x7f090031;
        public static final int tv_begin_time=0x7f09002c;
        public static final int tv_city=0x7f090002;
        public static final int tv_city_name=0x7f090020;
        public static final int tv_distance_label=0x7f090008;
        public static final int tv_distance_text=0x7f090009;
        public static final int tv_end_time=0x7f09002d;
        public static final int tv_equal_kilometer=0x7f090034;
        public static final int tv_kilometer=0x7f090030;
        public static final int tv_low_speed_label=0x7f09000a;
        public static final int tv_low_speed_text=0x7f09000b;
        public static final int tv_minimum_kilometer=0x7f090027;
        public static final int tv_minimum_price=0x7f090025;
        public static final int tv_minute_unit=0x7f090033;
        public static final int tv_money_notation=0x7f090014;
        public static final int tv_price=0x7f090036;
        public static final int tv_price_unit_label=0x7f090006;
        public static final int tv_price_unit_text=0x7f090007;
        public static final int tv_textivew1=0x7f090024;
        public static final int tv_textivew2=0x7f090026;
        public static final int tv_textivew3=0x7f090028;
        public static final int tv_textivew4=0x7f09002a;
        public static final int tv_time=0x7f090015;
        public static final int tv_total_money=0x7f090013;
        public static final int tv_total_time_label=0x7f09000c;
        public static final int tv_total_time_text=0x7f09000d;
        public static final int tv_unit_price=0x7f090029;
        public static final int wheel_add_percent=0x7f090043;
        public static final int wheel_add_percent_over=0x7f090046;
        public static final int wheel_begin_time_hour=0x7f09003f;
        public static final int wheel_begin_time_minute=0x7f090040;
        public static final int wheel_city=0x7f090019;
        public static final int wheel_city_sort=0x7f09004d;
        public static final int wheel_end_time_hour=0x7f090041;
        public static final int wheel_end_time_minute=0x7f090042;
        public static final int wheel_equal_kilometer=0x7f090049;
        public static final int wheel_kilometer=0x7f090045;
        public static final int wheel_minimum_kilometer=0x7f09003b;
        public static final int wheel_minimum_price_fen=0x7f09003a;
        public static final int wheel_minimum_price_yuan=0x7f090039;
        public static final int wheel_minute_unit=0x7f090048;
        public static final int wheel_price_fen=0x7f09004c;
        public static final int wheel_price_yuan=0x7f09004b;
        public static final int wheel_unit_price_fen=0x7f09003d;
        public static final int wheel_unit_price_yuan=0x7f09003c;
    }
    public static final class layout {
        public static final int activity_flash=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_setting=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class raw {
        public static final int city_list=0x7f040000;
        public static final int user_setting=0x7f040001;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
    public static final class styleable {
        /** Attributes that can be used with a WheelViewAttr.
           @see #WheelViewAttr_TextSize
           @see #WheelViewAttr_VisibleItems
         */
        public static final int[] WheelViewAttr = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.rallevik.taximeter.R.attr#TextSize}
          attribute's value can be found in the {@link #WheelViewAttr} array.
         */
        public static final int WheelViewAttr_TextSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.rallevik.taximeter.R.attr#VisibleItems}
          attribute's value can be found in the {@link #WheelViewAttr} array.
         */
        public static final int WheelViewAttr_VisibleItems = 1;
    }
}
