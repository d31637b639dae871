package com.solralio.thermometer;

public final class R {

    public static final class anim {
        public static final int bottom_in = 2130968576;
        public static final int bottom_out = 2130968577;
    }

    public static final class attr {
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class drawable {
        public static final int after_bai = 2130837504;
        public static final int after_lan = 2130837505;
        public static final int after_selecter = 2130837506;
        public static final int alert_cheng = 2130837507;
        public static final int alert_hong = 2130837508;
        public static final int alert_huang = 2130837509;
        public static final int alert_ju = 2130837510;
        public static final int alert_lan = 2130837511;
        public static final int back_bai = 2130837512;
        public static final int back_cheng = 2130837513;
        public static final int back_selecter = 2130837514;
        public static final int baikuai = 2130837515;
        public static final int baikuai_add = 2130837516;
        public static final int bluetooth_hei = 2130837517;
        public static final int bluetooth_lan = 2130837518;
        public static final int cha_hei = 2130837519;
        public static final int circle = 2130837520;
        public static final int connect_selecter = 2130837521;
        public static final int darenwu = 2130837522;
        public static final int dian_cheng = 2130837523;
        public static final int dian_hong = 2130837524;
        public static final int dian_huang = 2130837525;
        public static final int dian_lan = 2130837526;
        public static final int dian_lv = 2130837527;
        public static final int dianchi_bai = 2130837528;
        public static final int dianchi_hei = 2130837529;
        public static final int do_bai = 2130837530;
        public static final int do_lan = 2130837531;
        public static final int dot = 2130837532;
        public static final int edit_bai = 2130837533;
        public static final int edit_cheng = 2130837534;
        public static final int edit_selecter = 2130837535;
        public static final int gou = 2130837536;
        public static final int gou_hei = 2130837537;
        public static final int history_bai = 2130837538;
        public static final int history_cheng = 2130837539;
        public static final int history_selecter = 2130837540;
        public static final int ic_launcher = 2130837541;
        public static final int icon_warn = 2130837542;
        public static final int info_bai = 2130837543;
        public static final int info_huang = 2130837544;
        public static final int info_selected = 2130837545;
        public static final int info_unselected = 2130837546;
        public static final int jia_nomal = 2130837547;
        public static final int jia_selected = 2130837548;
        public static final int jia_selecter = 2130837549;
        public static final int jian_nomal = 2130837550;
        public static final int jian_selected = 2130837551;
        public static final int jian_selecter = 2130837552;
        public static final int jilu_bai = 2130837553;
        public static final int jilv_huang = 2130837554;
        public static final int jilv_selecter = 2130837555;
        public static final int kedu_tiao = 2130837556;
        public static final int laba1_bai = 2130837557;
        public static final int laba1_hei = 2130837558;
        public static final int laba1_selecter = 2130837559;
        public static final int laba2_bai = 2130837560;
        public static final int laba2_hei = 2130837561;
        public static final int laba_bai = 2130837562;
        public static final int laba_hei = 2130837563;
        public static final int laba_selecter = 2130837564;
        public static final int layout_bg = 2130837565;
        public static final int line = 2130837566;
        public static final int menu = 2130837567;
        public static final int naozhong_hong = 2130837568;
        public static final int now_bai = 2130837569;
        public static final int now_cheng = 2130837570;
        public static final int now_selecter = 2130837571;
        public static final int off = 2130837572;
        public static final int on = 2130837573;
        public static final int save_bai = 2130837574;
        public static final int save_cheng = 2130837575;
        public static final int save_selecter = 2130837576;
        public static final int setting_bai = 2130837577;
        public static final int setting_cheng = 2130837578;
        public static final int setting_selecter = 2130837579;
        public static final int sp_down = 2130837580;
        public static final int sp_up = 2130837581;
        public static final int splash = 2130837582;
        public static final int sun_bai = 2130837583;
        public static final int sun_cheng = 2130837584;
        public static final int wenduji_bai = 2130837585;
        public static final int wenduji_selecter = 2130837586;
        public static final int wenduji_t = 2130837587;
        public static final int wheel_bg = 2130837588;
        public static final int wheel_val = 2130837589;
        public static final int xiangji_bai = 2130837590;
        public static final int xiangji_hei = 2130837591;
        public static final int xiangji_selecter = 2130837592;
        public static final int xiangshangjiantou_bai_2 = 2130837593;
        public static final int xiangshangjiantou_hei = 2130837594;
        public static final int xiangshangjiantou_selecter = 2130837595;
        public static final int xiaojiantou_hei = 2130837596;
        public static final int xuxian = 2130837597;
        public static final int yemian_cheng = 2130837598;
        public static final int yemian_hong = 2130837599;
        public static final int yemian_huang = 2130837600;
        public static final int yemian_lan = 2130837601;
        public static final int zuobiao = 2130837602;
    }

