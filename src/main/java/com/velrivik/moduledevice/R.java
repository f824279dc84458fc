package com.velrivik.moduledevice;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int ble_unselect = 0x7f0800a7;

    public static final int button_play = 0x7f0800bc;

    public static final int history_ai_leftbtn = 0x7f0800ff;

    public static final int history_ai_rightbtn = 0x7f080100;

    public static final int history_ai_text_color = 0x7f080101;

    public static final int history_bottom = 0x7f080102;

    public static final int ic_forbidden = 0x7f08011e;

    public static final int search_bottom = 0x7f0801b1;

    private drawable() {}
  }

  public static final class id {
    public static final int a2pop_rlt = 0x7f09000e;

    public static final int aTotal_text = 0x7f09000f;

    public static final int ai_llt = 0x7f090052;

    public static final int alerm_text = 0x7f090055;

    public static final int amodel_btn = 0x7f090086;

    public static final int arrow_img = 0x7f09008a;

    public static final int arrow_img2 = 0x7f09008b;

    public static final int asn_text = 0x7f09008d;

    public static final int asn_text1 = 0x7f09008e;

    public static final int back_imageView = 0x7f090099;

    public static final int bTotal_text = 0x7f090097;

    public static final int bg_rlt = 0x7f0900a1;

    public static final int bleNameText = 0x7f0900a3;

    public static final int ble_img = 0x7f0900a4;

    public static final int ble_mg = 0x7f0900a5;

    public static final int ble_name_text = 0x7f0900a6;

    public static final int ble_name_text1 = 0x7f0900a7;

    public static final int ble_rlt = 0x7f0900a8;

    public static final int ble_rssi = 0x7f0900a9;

    public static final int blemac_text = 0x7f0900ab;

    public static final int blemac_text1 = 0x7f0900ac;

    public static final int bmodel_btn = 0x7f0900ae;

    public static final int bottom_bar = 0x7f0900b0;

    public static final int bottom_btn = 0x7f0900b1;

    public static final int bottom_layout = 0x7f0900b2;

    public static final int bottom_llt = 0x7f0900b3;

    public static final int bottom_text = 0x7f0900b5;

    public static final int bottom_tip = 0x7f0900b6;

    public static final int btn1 = 0x7f0900b9;

    public static final int btn2 = 0x7f0900ba;

    public static final int btn3 = 0x7f0900bb;

    public static final int btn4 = 0x7f0900bc;

    public static final int btn5 = 0x7f0900bd;

    public static final int cameraview = 0x7f0900ca;

    public static final int choose_img = 0x7f0900de;

    public static final int choose_view = 0x7f0900df;

    public static final int close_img = 0x7f0900eb;

    public static final int connect_text = 0x7f0900f9;

    public static final int controll_surfaceView = 0x7f090101;

    public static final int copy_img = 0x7f090103;

    public static final int copy_rlt = 0x7f090104;

    public static final int cover_view = 0x7f090114;

    public static final int current_rlt = 0x7f090115;

    public static final int current_version_text = 0x7f090117;

    public static final int date_text = 0x7f09011e;

    public static final int delete_btn = 0x7f090124;

    public static final int delete_rlt = 0x7f090126;

    public static final int desc_rlt = 0x7f09012a;

    public static final int desc_text = 0x7f09012b;

    public static final int device_img = 0x7f090131;

    public static final int edit_img = 0x7f090151;

    public static final int end_llt = 0x7f09015d;

    public static final int engery_bottom_text = 0x7f09015f;

    public static final int engery_text = 0x7f090160;

    public static final int ertou_img = 0x7f090165;

    public static final int expand_listview = 0x7f090168;

    public static final int five_pop_textView = 0x7f090172;

    public static final int fl_video = 0x7f090174;

    public static final int forbid_img = 0x7f090177;

    public static final int four_line_view = 0x7f090179;

    public static final int four_pop_textView = 0x7f09017a;

    public static final int hard_version_text = 0x7f090188;

    public static final int hard_version_text1 = 0x7f090189;

    public static final int has_llt = 0x7f09018c;

    public static final int head_llt = 0x7f09018d;

    public static final int head_text = 0x7f09018e;

    public static final int head_type_text = 0x7f09018f;

    public static final int health_text = 0x7f090191;

    public static final int icon_img = 0x7f0901a5;

    public static final int img = 0x7f0901ad;

    public static final int item_rlt = 0x7f0901bb;

    public static final int lav = 0x7f0901c7;

    public static final int left_rlt = 0x7f0901cf;

    public static final int left_text = 0x7f0901d0;

    public static final int left_text1 = 0x7f0901d1;

    public static final int left_text2 = 0x7f0901d2;

    public static final int level_rlt = 0x7f0901d5;

    public static final int level_text = 0x7f0901d6;

    public static final int level_title_text = 0x7f0901d7;

    public static final int line1 = 0x7f0901db;

    public static final int line2 = 0x7f0901dc;

    public static final int list_view = 0x7f0901f3;

    public static final int loading_img = 0x7f0901f8;

    public static final int model_llt = 0x7f09022d;

    public static final int model_text = 0x7f09022e;

    public static final int my_title = 0x7f090250;

    public static final int name_text = 0x7f090254;

    public static final int name_text1 = 0x7f090255;

    public static final int navigation_bar = 0x7f090257;

    public static final int new_rlt = 0x7f090260;

    public static final int new_text = 0x7f090261;

    public static final int new_version_text = 0x7f090263;

    public static final int next_text = 0x7f090265;

    public static final int no_img = 0x7f09026a;

    public static final int no_probe_rlt = 0x7f09026b;

    public static final int no_rlt = 0x7f09026c;

    public static final int no_search_rlt = 0x7f09026d;

    public static final int normal_llt = 0x7f090270;

    public static final int one_pop_textView = 0x7f090289;

    public static final int part_btn = 0x7f090297;

    public static final int part_text = 0x7f090298;

    public static final int people_bottom_img = 0x7f0902a0;

    public static final int police_text = 0x7f0902a9;

    public static final int pop_rlt = 0x7f0902aa;

    public static final int progress_bar = 0x7f0902b1;

    public static final int qes_img = 0x7f0902bc;

    public static final int reScan_icon = 0x7f0902c1;

    public static final int refresh_layout = 0x7f0902c9;

    public static final int rlt = 0x7f0902e4;

    public static final int rlt1 = 0x7f0902e5;

    public static final int root_ll = 0x7f0902ed;

    public static final int setting_img = 0x7f09030f;

    public static final int sn_text = 0x7f090328;

    public static final int sn_text1 = 0x7f090329;

    public static final int start_text = 0x7f090340;

    public static final int start_time_text = 0x7f090341;

    public static final int status_text = 0x7f090345;

    public static final int sub_text = 0x7f09034c;

    public static final int switch_level_llt = 0x7f090353;

    public static final int text1 = 0x7f09036c;

    public static final int text2 = 0x7f09036e;

    public static final int text3 = 0x7f09036f;

    public static final int text4 = 0x7f090370;

    public static final int tg_btn = 0x7f090389;

    public static final int three_pop_textView = 0x7f09038a;

    public static final int times_bottom_text = 0x7f09038e;

    public static final int times_text = 0x7f09038f;

    public static final int title_text = 0x7f090399;

    public static final int toast_text = 0x7f09039a;

    public static final int top_bg = 0x7f09039f;

    public static final int top_img = 0x7f0903a0;

    public static final int top_llt = 0x7f0903a1;

    public static final int top_rlt = 0x7f0903a2;

    public static final int top_text = 0x7f0903a3;

    public static final int top_tip_rlt = 0x7f0903a4;

    public static final int topbg = 0x7f0903a6;

    public static final int total_text = 0x7f0903a7;

    public static final int two_pop_textView = 0x7f0903ba;

    public static final int unlineText = 0x7f0903c3;

    public static final int version_text = 0x7f0903d0;

    public static final int version_text1 = 0x7f0903d1;

    public static final int view1 = 0x7f0903d3;

    public static final int view2 = 0x7f0903d4;

    public static final int view3 = 0x7f0903d5;

    public static final int view4 = 0x7f0903d6;

    public static final int volum_img = 0x7f0903e0;

    public static final int web_view = 0x7f0903e7;

    public static final int worktime_text = 0x7f09040c;

    public static final int yello_close_img = 0x7f090411;

    public static final int youertou_img = 0x7f090412;

    public static final int youlianjia_img = 0x7f090413;

    public static final int yousai_img = 0x7f090414;

    public static final int youtaiyangxue_img = 0x7f090415;

    public static final int youxiaba_img = 0x7f090416;

    public static final int zhongxiaba_img = 0x7f090418;

    public static final int zuolianjia_img = 0x7f09041a;

    public static final int zuosai_img = 0x7f09041b;

    public static final int zuotaiyangxue_img = 0x7f09041c;

    public static final int zuoxiaba_img = 0x7f09041d;

    private id() {}
  }

  public static final class layout {
    public static final int activity_device_info = 0x7f0c0029;

    public static final int activity_device_main = 0x7f0c002a;

    public static final int activity_device_setting = 0x7f0c002b;

    public static final int activity_head_health = 0x7f0c0030;

    public static final int activity_history_detail = 0x7f0c0032;

    public static final int activity_history_item = 0x7f0c0033;

    public static final int activity_media = 0x7f0c0038;

    public static final int activity_new_learning = 0x7f0c003e;

    public static final int activity_no_report = 0x7f0c0040;

    public static final int activity_ota = 0x7f0c0043;

    public static final int activity_ota_detail = 0x7f0c0044;

    public static final int activity_qn_device_setting = 0x7f0c004b;

    public static final int activity_reporting = 0x7f0c004e;

    public static final int activity_safety1 = 0x7f0c0050;

    public static final int activity_safety2 = 0x7f0c0051;

    public static final int activity_safety3 = 0x7f0c0052;

    public static final int activity_safety4 = 0x7f0c0053;

    public static final int activity_safety4_two = 0x7f0c0054;

    public static final int activity_screen_setting = 0x7f0c0055;

    public static final int activity_search_device = 0x7f0c0056;

    public static final int activity_test = 0x7f0c005c;

    public static final int activity_use_skill_page = 0x7f0c005d;

    public static final int ble_device_item = 0x7f0c008f;

    public static final int item_device_foot = 0x7f0c00c7;

    public static final int item_device_head = 0x7f0c00c8;

    public static final int item_device_setting = 0x7f0c00c9;

    public static final int item_part_detail = 0x7f0c00d0;

    public static final int item_qndevice_head = 0x7f0c00d1;

    public static final int item_report = 0x7f0c00d2;

    public static final int item_report_header = 0x7f0c00d3;

    private layout() {}
  }

  public static final class mipmap {
    public static final int arrow_right = 0x7f0e0004;

    public static final int deviec_ota = 0x7f0e0011;

    private mipmap() {}
  }
}
