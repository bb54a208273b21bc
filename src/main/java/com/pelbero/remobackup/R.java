package com.pelbero.remobackup;

public final class R {
    private R() {}
    public static final class anim {
        private anim() {}

        public static int fadein = 0x7f01001c;
        public static int slide_in_left = 0x7f01002d;
        public static int slide_out_down = 0x7f01002e;
        public static int slide_out_right = 0x7f01002f;
        public static int slide_up_dialog = 0x7f010030;
    }
    public static final class attr {
        private attr() {}

        public static int centered = 0x7f0300af;
        public static int clipPadding = 0x7f0300dd;
        public static int fadeDelay = 0x7f0301d8;
        public static int fadeLength = 0x7f0301d9;
        public static int fades = 0x7f0301da;
        public static int fillColor = 0x7f0301e0;
        public static int footerColor = 0x7f030210;
        public static int footerIndicatorHeight = 0x7f030211;
        public static int footerIndicatorStyle = 0x7f030212;
        public static int footerIndicatorUnderlinePadding = 0x7f030213;
        public static int footerLineHeight = 0x7f030214;
        public static int footerPadding = 0x7f030215;
        public static int gapWidth = 0x7f03021c;
        public static int linePosition = 0x7f0302d3;
        public static int lineWidth = 0x7f0302d5;
        public static int list_selector = 0x7f0302e6;
        public static int mcab_menu = 0x7f03032c;
        public static int mcab_popup_theme = 0x7f03032d;
        public static int pageColor = 0x7f03038d;
        public static int radius = 0x7f0303b5;
        public static int selectedBold = 0x7f0303d7;
        public static int selectedColor = 0x7f0303d8;
        public static int snap = 0x7f030401;
        public static int strokeColor = 0x7f030422;
        public static int strokeWidth = 0x7f030423;
        public static int titlePadding = 0x7f0304c0;
        public static int topPadding = 0x7f0304d0;
        public static int unselectedColor = 0x7f0304ec;
        public static int vpiCirclePageIndicatorStyle = 0x7f0304fc;
        public static int vpiIconPageIndicatorStyle = 0x7f0304fd;
        public static int vpiLinePageIndicatorStyle = 0x7f0304fe;
        public static int vpiTabPageIndicatorStyle = 0x7f0304ff;
        public static int vpiTitlePageIndicatorStyle = 0x7f030500;
        public static int vpiUnderlinePageIndicatorStyle = 0x7f030501;
    }
    public static final class bool {
        private bool() {}

        public static int isTablet = 0x7f040002;
    }
    public static final class color {
        private color() {}

        public static int DarkGreen = 0x7f050000;
        public static int DarkRed = 0x7f050001;
        public static int White = 0x7f050002;
        public static int activated_selected_light = 0x7f05001e;
        public static int app_blue = 0x7f050021;
        public static int app_green = 0x7f050022;
        public static int app_grey = 0x7f050023;
        public static int app_sub_title_color = 0x7f050024;
        public static int app_text_black = 0x7f050025;
        public static int app_text_disable = 0x7f050026;
        public static int app_text_grey = 0x7f050027;
        public static int app_title_color = 0x7f050028;
        public static int blue_pressed = 0x7f05002d;
        public static int colorAccent = 0x7f05003c;
        public static int colorPrimary = 0x7f05003d;
        public static int colorPrimaryDark = 0x7f05003e;
        public static int layout_bg = 0x7f05006f;
    }
    public static final class dimen {
        private dimen() {}