    public static final class id {
        public static final int account_item_im_delete = 2131361795;
        public static final int account_item_im_portrait = 2131361792;
        public static final int account_item_im_selected = 2131361794;
        public static final int account_item_tv_name = 2131361793;
        public static final int action_settings = 2131361887;
        public static final int addaccount_bt_ignore = 2131361803;
        public static final int addaccount_bt_usecamera = 2131361801;
        public static final int addaccount_bt_usephonephoto = 2131361802;
        public static final int addaccount_et_addname = 2131361797;
        public static final int addaccount_im_portrait = 2131361796;
        public static final int addaccount_ll_select_photo_parent = 2131361798;
        public static final int addaccount_rl_select_photo = 2131361800;
        public static final int addaccount_tv_rest = 2131361799;
        public static final int alert_method_im_vibrate = 2131361805;
        public static final int alert_method_sb_voice = 2131361804;
        public static final int baikuai = 2131361837;
        public static final int costomize_alert_tv_degree = 2131361806;
        public static final int costomize_point_wv_first = 2131361807;
        public static final int costomize_point_wv_second = 2131361808;
        public static final int current_temperature_label = 2131361841;
        public static final int edit_message_big_view = 2131361812;
        public static final int edit_message_et_message = 2131361809;
        public static final int edit_message_gd_photos = 2131361811;
        public static final int edit_message_im_takephoto = 2131361810;
        public static final int hor_message_im_back = 2131361813;
        public static final int hor_message_item_images = 2131361826;
        public static final int hor_message_item_info = 2131361824;
        public static final int hor_message_item_time_temperature = 2131361825;
        public static final int hor_message_item_tv_num = 2131361823;
        public static final int hor_message_lv_content = 2131361814;
        public static final int hor_message_lv_photos = 2131361816;
        public static final int hor_message_photo_item_image = 2131361827;
        public static final int hor_message_rl_photos = 2131361815;
        public static final int hor_record_im_back = 2131361818;
        public static final int hor_record_im_bigger = 2131361821;
        public static final int hor_record_im_history = 2131361820;
        public static final int hor_record_im_smaller = 2131361822;
        public static final int hor_record_rl_menu = 2131361817;
        public static final int hor_record_view_xy = 2131361819;
        public static final int main_im_back = 2131361829;
        public static final int main_im_history = 2131361834;
        public static final int main_im_now = 2131361835;
        public static final int main_im_operation = 2131361831;
        public static final int main_im_setting = 2131361836;
        public static final int main_ll_bottom = 2131361833;
        public static final int main_ll_content = 2131361832;
        public static final int main_ll_menu = 2131361828;
        public static final int main_tv_title = 2131361830;
        public static final int now_im_alert = 2131361851;
        public static final int now_im_connect = 2131361845;
        public static final int now_im_history = 2131361843;
        public static final int now_im_portrait = 2131361838;
        public static final int now_ll_connect = 2131361844;
        public static final int now_ll_line = 2131361848;
        public static final int now_rl_connected = 2131361840;
        public static final int now_tv_alert_cur_temperature = 2131361853;
        public static final int now_tv_alert_cur_temperature_label = 2131361852;
        public static final int now_tv_alert_dosth = 2131361855;
        public static final int now_tv_alert_keep_monitoring = 2131361856;
        public static final int now_tv_alert_message = 2131361854;
        public static final int now_tv_connect = 2131361846;
        public static final int now_tv_current_temperature = 2131361842;
        public static final int now_tv_line = 2131361849;
        public static final int now_tv_show_temperature = 2131361850;
        public static final int now_tv_username = 2131361839;
        public static final int now_view_xy = 2131361847;
        public static final int record_item_im_selected = 2131361858;
        public static final int record_item_tv_day = 2131361857;
        public static final int setting_im_blt_connected = 2131361866;
        public static final int setting_im_temperature_a = 2131361860;
        public static final int setting_im_temperature_b = 2131361862;
        public static final int setting_im_temperature_c = 2131361864;
        public static final int setting_im_temperature_d = 2131361869;
        public static final int setting_ll_alert_interval = 2131361871;
        public static final int setting_ll_alert_method = 2131361861;
        public static final int setting_ll_connected = 2131361863;
        public static final int setting_ll_costomize_alert = 2131361874;
        public static final int setting_ll_temperature_unit = 2131361859;
        public static final int setting_sb_alert_time = 2131361873;
        public static final int setting_sb_dianliang = 2131361867;
        public static final int setting_sb_liangdu = 2131361870;
        public static final int setting_tv_alert_a = 2131361875;
        public static final int setting_tv_alert_point = 2131361876;
        public static final int setting_tv_alert_time = 2131361872;
        public static final int setting_tv_blt_connected = 2131361865;
        public static final int setting_tv_dianliang = 2131361868;
        public static final int show_record_baikuai = 2131361878;
        public static final int show_record_im_portrait = 2131361879;
        public static final int show_record_tv_username = 2131361880;
        public static final int showaccount_lv_accounts = 2131361877;
        public static final int showrecord_lv_records = 2131361881;
        public static final int splash_im_a = 2131361882;
        public static final int temperature_unit_im_c = 2131361884;
        public static final int temperature_unit_im_f = 2131361886;
        public static final int temperature_unit_ll_c = 2131361883;
        public static final int temperature_unit_ll_f = 2131361885;
    }

