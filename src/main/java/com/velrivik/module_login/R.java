package com.velrivik.module_login;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int language_down = 2131231045;
        public static final int language_up = 2131231049;
        public static final int triangle_down = 2131231171;
        public static final int cursor_drawable = 2131230943;

        private drawable() {
        }
    }

    public static final class id {
        public static final int login_text = 2131296764;
        public static final int tip_text = 2131297168;
        public static final int send_text = 2131297036;
        public static final int pop_rlt = 2131296938;
        public static final int visit_text = 2131297247;
        public static final int korean_rlt = 2131296704;
        public static final int webView1 = 2131297253;
        public static final int traditional_rlt = 2131297195;
        public static final int text = 2131297131;
        public static final int code_clear = 2131296495;
        public static final int phone_clear = 2131296932;
        public static final int english_rlt = 2131296609;
        public static final int psd2_edittext = 2131296949;
        public static final int psd_llt2 = 2131296954;
        public static final int bg_rlt = 2131296417;
        public static final int othe_login_text = 2131296909;
        public static final int bottom_rlt = 2131296436;
        public static final int psd_clear2 = 2131296951;
        public static final int title_text = 2131297177;
        public static final int phone_editext = 2131296933;
        public static final int choose_view = 2131296479;
        public static final int bottom_layout = 2131296434;
        public static final int choose_img = 2131296478;
        public static final int psd_clear = 2131296950;
        public static final int triangle = 2131297203;
        public static final int simple_rlt = 2131297049;
        public static final int email_llt = 2131296600;
        public static final int police_text = 2131296937;
        public static final int language_text = 2131296708;
        public static final int psd_edittext = 2131296952;
        public static final int psd_llt = 2131296953;
        public static final int code_llt = 2131296497;
        public static final int code_edittext = 2131296496;
        public static final int language_pop_rlt = 2131296706;
        public static final int eye_icon = 2131296618;
        public static final int line = 2131296730;
        public static final int bottom_btn = 2131296433;
        public static final int titleText = 2131297174;

        private id() {
        }
    }

    public static final class mipmap {
        public static final int ic_close = 2131623961;
        public static final int ic_launcher_round = 2131623966;
        public static final int bubble_login = 2131623946;
        public static final int ic_register_invisible = 2131623970;
        public static final int ic_register_visible = 2131623971;

        private mipmap() {
        }
    }

    public static final class layout {
        public static final int activity_psd_login = 2131492938;
        public static final int activity_find_psd = 2131492910;
        public static final int activity_phone_code_login = 2131492936;
        public static final int activity_police_alert = 2131492937;
        public static final int activity_email_code_login = 2131492909;
        public static final int activity_clear_account = 2131492900;
        public static final int activity_modify_psd = 2131492924;
        public static final int activity_set_psd = 2131492952;
        public static final int activity_webview = 2131492958;

        private layout() {
        }
    }
}