        public static int caption_height = 0x7f060052;
        public static int caption_image_width_height = 0x7f060053;
        public static int default_divider_height = 0x7f060060;
        public static int default_divider_padding = 0x7f060061;
        public static int dialog_list_view_height = 0x7f060093;
        public static int ic_upload_screen_width_height = 0x7f0600a0;
        public static int ic_width_height = 0x7f0600a1;
        public static int image_width_height_folder_view = 0x7f0600a2;
        public static int margin_10_15_20 = 0x7f06022a;
        public static int margin_10_20_25 = 0x7f06022b;
        public static int margin_20_40_50 = 0x7f06022c;
        public static int margin_2_4_5 = 0x7f06022d;
        public static int margin_5_10_12 = 0x7f06022e;
        public static int margin_5_7 = 0x7f06022f;
        public static int n_large_text_size = 0x7f06031d;
        public static int n_medium_text_size = 0x7f06031e;
        public static int n_small_text_size = 0x7f06031f;
        public static int tool_bar_icon_height = 0x7f060333;
        public static int tool_bar_icon_width = 0x7f060334;
    }
    public static final class drawable {
        private drawable() {}

        public static int animation_logo = 0x7f070077;
        public static int animation_logo_light_grey = 0x7f070078;
        public static int app_cancel = 0x7f070079;
        public static int app_check_mark = 0x7f07007a;
        public static int bg_edit_rectangle_layout = 0x7f07007d;
        public static int check = 0x7f070086;
        public static int ic_action_send = 0x7f07008c;
        public static int ic_action_share = 0x7f07008d;
        public static int ic_app_folder = 0x7f07008e;
        public static int ic_arrow_back_white = 0x7f070090;
        public static int ic_backup_file_blue = 0x7f070091;
        public static int ic_backup_folder_white = 0x7f070092;
        public static int ic_capture_photo = 0x7f070099;
        public static int ic_delete = 0x7f07009c;
        public static int ic_device_mobile = 0x7f07009d;
        public static int ic_device_pc = 0x7f07009e;
        public static int ic_dismiss = 0x7f07009f;
        public static int ic_done_white = 0x7f0700a0;
        public static int ic_error_info = 0x7f0700a1;
        public static int ic_file_upload_black = 0x7f0700a2;
        public static int ic_file_upload_white = 0x7f0700a3;
        public static int ic_last_backup = 0x7f0700a5;
        public static int ic_overlay_swipe_down = 0x7f0700ad;
        public static int ic_record_video = 0x7f0700ae;
        public static int ic_refresh = 0x7f0700af;
        public static int ic_select_audio = 0x7f0700b1;
        public static int ic_select_file = 0x7f0700b2;
        public static int ic_select_photo = 0x7f0700b3;
        public static int ic_select_video = 0x7f0700b4;
        public static int ic_send = 0x7f0700b5;
        public static int ic_share = 0x7f0700b6;
        public static int ic_share_white = 0x7f0700b7;
        public static int ic_space_used = 0x7f0700b8;
        public static int ic_update = 0x7f0700b9;
        public static int image_for_empty_url = 0x7f0700ba;
        public static int list_ripple_selector = 0x7f0700bc;
        public static int list_selector = 0x7f0700bd;
        public static int logo = 0x7f0700be;
        public static int logo_512 = 0x7f0700bf;
        public static int notification_logo = 0x7f070104;
        public static int remobackup_logo = 0x7f07010a;
        public static int remobackup_notifications_72 = 0x7f07010b;
        public static int remobackup_notifications_96 = 0x7f07010c;
        public static int ripple_blue_btn = 0x7f07010d;
        public static int ripple_create_account_btn = 0x7f07010e;
        public static int ripple_green_btn = 0x7f07010f;
        public static int select_sort_by_date_asc = 0x7f070110;
        public static int select_sort_by_date_desc = 0x7f070111;
        public static int select_sort_by_name_asc = 0x7f070112;
        public static int select_sort_by_name_desc = 0x7f070113;
        public static int selected_sort_by_size_asc = 0x7f070114;
        public static int selected_sort_by_size_desc = 0x7f070115;
        public static int selection_toggle = 0x7f070116;
        public static int sort_by_date_asc = 0x7f070117;
        public static int sort_by_date_desc = 0x7f070118;
        public static int sort_by_name_asc = 0x7f070119;
        public static int sort_by_name_desc = 0x7f07011a;
        public static int sort_by_size_asc = 0x7f07011b;
        public static int sort_by_size_desc = 0x7f07011c;
        public static int uncheck = 0x7f070120;
    }
    public static final class id {
        private id() {}