    public static final class layout {
        public static final int account_item = 2130903040;
        public static final int add_account = 2130903041;
        public static final int alert_method = 2130903042;
        public static final int costomuze_alert_point = 2130903043;
        public static final int edit_message = 2130903044;
        public static final int hor_detail_messages = 2130903045;
        public static final int hor_detail_records = 2130903046;
        public static final int hor_message_item = 2130903047;
        public static final int hor_message_photo_item = 2130903048;
        public static final int main = 2130903049;
        public static final int now_show_temperature = 2130903050;
        public static final int now_warn = 2130903051;
        public static final int record_item = 2130903052;
        public static final int setting = 2130903053;
        public static final int show_accounts = 2130903054;
        public static final int show_records = 2130903055;
        public static final int splash = 2130903056;
        public static final int temperature_unit = 2130903057;
    }

    public static final class menu {
        public static final int splash = 2131296256;
    }

    public static final class raw {
        public static final int bt_break = 2131034112;
        public static final int bt_connect = 2131034113;
        public static final int danger = 2131034114;
        public static final int high37_38 = 2131034115;
        public static final int high38_40 = 2131034116;
        public static final int lost = 2131034117;
        public static final int low = 2131034118;
        public static final int notify = 2131034119;
    }

    public static final class string {
        public static final int account = 2131165220;
        public static final int action_settings = 2131165185;
        public static final int add_account = 2131165219;
        public static final int alert_interval = 2131165227;
        public static final int alert_method = 2131165224;
        public static final int alert_point_desc = 2131165236;
        public static final int alerts = 2131165234;
        public static final int app_name = 2131165184;
        public static final int ble_not_supported = 2131165200;
        public static final int camera = 2131165214;
        public static final int celsius_degree = 2131165229;
        public static final int celsius_unit = 2131165230;
        public static final int cheng_temperature_message = 2131165196;
        public static final int cold_compless = 2131165241;
        public static final int connect_to = 2131165190;
        public static final int connected = 2131165225;
        public static final int connecting = 2131165191;
        public static final int costomize_alert_point = 2131165228;
        public static final int current_temperature = 2131165192;
        public static final int daizi_lost = 2131165210;
        public static final int didianliang = 2131165209;
        public static final int disconnect = 2131165204;
        public static final int do_something = 2131165199;
        public static final int error_bluetooth_not_supported = 2131165201;
        public static final int fahrenheit_degree = 2131165231;
        public static final int fahrenheit_unit = 2131165232;
        public static final int from = 2131165245;
        public static final int handle_it = 2131165238;
        public static final int hello_world = 2131165186;
        public static final int hong_temperature_message = 2131165197;
        public static final int huang_temperature_message = 2131165195;
        public static final int ignore = 2131165216;
        public static final int input_name = 2131165217;
        public static final int input_your_message = 2131165237;
        public static final int is_exit = 2131165206;
        public static final int is_negative = 2131165207;
        public static final int is_positive = 2131165205;
        public static final int ju_temperature_message = 2131165194;
        public static final int keep_monitoring = 2131165198;
        public static final int keep_monitoring_and = 2131165226;
        public static final int low_temperature_message = 2131165193;
        public static final int minute = 2131165247;
        public static final int name = 2131165218;
        public static final int not_find_devices = 2131165202;
        public static final int other_methods = 2131165243;
        public static final int photo_alum = 2131165215;
        public static final int pictrue_empty = 2131165221;
        public static final int put_here = 2131165244;
        public static final int scanning = 2131165203;
        public static final int set_up_name_and_photo = 2131165211;
        public static final int set_up_user_name = 2131165212;
        public static final int set_up_user_photo = 2131165213;
        public static final int setting = 2131165188;
        public static final int splash = 2131165187;
        public static final int sure_delete = 2131165222;
        public static final int take_medicine = 2131165240;
        public static final int temperature_unit = 2131165223;
        public static final int to = 2131165246;
        public static final int treatment_record = 2131165239;
        public static final int trend_chart = 2131165208;
        public static final int username = 2131165189;
        public static final int vibrate = 2131165235;
        public static final int volume = 2131165233;
        public static final int wape_body_with_warm_water = 2131165242;
    }

    public static final class style {
        public static final int text20bai = 2131230721;
        public static final int text20cheng = 2131230720;
    }
}
