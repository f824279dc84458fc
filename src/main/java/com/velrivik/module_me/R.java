package com.velrivik.module_me;

public final class R {
  private R() {}

  public static final class drawable {

    public static final int help_ins_view_bgxml = 2131230973;

    public static final int help_install_view_bg = 2131230974;

    private drawable() {}
  }

  public static final class layout {

    public static final int activity_a1_help = 2131492892;

    public static final int activity_about = 2131492893;

    public static final int activity_first_profile = 2131492911;

    public static final int activity_help = 2131492913;

    public static final int activity_json_data = 2131492918;

    public static final int activity_language = 2131492919;

    public static final int activity_message_list = 2131492921;

    public static final int activity_msg_set = 2131492925;

    public static final int activity_permission = 2131492934;

    public static final int activity_personal_profile = 2131492935;

    public static final int activity_safe_account = 2131492943;

    public static final int activity_service = 2131492951;

    public static final int activity_setting = 2131492953;

    public static final int alert_select_age = 2131492962;

    public static final int device_message_item = 2131493025;

    public static final int dialog_select_region = 2131493054;

    private layout() {}
  }

  public static final class id {

    public static final int about_rlt = 2131296272;

    public static final int activity_json_data = 2131296328;

    public static final int age_picker = 2131296334;

    public static final int age_rlt = 2131296335;

    public static final int age_text = 2131296336;

    public static final int agreement_rlt = 2131296337;

    public static final int album_rlt = 2131296340;

    public static final int arrow_img = 2131296394;

    public static final int ble_rlt = 2131296424;

    public static final int bottom_btn = 2131296433;

    public static final int bottom_text = 2131296437;

    public static final int btn_data = 2131296447;

    public static final int btn_show = 2131296450;

    public static final int camera_rlt = 2131296457;

    public static final int city_picker = 2131296484;

    public static final int clear_text = 2131296487;

    public static final int close_img = 2131296491;

    public static final int cn_img = 2131296492;

    public static final int cn_rlt = 2131296493;

    public static final int content_layout = 2131296509;

    public static final int current_text = 2131296534;

    public static final int device_message_detail = 2131296564;

    public static final int device_message_refresh_refresh_layout = 2131296565;

    public static final int device_message_time = 2131296566;

    public static final int en_img = 2131296602;

    public static final int english_rlt = 2131296609;

    public static final int height_rlt = 2131296658;

    public static final int height_text = 2131296659;

    public static final int icon_img = 2131296677;

    public static final int icon_rlt = 2131296679;

    public static final int img = 2131296685;

    public static final int img1 = 2131296686;

    public static final int img2 = 2131296687;

    public static final int img3 = 2131296688;

    public static final int img4 = 2131296689;

    public static final int img5 = 2131296690;

    public static final int left_text = 2131296720;

    public static final int left_textview = 2131296724;

    public static final int line1 = 2131296731;

    public static final int line2 = 2131296732;

    public static final int line22 = 2131296733;

    public static final int line3 = 2131296734;

    public static final int line33 = 2131296735;

    public static final int location_rlt = 2131296761;

    public static final int logout_btn = 2131296767;

    public static final int man_img = 2131296773;

    public static final int man_text = 2131296774;

    public static final int message_list_recycler_view = 2131296805;

    public static final int message_title = 2131296806;

    public static final int new_rlt = 2131296864;

    public static final int new_text = 2131296865;

    public static final int new_version_rlt = 2131296866;

    public static final int new_version_text = 2131296867;

    public static final int nick_rlt = 2131296870;

    public static final int nick_text = 2131296871;

    public static final int no_rlt = 2131296876;

    public static final int permisson_rlt = 2131296931;

    public static final int photo_text = 2131296934;

    public static final int privacy_rlt = 2131296944;

    public static final int province_picker = 2131296948;

    public static final int psd_rlt = 2131296955;

    public static final int record_information = 2131296965;

    public static final int region_rlt = 2131296970;

    public static final int region_text = 2131296971;

    public static final int rlt1 = 2131296997;

    public static final int rlt11 = 2131296998;

    public static final int rlt2 = 2131296999;

    public static final int safe_rlt = 2131297008;

    public static final int sex_llt = 2131297041;

    public static final int skip_text = 2131297061;

    public static final int storage_rlt = 2131297097;

    public static final int sure_btn = 2131297105;

    public static final int text = 2131297131;

    public static final int text1 = 2131297132;

    public static final int text11 = 2131297133;

    public static final int text2 = 2131297134;

    public static final int text3 = 2131297135;

    public static final int text4 = 2131297136;

    public static final int text5 = 2131297137;

    public static final int tg_btn = 2131297161;

    public static final int title_text = 2131297177;

    public static final int top_rlt = 2131297186;

    public static final int top_text = 2131297187;

    public static final int user_text = 2131297231;

    public static final int weight_rlt = 2131297258;

    public static final int weight_text = 2131297259;

    public static final int woman_img = 2131297290;

    public static final int woman_text = 2131297291;

    private id() {}
  }
}