        public static int app_tool_bar = 0x7f080053;
        public static int bottom = 0x7f080061;
        public static int bottom_view = 0x7f080062;
        public static int btn_cancel = 0x7f080067;
        public static int btn_clear_cache = 0x7f080068;
        public static int btn_create_account = 0x7f080069;
        public static int btn_login = 0x7f08006a;
        public static int btn_private_share = 0x7f08006b;
        public static int btn_private_share_add_user = 0x7f08006c;
        public static int btn_private_share_clear_all_user = 0x7f08006d;
        public static int btn_proceed = 0x7f08006e;
        public static int btn_public_share = 0x7f08006f;
        public static int btn_refresh = 0x7f080070;
        public static int btn_sort_apply = 0x7f080071;
        public static int btn_sort_cancel = 0x7f080072;
        public static int btn_upgrade = 0x7f080073;
        public static int btn_upload = 0x7f080074;
        public static int btn_upload_after = 0x7f080075;
        public static int btn_view_upload_files = 0x7f080076;
        public static int cab_stub = 0x7f080078;
        public static int checkBox1 = 0x7f080086;
        public static int chk_enable_backup_over_wifi = 0x7f080089;
        public static int chk_enable_file_versioning = 0x7f08008a;
        public static int chk_enable_passcode = 0x7f08008b;
        public static int chk_enable_photo_backup = 0x7f08008c;
        public static int chk_password_protected = 0x7f08008d;
        public static int chk_private_sharing = 0x7f08008e;
        public static int chk_public_sharing = 0x7f08008f;
        public static int cv_add_user = 0x7f0800a8;
        public static int cv_private_share = 0x7f0800a9;
        public static int cv_private_share_clear_all_user = 0x7f0800aa;
        public static int edt_confirm_password = 0x7f0800cf;
        public static int edt_first_name = 0x7f0800d0;
        public static int edt_last_name = 0x7f0800d1;
        public static int edt_mail_address = 0x7f0800d2;
        public static int edt_mail_id = 0x7f0800d3;
        public static int edt_new_password = 0x7f0800d4;
        public static int edt_password = 0x7f0800d5;
        public static int edt_user_name = 0x7f0800d6;
        public static int gif_pre_load = 0x7f0800f5;
        public static int gif_view = 0x7f0800f6;
        public static int gridview = 0x7f0800fa;
        public static int imageView1 = 0x7f08010c;
        public static int img_back_arrow = 0x7f08010d;
        public static int img_back_up_image = 0x7f08010e;
        public static int img_blob_file = 0x7f08010f;
        public static int img_blob_file_image = 0x7f080110;
        public static int img_cancel = 0x7f080111;
        public static int img_device_icon = 0x7f080112;
        public static int img_done = 0x7f080113;
        public static int img_error = 0x7f080114;
        public static int img_folder_icon = 0x7f080115;
        public static int img_icon = 0x7f080116;
        public static int img_logo = 0x7f080117;
        public static int img_sort_by_date_asc = 0x7f080118;
        public static int img_sort_by_date_desc = 0x7f080119;
        public static int img_sort_by_name_asc = 0x7f08011a;
        public static int img_sort_by_name_desc = 0x7f08011b;
        public static int img_sort_by_size_asc = 0x7f08011c;
        public static int img_sort_by_size_desc = 0x7f08011d;
        public static int img_upload_image = 0x7f08011e;
        public static int img_upload_succeed = 0x7f08011f;
        public static int indicator_view = 0x7f080123;
        public static int item_create_folder = 0x7f080129;
        public static int item_send = 0x7f08012a;
        public static int item_settings = 0x7f08012b;
        public static int item_share = 0x7f08012c;
        public static int item_sort = 0x7f08012d;
        public static int item_sync = 0x7f08012e;
        public static int item_upload = 0x7f080130;
        public static int list_view = 0x7f08013d;
        public static int ll_back_up_file = 0x7f08013e;
        public static int ll_caption = 0x7f08013f;
        public static int ll_content_layout = 0x7f080140;
        public static int ll_gif_pre_load = 0x7f080141;
        public static int ll_no_device_message = 0x7f080142;
        public static int ll_overlay_layout = 0x7f080143;
        public static int ll_private_share = 0x7f080144;
        public static int ll_public_sharing_enable = 0x7f080145;
        public static int loginPrivacyPolicyLink = 0x7f080146;
        public static int multiselect_icon = 0x7f080185;
        public static int none = 0x7f080192;
        public static int row_image = 0x7f0801c8;
        public static int rv_all_device = 0x7f0801ca;
        public static int rv_back_up_list = 0x7f0801cb;
        public static int rv_device_backup_file_type = 0x7f0801cc;
        public static int rv_recycler_view = 0x7f0801cd;
        public static int scroll_view = 0x7f0801d7;
        public static int send = 0x7f0801e6;
        public static int share = 0x7f0801e7;
        public static int signuptext = 0x7f0801ee;
        public static int sort_by_date = 0x7f0801f7;
        public static int sort_by_name = 0x7f0801f8;
        public static int sort_by_size = 0x7f0801f9;
        public static int swipe_refresh = 0x7f080213;
        public static int swipe_refresh_layout = 0x7f080214;
        public static int tabs = 0x7f080216;
        public static int top = 0x7f080239;
        public static int top_view = 0x7f08023b;
        public static int tr_action = 0x7f08023d;
        public static int tr_backup_over_wifi_intimation = 0x7f08023e;
        public static int tr_caption = 0x7f08023f;
        public static int tr_capture_photo = 0x7f080240;
        public static int tr_capture_video = 0x7f080241;
        public static int tr_choose_files = 0x7f080242;
        public static int tr_choose_photos = 0x7f080243;
        public static int tr_choose_videos = 0x7f080244;
        public static int tr_device_name = 0x7f080245;
        public static int tr_main_content = 0x7f080246;
        public static int tr_select_audio = 0x7f080247;
        public static int triangle = 0x7f080252;
        public static int tv_all_device_count = 0x7f080253;
        public static int tv_back_up_file_name = 0x7f080254;
        public static int tv_back_up_file_size = 0x7f080255;
        public static int tv_back_up_timing = 0x7f080256;
        public static int tv_backup_caption_label = 0x7f080257;
        public static int tv_backup_over_wifi = 0x7f080258;
        public static int tv_backup_space_used_value = 0x7f080259;
        public static int tv_backup_value = 0x7f08025a;
        public static int tv_blob_file_name = 0x7f08025b;
        public static int tv_caption = 0x7f08025c;
        public static int tv_change_settings = 0x7f08025d;
        public static int tv_clear_cache_value = 0x7f08025e;
        public static int tv_count = 0x7f08025f;
        public static int tv_device_header = 0x7f080260;
        public static int tv_device_name = 0x7f080261;
        public static int tv_devices_name = 0x7f080262;
        public static int tv_email_address_value = 0x7f080263;
        public static int tv_empty_message = 0x7f080264;
        public static int tv_file_name = 0x7f080265;
        public static int tv_file_path = 0x7f080266;
        public static int tv_file_size = 0x7f080267;
        public static int tv_file_versioning = 0x7f080268;
        public static int tv_folder_name = 0x7f080269;
        public static int tv_forgot_password = 0x7f08026a;
        public static int tv_image_count = 0x7f08026b;
        public static int tv_label = 0x7f08026c;
        public static int tv_last_back_up_value = 0x7f08026d;
        public static int tv_no_files = 0x7f08026e;
        public static int tv_passcode = 0x7f08026f;
        public static int tv_photo_backup = 0x7f080270;
        public static int tv_private_share_users = 0x7f080271;
        public static int tv_public_sharing_path = 0x7f080272;
        public static int tv_recent_back_up_value = 0x7f080273;
        public static int tv_settings_app_version = 0x7f080274;
        public static int tv_sort_by_date = 0x7f080275;
        public static int tv_sort_by_name = 0x7f080276;
        public static int tv_sort_by_size = 0x7f080277;
        public static int tv_space_used_value = 0x7f080278;
        public static int tv_sync_space_used_value = 0x7f080279;
        public static int tv_total_count = 0x7f08027a;
        public static int tv_total_label = 0x7f08027b;
        public static int tv_total_size = 0x7f08027c;
        public static int tv_total_size_label = 0x7f08027d;
        public static int tv_upgrade_my_account_value = 0x7f08027e;
        public static int tv_upload_data_name = 0x7f08027f;
        public static int tv_upload_data_size = 0x7f080280;
        public static int underline = 0x7f080282;
        public static int view_sort_by_date = 0x7f08028a;
        public static int view_sort_by_name = 0x7f08028b;
        public static int view_sort_by_size = 0x7f08028c;
        public static int viewpager = 0x7f080292;
        public static int vp_file_view = 0x7f080295;
    }
    public static final class layout {
        private layout() {}

