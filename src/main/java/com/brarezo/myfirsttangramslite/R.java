package com.brarezo.myfirsttangramslite;

public final class R {
    public static final class array {
        public static final int menuItemsCompleted=0x7f060000;
        public static final int pieceCompleted0=0x7f060003;
        public static final int pieceCompleted1=0x7f060006;
        public static final int pieceCompleted2=0x7f060009;
        public static final int pieceCompleted3=0x7f06000c;
        public static final int pieceIdx0=0x7f060001;
        public static final int pieceIdx1=0x7f060004;
        public static final int pieceIdx2=0x7f060007;
        public static final int pieceIdx3=0x7f06000a;
        public static final int pieceUncompleted0=0x7f060002;
        public static final int pieceUncompleted1=0x7f060005;
        public static final int pieceUncompleted2=0x7f060008;
        public static final int pieceUncompleted3=0x7f06000b;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int ar_entertainment=0x7f020000;
        public static final int back=0x7f020001;
        public static final int background=0x7f020002;
        public static final int backlevel=0x7f020003;
        public static final int buyfull=0x7f020004;
        public static final int case_select_level=0x7f020005;
        public static final int case_select_level_vide=0x7f020006;
        public static final int game1=0x7f020007;
        public static final int game2=0x7f020008;
        public static final int icon=0x7f020009;
        public static final int intro=0x7f02000a;
        public static final int left=0x7f02000b;
        public static final int level=0x7f02000c;
        public static final int lite=0x7f02000d;
        public static final int menu=0x7f02000e;
        public static final int moregames=0x7f02000f;
        public static final int piece_01_a=0x7f020010;
        public static final int piece_01_b=0x7f020011;
        public static final int piece_01_c=0x7f020012;
        public static final int piece_02_a=0x7f020013;
        public static final int piece_02_b=0x7f020014;
        public static final int piece_02_c=0x7f020015;
        public static final int piece_03_a=0x7f020016;
        public static final int piece_03_b=0x7f020017;
        public static final int piece_03_c=0x7f020018;
        public static final int piece_04_a=0x7f020019;
        public static final int piece_04_b=0x7f02001a;
        public static final int piece_04_c=0x7f02001b;
        public static final int piece_05_a=0x7f02001c;
        public static final int piece_05_b=0x7f02001d;
        public static final int piece_05_c=0x7f02001e;
        public static final int piece_06_a=0x7f02001f;
        public static final int piece_06_b=0x7f020020;
        public static final int piece_06_c=0x7f020021;
        public static final int piece_07_a=0x7f020022;
        public static final int piece_07_b=0x7f020023;
        public static final int piece_07_c=0x7f020024;
        public static final int piece_08_a=0x7f020025;
        public static final int piece_08_b=0x7f020026;
        public static final int piece_08_c=0x7f020027;
        public static final int piece_09_a=0x7f020028;
        public static final int piece_09_b=0x7f020029;
        public static final int piece_09_c=0x7f02002a;
        public static final int piece_10_a=0x7f02002b;
        public static final int piece_10_b=0x7f02002c;
        public static final int piece_10_c=0x7f02002d;
        public static final int piece_11_a=0x7f02002e;
        public static final int piece_11_b=0x7f02002f;
        public static final int piece_11_c=0x7f020030;
        public static final int piece_12_a=0x7f020031;
        public static final int piece_12_b=0x7f020032;
        public static final int piece_12_c=0x7f020033;
        public static final int piece_13_a=0x7f020034;
        public static final int piece_13_b=0x7f020035;
        public static final int piece_13_c=0x7f020036;
        public static final int piece_14_a=0x7f020037;
        public static final int piece_14_b=0x7f020038;
        public static final int piece_14_c=0x7f020039;
        public static final int piece_15_a=0x7f02003a;
        public static final int piece_15_b=0x7f02003b;
        public static final int piece_15_c=0x7f02003c;
        public static final int piece_16_a=0x7f02003d;
        public static final int piece_16_b=0x7f02003e;
        public static final int piece_16_c=0x7f02003f;
        public static final int piece_17_a=0x7f020040;
        public static final int piece_17_b=0x7f020041;
        public static final int piece_17_c=0x7f020042;
        public static final int piece_18_a=0x7f020043;
        public static final int piece_18_b=0x7f020044;
        public static final int piece_18_c=0x7f020045;
        public static final int piece_19_a=0x7f020046;
        public static final int piece_19_b=0x7f020047;
        public static final int piece_19_c=0x7f020048;
        public static final int piece_20_a=0x7f020049;
        public static final int piece_20_b=0x7f02004a;
        public static final int piece_20_c=0x7f02004b;
        public static final int piece_21_a=0x7f02004c;
        public static final int piece_21_b=0x7f02004d;
        public static final int piece_21_c=0x7f02004e;
        public static final int piece_22_a=0x7f02004f;
        public static final int piece_22_b=0x7f020050;
        public static final int piece_22_c=0x7f020051;
        public static final int right=0x7f020052;
        public static final int select_dessin_01=0x7f020053;
        public static final int select_dessin_02=0x7f020054;
        public static final int select_dessin_03=0x7f020055;
        public static final int select_dessin_04=0x7f020056;
        public static final int shadow_left=0x7f020057;
        public static final int shadow_right=0x7f020058;
        public static final int start=0x7f020059;
    }
    public static final class id {
        public static final int loading=0x7f070002;
        public static final int more=0x7f070001;
        public static final int switcher=0x7f070000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int applaud=0x7f040000;
        public static final int button=0x7f040001;
        public static final int intro=0x7f040002;
        public static final int succeed=0x7f040003;
        public static final int tangram=0x7f040004;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int full_app=0x7f050001;
        public static final int marketNotFound=0x7f050004;
        public static final int website_uri=0x7f050002;
        public static final int website_uri_fuhu=0x7f050003;
    }
}
