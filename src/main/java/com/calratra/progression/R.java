package com.calratra.progression;

public final class R {
    public static final class drawable {
        public static final int loader1 = 0x7f02018f;
        public static final int loader1_frame_01 = 0x7f020190;
        public static final int loader1_frame_02 = 0x7f020191;
        public static final int loader1_frame_03 = 0x7f020192;
        public static final int loader1_frame_04 = 0x7f020193;
        public static final int loader1_frame_05 = 0x7f020194;
        public static final int loader1_frame_06 = 0x7f020195;
        public static final int loader1_frame_07 = 0x7f020196;
        public static final int loader1_frame_08 = 0x7f020197;
        public static final int loader1_frame_09 = 0x7f020198;
        public static final int loader1_frame_10 = 0x7f020199;
        public static final int loader1_frame_11 = 0x7f02019a;
        public static final int loader1_frame_12 = 0x7f02019b;
        public static final int loader1_frame_13 = 0x7f02019c;
        public static final int loader1_frame_14 = 0x7f02019d;
        public static final int loader1_frame_15 = 0x7f02019e;
        public static final int loader1_frame_16 = 0x7f02019f;
        public static final int loader1_frame_17 = 0x7f0201a0;
        public static final int loader1_frame_18 = 0x7f0201a1;
        public static final int loader1_frame_19 = 0x7f0201a2;
        public static final int loader1_frame_20 = 0x7f0201a3;
        public static final int loader1_frame_21 = 0x7f0201a4;
        public static final int loader1_frame_22 = 0x7f0201a5;
        public static final int loader1_frame_23 = 0x7f0201a6;
        public static final int loader1_frame_24 = 0x7f0201a7;
        public static final int loader1_frame_25 = 0x7f0201a8;
        public static final int loader1_frame_26 = 0x7f0201a9;
        public static final int loader1_frame_27 = 0x7f0201aa;
        public static final int loader1_frame_28 = 0x7f0201ab;
        public static final int loader1_frame_29 = 0x7f0201ac;
        public static final int loader1_frame_30 = 0x7f0201ad;
        public static final int loader1_frame_31 = 0x7f0201ae;
        public static final int loader1_frame_32 = 0x7f0201af;
        public static final int loader1_frame_33 = 0x7f0201b0;
        public static final int loader1_frame_34 = 0x7f0201b1;
        public static final int loader1_frame_35 = 0x7f0201b2;
        public static final int loader1_frame_36 = 0x7f0201b3;
        public static final int loader1_frame_37 = 0x7f0201b4;
        public static final int loader1_frame_38 = 0x7f0201b5;
        public static final int loader1_frame_39 = 0x7f0201b6;
        public static final int loader1_frame_40 = 0x7f0201b7;
        public static final int loader2 = 0x7f0201b8;
        public static final int loader2_frame_01 = 0x7f0201b9;
        public static final int loader2_frame_02 = 0x7f0201ba;
        public static final int loader2_frame_03 = 0x7f0201bb;
        public static final int loader2_frame_04 = 0x7f0201bc;
        public static final int loader2_frame_05 = 0x7f0201bd;
        public static final int loader2_frame_06 = 0x7f0201be;
        public static final int loader2_frame_07 = 0x7f0201bf;
        public static final int loader2_frame_08 = 0x7f0201c0;
        public static final int loader2_frame_09 = 0x7f0201c1;
        public static final int loader2_frame_10 = 0x7f0201c2;
        public static final int loader2_frame_11 = 0x7f0201c3;
        public static final int loader2_frame_12 = 0x7f0201c4;
        public static final int loader2_frame_13 = 0x7f0201c5;
        public static final int loader2_frame_14 = 0x7f0201c6;
        public static final int loader2_frame_15 = 0x7f0201c7;
        public static final int loader2_frame_16 = 0x7f0201c8;
        public static final int loader2_frame_17 = 0x7f0201c9;
        public static final int loader2_frame_18 = 0x7f0201ca;
        public static final int loader2_frame_19 = 0x7f0201cb;
        public static final int loader2_frame_20 = 0x7f0201cc;
        public static final int loader2_frame_21 = 0x7f0201cd;
        public static final int loader2_frame_22 = 0x7f0201ce;
        public static final int loader2_frame_23 = 0x7f0201cf;
        public static final int loader2_frame_24 = 0x7f0201d0;
        public static final int loader2_frame_25 = 0x7f0201d1;
        public static final int loader2_frame_26 = 0x7f0201d2;
        public static final int loader2_frame_27 = 0x7f0201d3;
        public static final int loader2_frame_28 = 0x7f0201d4;
        public static final int loader2_frame_29 = 0x7f0201d5;
        public static final int loader2_frame_30 = 0x7f0201d6;
        public static final int loader2_frame_31 = 0x7f0201d7;
        public static final int loader2_frame_32 = 0x7f0201d8;
        public static final int loader2_frame_33 = 0x7f0201d9;
        public static final int loader2_frame_34 = 0x7f0201da;
        public static final int loader2_frame_35 = 0x7f0201db;
        public static final int loader2_frame_36 = 0x7f0201dc;
        public static final int loader2_frame_37 = 0x7f0201dd;
        public static final int loader2_frame_38 = 0x7f0201de;
        public static final int loader2_frame_39 = 0x7f0201df;
        public static final int loader2_frame_40 = 0x7f0201e0;
        public static final int loader3 = 0x7f0201e1;
        public static final int loader3_frame_00 = 0x7f0201e2;
        public static final int loader3_frame_01 = 0x7f0201e3;
        public static final int loader3_frame_02 = 0x7f0201e4;
        public static final int loader3_frame_03 = 0x7f0201e5;
        public static final int loader3_frame_04 = 0x7f0201e6;
        public static final int loader3_frame_05 = 0x7f0201e7;
        public static final int loader3_frame_06 = 0x7f0201e8;
        public static final int loader3_frame_07 = 0x7f0201e9;
        public static final int loader3_frame_08 = 0x7f0201ea;
        public static final int loader3_frame_09 = 0x7f0201eb;
        public static final int loader3_frame_10 = 0x7f0201ec;
        public static final int loader3_frame_11 = 0x7f0201ed;
        public static final int loader3_frame_12 = 0x7f0201ee;
        public static final int loader3_frame_13 = 0x7f0201ef;
        public static final int loader3_frame_14 = 0x7f0201f0;
        public static final int loader3_frame_15 = 0x7f0201f1;
        public static final int loader3_frame_16 = 0x7f0201f2;
        public static final int loader3_frame_17 = 0x7f0201f3;
        public static final int loader3_frame_18 = 0x7f0201f4;
        public static final int loader3_frame_19 = 0x7f0201f5;
        public static final int loader3_frame_20 = 0x7f0201f6;
        public static final int loader3_frame_21 = 0x7f0201f7;
        public static final int loader3_frame_22 = 0x7f0201f8;
        public static final int loader3_frame_23 = 0x7f0201f9;
        public static final int loader3_frame_24 = 0x7f0201fa;
        public static final int loader3_frame_25 = 0x7f0201fb;
        public static final int loader3_frame_26 = 0x7f0201fc;
        public static final int loader3_frame_27 = 0x7f0201fd;
        public static final int loader3_frame_28 = 0x7f0201fe;
        public static final int loader3_frame_29 = 0x7f0201ff;
        public static final int loader3_frame_30 = 0x7f020200;
        public static final int loader3_frame_31 = 0x7f020201;
        public static final int loader3_frame_32 = 0x7f020202;
        public static final int loader3_frame_33 = 0x7f020203;
        public static final int loader3_frame_34 = 0x7f020204;
        public static final int loader3_frame_35 = 0x7f020205;
        public static final int loader3_frame_36 = 0x7f020206;
        public static final int loader3_frame_37 = 0x7f020207;
        public static final int loader3_frame_38 = 0x7f020208;
        public static final int loader3_frame_39 = 0x7f020209;
    }

    public static final class color {
        public static final int transparent = 0x7f0f0104;
    }

    public static final class string {
        public static final int app_name = 0x7f09007f;
    }

    public static final class style {
        public static final int CustomAlertDialogStyle = 0x7f0b00d2;
        public static final int ProgressionTheme = 0x7f0b00d6;
    }

    public static final class layout {
        public static final int loader1 = 0x7f040055;
    }

    public static final class id {
        public static final int loader_image = 0x7f100177;
        public static final int progress_bar = 0x7f100178;
    }
}