        public static int activity_app_password = 0x7f0b001c;
        public static int activity_app_settings = 0x7f0b001d;
        public static int activity_blob_file_view = 0x7f0b001e;
        public static int activity_create_account = 0x7f0b001f;
        public static int activity_device_backup_filetype_details = 0x7f0b0020;
        public static int activity_devices = 0x7f0b0021;
        public static int activity_enable_password = 0x7f0b0022;
        public static int activity_login = 0x7f0b0023;
        public static int activity_new_upload_data = 0x7f0b0024;
        public static int activity_no_internet_conntectivity = 0x7f0b0025;
        public static int activity_registration_completed = 0x7f0b0026;
        public static int activity_save_in_file_explorer = 0x7f0b0027;
        public static int activity_select_multiple_image_to_upload = 0x7f0b0028;
        public static int activity_share_file = 0x7f0b0029;
        public static int activity_splash_screen = 0x7f0b002a;
        public static int activity_upload_completed = 0x7f0b002b;
        public static int dialog_enter_input = 0x7f0b003c;
        public static int dialog_sort_by = 0x7f0b003d;
        public static int dialog_upload_data = 0x7f0b003e;
        public static int fragment_all_devices = 0x7f0b003f;
        public static int fragment_current_device = 0x7f0b0040;
        public static int item_all_devices_row = 0x7f0b0043;
        public static int item_blob_file_view = 0x7f0b0044;
        public static int item_device_header = 0x7f0b0045;
        public static int item_multiphoto_row = 0x7f0b0046;
        public static int item_recent_back_up_row = 0x7f0b0047;
        public static int item_selet_multiple_image_folder_view = 0x7f0b0048;
        public static int item_upload_data = 0x7f0b0049;
        public static int tablerow = 0x7f0b0091;
        public static int toolbar_layout = 0x7f0b0092;
    }
    public static final class menu {
        private menu() {}

