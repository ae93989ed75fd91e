package com.renvirel.printer;

/** @noinspection ALL*/
public final class R {

    private R(){

    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034845;
        public static int purple_500 = 2131034846;
        public static int purple_700 = 2131034847;
        public static int teal_200 = 2131034861;
        public static int teal_700 = 2131034862;
        public static int white = 2131034865;
        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;
        public static int logo_renvirel = 2131165348;
        public static int order = 2131165421;
        public static int test1 = 2131165422;
        public static int xiahuangrong = 2131165426;
        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        private string() {
        }
    }

    public static final class style {
        public static int Theme_Printer = 2131755624;
        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int device_filter = 2131886082;
        private xml() {
        }
    }
}
