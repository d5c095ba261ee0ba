package com.fenrorel.promotion;

public final class R {
    public static final class string {
        public static final int accept = 0x7f040001;
        public static final int app_name = 0x7f040002;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f040003;
        public static final int auth_google_play_services_client_google_display_name = 0x7f040004;
        public static final int common_google_play_services_unknown_issue = 0x7f040000;
        public static final int connect_to_gp = 0x7f040005;
        public static final int create_calendar_message = 0x7f040006;
        public static final int create_calendar_title = 0x7f040007;
        public static final int decline = 0x7f040008;
        public static final int error = 0x7f040009;
        public static final int have_purchase = 0x7f04000a;
        public static final int msg_google_feedback = 0x7f04000b;
        public static final int msg_google_rating = 0x7f04000c;
        public static final int msg_google_recommend = 0x7f04000d;
        public static final int msg_save_to_album = 0x7f04000e;
        public static final int ok = 0x7f04000f;
        public static final int product_id_not_found = 0x7f040010;
        public static final int purchase_failed = 0x7f040011;
        public static final int restore_failed = 0x7f040012;
        public static final int restore_issue = 0x7f040013;
        public static final int restore_issue_msg = 0x7f040014;
        public static final int share_msg = 0x7f040015;
        public static final int store_picture_message = 0x7f040016;
        public static final int store_picture_title = 0x7f040017;
        public static final int success = 0x7f040018;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 0x7f060000;
    }

    public static final class xml {
        public static final int global_tracker = 0x7f030000;
    }

    public static final class attr {
        public static final int imageAspectRatioAdjust = 0x7f010003;
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int circleCrop = 0x7f010005;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {R.attr.imageAspectRatioAdjust, R.attr.imageAspectRatio,
            R.attr.circleCrop};
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_circleCrop = 2;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f050000;
    }

    public static final class id {
        public static final int adjust_height = 0x7f070000;
        public static final int adjust_width = 0x7f070001;
        public static final int none = 0x7f070002;
    }
}
