package com.renvirel.printertestapp;

/**
 * Application resource identifiers.
 */
public final class R {

    private R() { }

    public static final class id {
        private id() { }
        public static int toolbar = 2131231210;
        public static int mainScroll = 2131230971;
        public static int renvirelLogo = 2131230942;
        public static int appTitle = 2131230800;
        public static int langToggle = 2131230960;
        public static int connectionBadge = 2131230845;
        public static int connectionStatusIcon = 2131230846;
        public static int connectionStatusTitle = 2131230848;
        public static int connectionStatusText = 2131230847;
        public static int updateTimeText = 2131231226;

        public static int networkBtn = 2131231038;
        public static int usbBtn = 2131231227;
        public static int bluetoothBtn = 2131230814;
        public static int serialBtn = 2131231121;
        public static int disconnectBtn = 2131230882;

        public static int testTitle = 2131231188;
        public static int testPrompt = 2131231187;
        public static int test1 = 2131231176;
        public static int test2 = 2131231179;
        public static int test3 = 2131231180;
        public static int test4 = 2131231181;
        public static int test5 = 2131231182;
        public static int test6 = 2131231183;
        public static int test7 = 2131231184;
        public static int test8 = 2131231185;
        public static int test9 = 2131231186;
        public static int test10 = 2131231177;
        public static int test11 = 2131231178;

        public static int footerBrand = 2131230922;
        public static int printTestBtn = 2131231071;
    }

    public static final class layout {
        private layout() { }
        public static int activity_main = 2131427356;
    }

    public static final class drawable {
        private drawable() { }
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;
        public static int logo_renvirel = 2131165348;
        public static int ic_wifi = 2131165347;
        public static int ic_usb = 2131165346;
        public static int ic_bluetooth = 2131165325;
        public static int ic_serial = 2131165345;
        public static int circle_gray = 2131165317;
        public static int circle_success = 2131165318;
        public static int btn_connection = 2131165311;
        public static int btn_test = 2131165316;
        public static int badge_bg = 2131165306;
    }

    public static final class string {
        private string() { }
        public static int app_name = 2131689500;

        public static int app_title = 2131689501;
        public static int renvirel_logo = 2131689533;
        public static int chinese = 2131689520;
        public static int english = 2131689526;

        public static int connection_status = 2131689524;
        public static int connected = 2131689523;
        public static int not_connected = 2131689637;
        public static int last_updated = 2131689536;

        public static int network = 2131689636;
        public static int usb = 2131689665;
        public static int bluetooth = 2131689503;
        public static int serial = 2131689649;
        public static int disconnect = 2131689525;

        public static int test_prompt = 2131689662;
        public static int test_printer_status = 2131689661;
        public static int test_40x30_label = 2131689653;
        public static int test_58mm_page = 2131689655;
        public static int test_raster_api = 2131689663;
        public static int test_58mm_graphic = 2131689654;
        public static int test_80mm_graphic = 2131689658;
        public static int test_80mm_receipt = 2131689660;
        public static int test_80mm_page = 2131689659;
        public static int test_58mm_receipt = 2131689656;
        public static int test_60x40_label = 2131689657;
        public static int test_table = 2131689664;

        public static int connect_prompt = 2131689522;
        public static int print_test = 2131689643;
        public static int print_tests = 2131689644;
    }

    public static final class color {
        private color() { }
        public static int purple_200 = 2131034845;
        public static int purple_500 = 2131034846;
        public static int purple_700 = 2131034847;
        public static int teal_200 = 2131034861;
        public static int teal_700 = 2131034862;
        public static int black = 2131034145;
        public static int dark_light = 2131034160;
        public static int success = 2131034854;
        public static int gray_light = 2131034207;
        public static int gray_medium = 2131034208;
        public static int primary = 2131034836;
        public static int white = 2131034865;
    }

    public static final class style {
        private style() { }
        public static int Theme_PrintertestAPP = 2131755625;
    }

    public static final class mipmap {
        private mipmap() { }
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class xml {
        private xml() { }
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
    }
}