        public static int menu_app_devices = 0x7f0d0000;
        public static int menu_app_file_view = 0x7f0d0001;
        public static int menu_app_setting = 0x7f0d0002;
        public static int menu_cab = 0x7f0d0003;
        public static int menu_item = 0x7f0d0004;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0e0000;
    }
    public static final class string {
        private string() {}

        public static int app_name = 0x7f11001c;
        public static int create_account = 0x7f11002f;
        public static int email_address = 0x7f110031;
        public static int first_name = 0x7f110037;
        public static int forgot_password = 0x7f110038;
        public static int internal_storage = 0x7f11003b;
        public static int last_name = 0x7f11003d;
        public static int log_in = 0x7f11003e;
        public static int password = 0x7f1100a3;
        public static int settings = 0x7f1100ad;
        public static int share = 0x7f1100ae;
        public static int signup_string = 0x7f1100b1;
        public static int x_selected = 0x7f1100b3;
    }
    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f12000b;
        public static int DialogAnimation = 0x7f120123;
        public static int DialogSlideAnim = 0x7f120124;
        public static int Full_Screen = 0x7f120125;
        public static int progress_style = 0x7f12046f;
    }
    public static final class styleable {
        private styleable() {}

        public static int[] CirclePageIndicator = { 0x010100c4, 0x010100d4, 0x7f0300af, 0x7f0301e0, 0x7f03038d, 0x7f0303b5, 0x7f030401, 0x7f030422, 0x7f030423 };
        public static int CirclePageIndicator_android_background = 1;
        public static int CirclePageIndicator_android_orientation = 0;
        public static int CirclePageIndicator_centered = 2;
        public static int CirclePageIndicator_fillColor = 3;
        public static int CirclePageIndicator_pageColor = 4;
        public static int CirclePageIndicator_radius = 5;
        public static int CirclePageIndicator_snap = 6;
        public static int CirclePageIndicator_strokeColor = 7;
        public static int CirclePageIndicator_strokeWidth = 8;
        public static int[] LinePageIndicator = { 0x010100d4, 0x7f0300af, 0x7f03021c, 0x7f0302d5, 0x7f0303d8, 0x7f030423, 0x7f0304ec };
        public static int LinePageIndicator_android_background = 0;
        public static int LinePageIndicator_centered = 1;
        public static int LinePageIndicator_gapWidth = 2;
        public static int LinePageIndicator_lineWidth = 3;
        public static int LinePageIndicator_selectedColor = 4;
        public static int LinePageIndicator_strokeWidth = 5;
        public static int LinePageIndicator_unselectedColor = 6;
        public static int[] TitlePageIndicator = { 0x01010095, 0x01010098, 0x010100d4, 0x7f0300dd, 0x7f030210, 0x7f030211, 0x7f030212, 0x7f030213, 0x7f030214, 0x7f030215, 0x7f0302d3, 0x7f0303d7, 0x7f0303d8, 0x7f0304c0, 0x7f0304d0 };
        public static int TitlePageIndicator_android_background = 2;
        public static int TitlePageIndicator_android_textColor = 1;
        public static int TitlePageIndicator_android_textSize = 0;
        public static int TitlePageIndicator_clipPadding = 3;
        public static int TitlePageIndicator_footerColor = 4;
        public static int TitlePageIndicator_footerIndicatorHeight = 5;
        public static int TitlePageIndicator_footerIndicatorStyle = 6;
        public static int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
        public static int TitlePageIndicator_footerLineHeight = 8;
        public static int TitlePageIndicator_footerPadding = 9;
        public static int TitlePageIndicator_linePosition = 10;
        public static int TitlePageIndicator_selectedBold = 11;
        public static int TitlePageIndicator_selectedColor = 12;
        public static int TitlePageIndicator_titlePadding = 13;
        public static int TitlePageIndicator_topPadding = 14;
        public static int[] UnderlinePageIndicator = { 0x010100d4, 0x7f0301d8, 0x7f0301d9, 0x7f0301da, 0x7f0303d8 };
        public static int UnderlinePageIndicator_android_background = 0;
        public static int UnderlinePageIndicator_fadeDelay = 1;
        public static int UnderlinePageIndicator_fadeLength = 2;
        public static int UnderlinePageIndicator_fades = 3;
        public static int UnderlinePageIndicator_selectedColor = 4;
        public static int[] ViewPagerIndicator = { 0x7f0304fc, 0x7f0304fd, 0x7f0304fe, 0x7f0304ff, 0x7f030500, 0x7f030501 };
        public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
        public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
        public static int[] material = { 0x7f03032c, 0x7f03032d };
        public static int material_mcab_menu = 0;
        public static int material_mcab_popup_theme = 1;
    }
    public static final class xml {
        private xml() {}

        public static int file_path = 0x7f140000;
    }
}
