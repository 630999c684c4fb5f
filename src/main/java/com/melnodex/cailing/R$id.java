/*
 * Holds the integer resource identifiers that the rest of the app uses to name individual views
 * and other id resources, all as compile-time constants in one holder that cannot be instantiated.
 * Every value shares the high bits 0x7f09, and the low part counts up by exactly one per field in
 * the ASCII order of the field names, from 0x0000 for ALT to 0x05f4 for yueyuliuxing. That gives
 * 1525 distinct values with no gaps and no repeats. There is no state, no method and no required
 * call order; callers only read these constants. Java copies static final int constants into every
 * class that reads them, so a changed value reaches those callers only when they are rebuilt.
 */
package com.melnodex.cailing;

/**
 * Final, with only a private constructor, so the class can be neither subclassed nor instantiated.
 * Fields are read statically as R$id.name. The ascending, gap-free numbering means that inserting
 * a new name in sorted position keeps the pattern only if every later value also moves up by one.
 * Any compiled caller holding an old inlined value would then point at the wrong entry.
 */
public final class R$id {
  /**
   * First and lowest value, with a low part of zero. Upper-case letters (0x41 to 0x5A) sort before
   * lower-case ones (0x61 to 0x7A), so the six all-capital names from ALT to SYM take low parts
   * 0x0000 through 0x0005 before any lower-case name.
   */
  public static final int ALT = 0x7f090000;
  
  public static final int CTRL = 0x7f090001;
  
  public static final int FUNCTION = 0x7f090002;
  
  public static final int META = 0x7f090003;
  
  public static final int SHIFT = 0x7f090004;
  
  /**
   * SYM ends the upper-case run at 0x7f090005. The next field, about_activity_app_email, therefore
   * starts at 0x7f090006, which shows that the count simply continues across the case boundary.
   */
  public static final int SYM = 0x7f090005;
  
  /**
   * Lowest lower-case name, so its value is one past SYM: 0x7f090005 + 1 = 0x7f090006. Everything
   * below sorts character by character in ASCII, not in dictionary order that ignores case.
   */
  public static final int about_activity_app_email = 0x7f090006;
  
  public static final int about_activity_app_intro = 0x7f090007;
  
  public static final int about_activity_app_name = 0x7f090008;
  
  public static final int about_activity_app_qq = 0x7f090009;
  
  /**
   * about_activity_back (0x0a) comes right after about_activity_app_qq (0x09). The shared prefix
   * "about_activity_" is followed by 'a' in one and 'b' in the other, and 0x61 < 0x62.
   */
  public static final int about_activity_back = 0x7f09000a;
  
  public static final int about_activity_banner = 0x7f09000b;
  
  public static final int about_activity_partner = 0x7f09000c;
  
  public static final int about_activity_privacy_policy = 0x7f09000d;
  
  public static final int about_activity_release_date = 0x7f09000e;
  
  public static final int about_activity_scroll = 0x7f09000f;
  
  public static final int about_activity_title = 0x7f090010;
  
  public static final int about_activity_user_protocol = 0x7f090011;
  
  /**
   * about_app_email (0x12) comes after all twelve about_activity_ names (0x06 through 0x11). Both
   * start with "about_a", then 'c' (0x63) in "activity" sorts before 'p' (0x70) in "app".
   */
  public static final int about_app_email = 0x7f090012;
  
  public static final int about_app_intro = 0x7f090013;
  
  public static final int about_app_name = 0x7f090014;
  
  public static final int about_app_qq = 0x7f090015;
  
  public static final int about_divider = 0x7f090016;
  
  public static final int about_info_activity = 0x7f090017;
  
  public static final int about_info_panel = 0x7f090018;
  
  public static final int about_partner = 0x7f090019;
  
  public static final int about_release_date = 0x7f09001a;
  
  public static final int about_scroll = 0x7f09001b;
  
  /**
   * action0 (0x1c) precedes action_back (0x1d). After "action", the digit '0' (0x30) sorts below
   * the underscore (0x5F), so digit suffixes come before underscore-joined words.
   */
  public static final int action0 = 0x7f09001c;
  
  public static final int action_back = 0x7f09001d;
  
  public static final int action_bar = 0x7f09001e;
  
  public static final int action_bar_activity_content = 0x7f09001f;
  
  public static final int action_bar_container = 0x7f090020;
  
  public static final int action_bar_root = 0x7f090021;
  
  public static final int action_bar_spinner = 0x7f090022;
  
  public static final int action_bar_subtitle = 0x7f090023;
  
  public static final int action_bar_title = 0x7f090024;
  
  public static final int action_close = 0x7f090025;
  
  public static final int action_container = 0x7f090026;
  
  public static final int action_context_bar = 0x7f090027;
  
  public static final int action_divider = 0x7f090028;
  
  public static final int action_forward = 0x7f090029;
  
  public static final int action_image = 0x7f09002a;
  
  public static final int action_menu_divider = 0x7f09002b;
  
  public static final int action_menu_presenter = 0x7f09002c;
  
  public static final int action_mode_bar = 0x7f09002d;
  
  public static final int action_mode_bar_stub = 0x7f09002e;
  
  public static final int action_mode_close_button = 0x7f09002f;
  
  public static final int action_reflush = 0x7f090030;
  
  public static final int action_settings = 0x7f090031;
  
  public static final int action_text = 0x7f090032;
  
  /**
   * actionbar (0x33) comes only after the whole action_ group, which ends with action_text at
   * 0x32. After "action", the underscore (0x5F) sorts below 'b' (0x62), and actions follows at
   * 0x34.
   */
  public static final int actionbar = 0x7f090033;
  
  public static final int actions = 0x7f090034;
  
  public static final int activity_chooser_view_content = 0x7f090035;
  
  public static final int ad_action_container = 0x7f090036;
  
  public static final int ad_container = 0x7f090037;
  
  public static final int ad_des = 0x7f090038;
  
  public static final int ad_failed_view = 0x7f090039;
  
  public static final int ad_hint = 0x7f09003a;
  
  public static final int ad_home_lists = 0x7f09003b;
  
  public static final int ad_icon = 0x7f09003c;
  
  public static final int ad_img = 0x7f09003d;
  
  public static final int ad_indicator = 0x7f09003e;
  
  public static final int ad_layout = 0x7f09003f;
  
  public static final int ad_loading_view = 0x7f090040;
  
  /**
   * ad_vPager (0x41) sorts before ad_view (0x42) because capital 'P' (0x50) is below 'i' (0x69).
   * It is a separate identifier from the bare vPager field much further down.
   */
  public static final int ad_vPager = 0x7f090041;
  
  public static final int ad_view = 0x7f090042;
  
  public static final int ad_webview = 0x7f090043;
  
  /**
   * add (0x44) follows every "ad_" field, which run from 0x36 to 0x43. The third character '_'
   * (0x5F) sorts below 'd' (0x64), so the fourteen ad_ names take the values just before it.
   */
  public static final int add = 0x7f090044;
  
  public static final int advertisement_image = 0x7f090045;
  
  public static final int aichang_layout = 0x7f090046;
  
  public static final int album_big_thumb = 0x7f090047;
  
  public static final int album_big_thumb_layout = 0x7f090048;
  
  public static final int album_date_info = 0x7f090049;
  
  public static final int album_details_layout = 0x7f09004a;
  
  public static final int album_intro = 0x7f09004b;
  
  public static final int album_intro_text = 0x7f09004c;
  
  public static final int album_name = 0x7f09004d;
  
  public static final int album_pic_count_text = 0x7f09004e;
  
  /**
   * album_small_thumb1, 2 and 3 take 0x4f, 0x50 and 0x51. album_small_thumb_layout comes after
   * them at 0x52 because each digit sorts below the underscore.
   */
  public static final int album_small_thumb1 = 0x7f09004f;
  
  public static final int album_small_thumb2 = 0x7f090050;
  
  public static final int album_small_thumb3 = 0x7f090051;
  
  public static final int album_small_thumb_layout = 0x7f090052;
  
  public static final int album_uploader = 0x7f090053;
  
  public static final int alertTitle = 0x7f090054;
  
  public static final int all = 0x7f090055;
  
  public static final int always = 0x7f090056;
  
  public static final int app_ad_list = 0x7f090057;
  
  public static final int app_ad_view = 0x7f090058;
  
  public static final int app_bar_back = 0x7f090059;
  
  public static final int app_bar_division_line = 0x7f09005a;
  
  public static final int app_bar_icon = 0x7f09005b;
  
  public static final int app_bar_layout = 0x7f09005c;
  
  public static final int app_bar_more_option = 0x7f09005d;
  
  public static final int app_bar_sub_title = 0x7f09005e;
  
  public static final int app_bar_title = 0x7f09005f;
  
  /**
   * app_bar_title_layout (0x60) sits directly after app_bar_title (0x5f). When one name is a
   * prefix of another, the shorter name sorts first. app_name at 0x61 follows because "app_n"
   * sorts above "app_b".
   */
  public static final int app_bar_title_layout = 0x7f090060;
  
  public static final int app_name = 0x7f090061;
  
  public static final int area_list = 0x7f090062;
  
  public static final int area_list_alpha = 0x7f090063;
  
  public static final int area_list_layout = 0x7f090064;
  
  public static final int area_name = 0x7f090065;
  
  public static final int arrow = 0x7f090066;
  
  public static final int artist = 0x7f090067;
  
  /**
   * async (0x68) sorts before auto (0x69) on the second character, 's' (0x73) < 'u' (0x75). auto
   * is a prefix of auto_change_settings_activity_back, so that field follows at 0x6a.
   */
  public static final int async = 0x7f090068;
  
  public static final int auto = 0x7f090069;
  
  public static final int auto_change_settings_activity_back = 0x7f09006a;
  
  public static final int auto_change_settings_activity_title = 0x7f09006b;
  
  public static final int auto_change_settings_activity_titlebar = 0x7f09006c;
  
  public static final int auto_change_settings_list = 0x7f09006d;
  
  public static final int auto_change_source_selection_name = 0x7f09006e;
  
  public static final int auto_change_source_selector_title = 0x7f09006f;
  
  public static final int auto_complete_item = 0x7f090070;
  
  public static final int auto_setting_item_name = 0x7f090071;
  
  /**
   * back (0x72), backButton (0x73) and back_to_category_main (0x74) show three orderings at once.
   * The bare prefix comes first, then capital 'B' (0x42), then the underscore (0x5F). These are
   * three distinct identifiers, not aliases.
   */
  public static final int back = 0x7f090072;
  
  public static final int backButton = 0x7f090073;
  
  public static final int back_to_category_main = 0x7f090074;
  
  public static final int bdimg_activity_layout = 0x7f090075;
  
  public static final int bdimg_btn_exit_web_activity = 0x7f090076;
  
  public static final int bdimg_progressWebLoading = 0x7f090077;
  
  public static final int bdimg_search_button = 0x7f090078;
  
  public static final int bdimg_textWebActivityTitle = 0x7f090079;
  
  public static final int bdimg_web_back = 0x7f09007a;
  
  public static final int bdimg_web_forward = 0x7f09007b;
  
  public static final int bdimg_web_refresh = 0x7f09007c;
  
  public static final int bdimg_web_title = 0x7f09007d;
  
  public static final int bdimg_webview_buttons = 0x7f09007e;
  
  public static final int bdimg_webview_window = 0x7f09007f;
  
  /**
   * beginning (0x80) precedes bizhiduoduo_icon (0x81) and blocking (0x82) because 'e' < 'i' < 'l'
   * in the second position.
   */
  public static final int beginning = 0x7f090080;
  
  public static final int bizhiduoduo_icon = 0x7f090081;
  
  public static final int blocking = 0x7f090082;
  
  public static final int both = 0x7f090083;
  
  /**
   * bottom (0x84) is a prefix of the five bottom_ names that follow, so it takes the lowest value
   * of the group. bottom_banner is at 0x85 and bottom_tips at 0x89.
   */
  public static final int bottom = 0x7f090084;
  
  public static final int bottom_banner = 0x7f090085;
  
  public static final int bottom_control = 0x7f090086;
  
  public static final int bottom_devider = 0x7f090087;
  
  public static final int bottom_layout = 0x7f090088;
  
  public static final int bottom_tips = 0x7f090089;
  
  /**
   * btn_MusicAlbum (0x8a) is the first btn_ field, ahead of btn_action (0x8b). Capital 'M' (0x4D)
   * sorts below every lower-case letter. A lower-case rename would move it into the "btn_m" range
   * and shift every value in between.
   */
  public static final int btn_MusicAlbum = 0x7f09008a;
  
  public static final int btn_action = 0x7f09008b;
  
  public static final int btn_album = 0x7f09008c;
  
  public static final int btn_app_settings = 0x7f09008d;
  
  public static final int btn_back_to_main = 0x7f09008e;
  
  public static final int btn_bind = 0x7f09008f;
  
  public static final int btn_camera = 0x7f090090;
  
  public static final int btn_cancel_install_wallpaperapp = 0x7f090091;
  
  public static final int btn_choosetype_edit = 0x7f090092;
  
  public static final int btn_choosetype_record = 0x7f090093;
  
  public static final int btn_close_web_activity = 0x7f090094;
  
  public static final int btn_down_apk = 0x7f090095;
  
  public static final int btn_edit = 0x7f090096;
  
  public static final int btn_exit_web_activity = 0x7f090097;
  
  public static final int btn_favorate = 0x7f090098;
  
  public static final int btn_from_album = 0x7f090099;
  
  public static final int btn_from_camera = 0x7f09009a;
  
  public static final int btn_get_code = 0x7f09009b;
  
  public static final int btn_install = 0x7f09009c;
  
  public static final int btn_install_wallpaperapp = 0x7f09009d;
  
  public static final int btn_left = 0x7f09009e;
  
  public static final int btn_list = 0x7f09009f;
  
  public static final int btn_localpic_back_to_main = 0x7f0900a0;
  
  public static final int btn_localpic_share = 0x7f0900a1;
  
  public static final int btn_look = 0x7f0900a2;
  
  /**
   * btn_one_click_set (0xa3) and btn_one_click_set_layout (0xa4) are consecutive. The longer name
   * only adds to the shorter one, so it sorts immediately after it.
   */
  public static final int btn_one_click_set = 0x7f0900a3;
  
  public static final int btn_one_click_set_layout = 0x7f0900a4;
  
  public static final int btn_open_pic_album = 0x7f0900a5;
  
  public static final int btn_open_system_setting = 0x7f0900a6;
  
  public static final int btn_phone_login_close = 0x7f0900a7;
  
  public static final int btn_phone_no_login = 0x7f0900a8;
  
  public static final int btn_pic_album_layout = 0x7f0900a9;
  
  public static final int btn_play = 0x7f0900aa;
  
  public static final int btn_play_edit = 0x7f0900ab;
  
  public static final int btn_rec_pause = 0x7f0900ac;
  
  public static final int btn_rec_record = 0x7f0900ad;
  
  public static final int btn_record = 0x7f0900ae;
  
  public static final int btn_remake = 0x7f0900af;
  
  public static final int btn_right = 0x7f0900b0;
  
  public static final int btn_ringtone_diy = 0x7f0900b1;
  
  public static final int btn_save = 0x7f0900b2;
  
  public static final int btn_set_current = 0x7f0900b3;
  
  public static final int btn_set_lockscreen = 0x7f0900b4;
  
  public static final int btn_set_lockscreen_layout = 0x7f0900b5;
  
  public static final int btn_set_one_screen_wallpaper = 0x7f0900b6;
  
  public static final int btn_set_one_screen_wallpaper_layout = 0x7f0900b7;
  
  public static final int btn_set_preview_layout = 0x7f0900b8;
  
  public static final int btn_set_scroll_screen_wallpaper = 0x7f0900b9;
  
  public static final int btn_set_scroll_screen_wallpaper_layout = 0x7f0900ba;
  
  public static final int btn_set_wallpaper_entrance = 0x7f0900bb;
  
  public static final int btn_set_wallpaper_layout = 0x7f0900bc;
  
  public static final int btn_set_wallpaper_preview = 0x7f0900bd;
  
  public static final int btn_share = 0x7f0900be;
  
  public static final int btn_sort_by_hot = 0x7f0900bf;
  
  public static final int btn_sort_by_new = 0x7f0900c0;
  
  public static final int btn_sort_by_random = 0x7f0900c1;
  
  public static final int btn_submit_advice = 0x7f0900c2;
  
  public static final int btn_system = 0x7f0900c3;
  
  public static final int btn_system_setting_layout = 0x7f0900c4;
  
  public static final int btn_upload = 0x7f0900c5;
  
  public static final int btn_user_comment_layout = 0x7f0900c6;
  
  public static final int btn_user_comment_on_wallpaper = 0x7f0900c7;
  
  /**
   * buttonCategory (0xc8) comes only after all the btn_ names, which end with
   * btn_user_comment_on_wallpaper at 0xc7. The second character decides: 't' (0x74) sorts below
   * 'u' (0x75).
   */
  public static final int buttonCategory = 0x7f0900c8;
  
  public static final int buttonHomepage = 0x7f0900c9;
  
  public static final int buttonMoreOptions = 0x7f0900ca;
  
  public static final int buttonMyRingtone = 0x7f0900cb;
  
  /**
   * buttonPanel (0xcc) follows buttonMyRingtone (0xcb) because, after "button", 'P' (0x50) sorts
   * above 'M' (0x4D). Names that are upper-case after the prefix still sort among themselves by
   * ASCII value.
   */
  public static final int buttonPanel = 0x7f0900cc;
  
  public static final int buy_cailing = 0x7f0900cd;
  
  public static final int buy_cailing_close = 0x7f0900ce;
  
  public static final int buy_cailing_devider = 0x7f0900cf;
  
  public static final int buy_cailing_tips = 0x7f0900d0;
  
  public static final int buy_cucc_cailing = 0x7f0900d1;
  
  public static final int buycailing_title = 0x7f0900d2;
  
  public static final int buycailing_top_banner = 0x7f0900d3;
  
  public static final int cailing_bottom_tips = 0x7f0900d4;
  
  public static final int cailing_des = 0x7f0900d5;
  
  public static final int cailing_info_content = 0x7f0900d6;
  
  public static final int cailing_info_des = 0x7f0900d7;
  
  public static final int cailing_info_list = 0x7f0900d8;
  
  public static final int cailing_item_artist = 0x7f0900d9;
  
  public static final int cailing_item_default_tip = 0x7f0900da;
  
  public static final int cailing_item_delete = 0x7f0900db;
  
  public static final int cailing_item_download_progress = 0x7f0900dc;
  
  public static final int cailing_item_failed = 0x7f0900dd;
  
  public static final int cailing_item_firstlayer = 0x7f0900de;
  
  public static final int cailing_item_give = 0x7f0900df;
  
  public static final int cailing_item_normal = 0x7f0900e0;
  
  public static final int cailing_item_pause = 0x7f0900e1;
  
  public static final int cailing_item_play = 0x7f0900e2;
  
  public static final int cailing_item_serial_number = 0x7f0900e3;
  
  public static final int cailing_item_set_default = 0x7f0900e4;
  
  public static final int cailing_item_sn_paly_pause = 0x7f0900e5;
  
  public static final int cailing_item_song_name = 0x7f0900e6;
  
  public static final int cailing_item_valid_date = 0x7f0900e7;
  
  public static final int cailing_manage_back = 0x7f0900e8;
  
  public static final int cailing_manage_banner = 0x7f0900e9;
  
  public static final int cailing_manage_bottom_control = 0x7f0900ea;
  
  public static final int cailing_menu_dest = 0x7f0900eb;
  
  public static final int cailing_menu_list = 0x7f0900ec;
  
  public static final int cailing_not_open_view = 0x7f0900ed;
  
  public static final int cailing_open = 0x7f0900ee;
  
  public static final int cailing_operate_layout = 0x7f0900ef;
  
  public static final int cailing_switch = 0x7f0900f0;
  
  public static final int cailing_switch_layout = 0x7f0900f1;
  
  /**
   * cancel (0xf2), cancelButton (0xf3), cancel_action (0xf4) and cancel_tv (0xf5) repeat the rule:
   * bare prefix first, then a capital letter, then the underscore. Each one names a different
   * resource.
   */
  public static final int cancel = 0x7f0900f2;
  
  public static final int cancelButton = 0x7f0900f3;
  
  public static final int cancel_action = 0x7f0900f4;
  
  public static final int cancel_tv = 0x7f0900f5;
  
  /**
   * categoryGridView (0xf6) and category_gridview (0xf8) differ only in case and an underscore,
   * yet they are separate values. category_frag (0xf7) falls between them because "_f" sorts below
   * "_g".
   */
  public static final int categoryGridView = 0x7f0900f6;
  
  public static final int category_frag = 0x7f0900f7;
  
  public static final int category_gridview = 0x7f0900f8;
  
  public static final int category_image_thumb = 0x7f0900f9;
  
  public static final int category_image_thumb_mask = 0x7f0900fa;
  
  public static final int category_info_load_failed = 0x7f0900fb;
  
  public static final int category_info_load_failed_image = 0x7f0900fc;
  
  public static final int category_info_load_failed_text = 0x7f0900fd;
  
  public static final int category_item_name = 0x7f0900fe;
  
  public static final int category_item_pic = 0x7f0900ff;
  
  public static final int category_layout = 0x7f090100;
  
  public static final int category_list_activity_window = 0x7f090101;
  
  public static final int category_list_en = 0x7f090102;
  
  public static final int category_list_title = 0x7f090103;
  
  public static final int category_list_title_text = 0x7f090104;
  
  public static final int category_listview = 0x7f090105;
  
  public static final int category_text = 0x7f090106;
  
  public static final int category_update_number = 0x7f090107;
  
  /**
   * center (0x108) comes before center_horizontal (0x109) and center_vertical (0x10a). The
   * suffixes after the shared underscore order 'h' before 'v'.
   */
  public static final int center = 0x7f090108;
  
  public static final int center_horizontal = 0x7f090109;
  
  public static final int center_vertical = 0x7f09010a;
  
  /**
   * changeArea (0x10b), changeBatch (0x10c) and changeRing (0x10d) are followed by change_ring at
   * 0x10e. changeRing and change_ring are two independent identifiers, so code that uses one will
   * not find a view registered under the other.
   */
  public static final int changeArea = 0x7f09010b;
  
  public static final int changeBatch = 0x7f09010c;
  
  public static final int changeRing = 0x7f09010d;
  
  public static final int change_ring = 0x7f09010e;
  
  public static final int change_wallpaper_shortcut_descrption = 0x7f09010f;
  
  public static final int change_wallpaper_shortcut_icon = 0x7f090110;
  
  public static final int check_base_cailing_status = 0x7f090111;
  
  public static final int check_sdk_init_status = 0x7f090112;
  
  public static final int check_token = 0x7f090113;
  
  public static final int checkbox = 0x7f090114;
  
  public static final int choose_local_picture_useless = 0x7f090115;
  
  public static final int chronometer = 0x7f090116;
  
  public static final int chunyinyue = 0x7f090117;
  
  public static final int circle1 = 0x7f090118;
  
  public static final int circle2 = 0x7f090119;
  
  public static final int circleProgressBar = 0x7f09011a;
  
  public static final int clear_edit_text = 0x7f09011b;
  
  public static final int clear_user_list_button = 0x7f09011c;
  
  /**
   * clip_horizontal (0x11d) and clip_vertical (0x11e) sit between clear_user_list_button (0x11c)
   * and close (0x11f). The second character orders them ('l' in all three), then 'e' < 'i' < 'o'
   * in the third.
   */
  public static final int clip_horizontal = 0x7f09011d;
  
  public static final int clip_vertical = 0x7f09011e;
  
  /**
   * close (0x11f) starts a run of five distinct close identifiers: closeAd 0x120, closeButton
   * 0x121, close_ad_button 0x122 and close_btn 0x123. The capital-letter forms sort ahead of the
   * underscore forms.
   */
  public static final int close = 0x7f09011f;
  
  public static final int closeAd = 0x7f090120;
  
  public static final int closeButton = 0x7f090121;
  
  public static final int close_ad_button = 0x7f090122;
  
  public static final int close_btn = 0x7f090123;
  
  public static final int close_cailing = 0x7f090124;
  
  public static final int close_vip = 0x7f090125;
  
  public static final int code_login_layout = 0x7f090126;
  
  public static final int collapseActionView = 0x7f090127;
  
  public static final int collect_detail = 0x7f090128;
  
  public static final int confirm_cancel_layout = 0x7f090129;
  
  public static final int confirm_tv = 0x7f09012a;
  
  public static final int contact_back = 0x7f09012b;
  
  public static final int contact_banner = 0x7f09012c;
  
  public static final int contact_info_edit = 0x7f09012d;
  
  public static final int contact_info_hint = 0x7f09012e;
  
  public static final int contact_item_alpha = 0x7f09012f;
  
  public static final int contact_item_check = 0x7f090130;
  
  public static final int contact_item_defaultring = 0x7f090131;
  
  public static final int contact_item_name = 0x7f090132;
  
  public static final int contact_item_personring = 0x7f090133;
  
  public static final int contact_item_ring = 0x7f090134;
  
  public static final int contact_list = 0x7f090135;
  
  public static final int contact_person = 0x7f090136;
  
  /**
   * container (0x137) sorts before content (0x138) because, after "cont", 'a' sorts below 'e'.
   * contentPanel (0x139) then precedes content_layout (0x13a) on capital versus underscore.
   */
  public static final int container = 0x7f090137;
  
  public static final int content = 0x7f090138;
  
  public static final int contentPanel = 0x7f090139;
  
  public static final int content_layout = 0x7f09013a;
  
  public static final int content_status = 0x7f09013b;
  
  public static final int content_text = 0x7f09013c;
  
  public static final int content_view = 0x7f09013d;
  
  public static final int control_layout = 0x7f09013e;
  
  public static final int coordinator = 0x7f09013f;
  
  public static final int cost_hint = 0x7f090140;
  
  public static final int cropimg_btnlayout = 0x7f090141;
  
  public static final int cropimg_cancelbtn = 0x7f090142;
  
  public static final int cropimg_imageview = 0x7f090143;
  
  public static final int cropimg_okbtn = 0x7f090144;
  
  public static final int cropimg_progresslayout = 0x7f090145;
  
  public static final int cropimg_rotateleft = 0x7f090146;
  
  public static final int cropimg_rotateright = 0x7f090147;
  
  public static final int cropimg_zoomin = 0x7f090148;
  
  public static final int cropimg_zoomout = 0x7f090149;
  
  public static final int croping_rotatelayout = 0x7f09014a;
  
  public static final int cs_qq_text = 0x7f09014b;
  
  public static final int custom = 0x7f09014c;
  
  public static final int customPanel = 0x7f09014d;
  
  public static final int custom_toast_layout = 0x7f09014e;
  
  public static final int dash_line = 0x7f09014f;
  
  public static final int decor_content_parent = 0x7f090150;
  
  public static final int default_activity_button = 0x7f090151;
  
  public static final int del_confirm = 0x7f090152;
  
  public static final int del_confirm_layout = 0x7f090153;
  
  public static final int del_cucc_cailing = 0x7f090154;
  
  /**
   * delete (0x155) and deleteButton (0x156) are consecutive. A bare name always gets the value one
   * below its first capital-letter extension when no other name sorts between them.
   */
  public static final int delete = 0x7f090155;
  
  public static final int deleteButton = 0x7f090156;
  
  /**
   * des (0x157), description (0x158) and design_bottom_sheet (0x159) split on the fourth
   * character. des has none and comes first, then "desc" sorts before "desi" because 'c' < 'i'.
   */
  public static final int des = 0x7f090157;
  
  public static final int description = 0x7f090158;
  
  public static final int design_bottom_sheet = 0x7f090159;
  
  public static final int design_menu_item_action_area = 0x7f09015a;
  
  public static final int design_menu_item_action_area_stub = 0x7f09015b;
  
  public static final int design_menu_item_text = 0x7f09015c;
  
  public static final int design_navigation_view = 0x7f09015d;
  
  public static final int destroy_user = 0x7f09015e;
  
  public static final int detail = 0x7f09015f;
  
  public static final int details = 0x7f090160;
  
  /**
   * devider (0x161), devider1 (0x162) and devider2 (0x163) are spelled differently from divider
   * (0x166). That puts them in a separate block and makes them separate identifiers; disableHome
   * (0x164) and disabled (0x165) sit between the two spellings.
   */
  public static final int devider = 0x7f090161;
  
  public static final int devider1 = 0x7f090162;
  
  public static final int devider2 = 0x7f090163;
  
  public static final int disableHome = 0x7f090164;
  
  public static final int disabled = 0x7f090165;
  
  public static final int divider = 0x7f090166;
  
  public static final int djduoduo_icon = 0x7f090167;
  
  public static final int djwuqu = 0x7f090168;
  
  public static final int domob_ad_panel = 0x7f090169;
  
  public static final int dongmanyouxi = 0x7f09016a;
  
  public static final int down_icon = 0x7f09016b;
  
  public static final int down_progress_bar = 0x7f09016c;
  
  public static final int down_tv = 0x7f09016d;
  
  public static final int duo_news_tab = 0x7f09016e;
  
  public static final int duo_news_view_pager = 0x7f09016f;
  
  public static final int melnodex_family_divider = 0x7f090170;
  
  public static final int melnodex_family_list = 0x7f090171;
  
  public static final int melnodex_family_panel = 0x7f090172;
  
  public static final int ebusiness_ad_webview = 0x7f090173;
  
  public static final int edit_controls = 0x7f090174;
  
  public static final int edit_query = 0x7f090175;
  
  public static final int edit_user_info = 0x7f090176;
  
  public static final int edit_userinfo = 0x7f090177;
  
  public static final int email_text = 0x7f090178;
  
  public static final int emp_close_vip = 0x7f090179;
  
  public static final int emp_launch = 0x7f09017a;
  
  public static final int emp_one_key_open = 0x7f09017b;
  
  public static final int emp_open_vip = 0x7f09017c;
  
  public static final int emp_operate_layout = 0x7f09017d;
  
  /**
   * end (0x17e) and end_padder (0x17f) precede enterAlways (0x180). The third character 'd' (0x64)
   * sorts below 't' (0x74). enterAlwaysCollapsed (0x181) then extends enterAlways as a longer
   * name.
   */
  public static final int end = 0x7f09017e;
  
  public static final int end_padder = 0x7f09017f;
  
  public static final int enterAlways = 0x7f090180;
  
  public static final int enterAlwaysCollapsed = 0x7f090181;
  
  public static final int ergeduoduo_icon = 0x7f090182;
  
  public static final int error_img = 0x7f090183;
  
  public static final int error_layout = 0x7f090184;
  
  public static final int error_tip = 0x7f090185;
  
  public static final int et_auth_code = 0x7f090186;
  
  public static final int et_phone_code = 0x7f090187;
  
  public static final int et_phone_no = 0x7f090188;
  
  public static final int et_random_key = 0x7f090189;
  
  public static final int et_save_ring_name = 0x7f09018a;
  
  public static final int et_upload_name = 0x7f09018b;
  
  public static final int et_user_name = 0x7f09018c;
  
  public static final int exitUntilCollapsed = 0x7f09018d;
  
  public static final int expand_activities_button = 0x7f09018e;
  
  public static final int expanded_menu = 0x7f09018f;
  
  public static final int failed_view = 0x7f090190;
  
  public static final int fav_btn = 0x7f090191;
  
  public static final int fav_hint = 0x7f090192;
  
  public static final int fav_num = 0x7f090193;
  
  /**
   * fill (0x194), fill_horizontal (0x195) and fill_vertical (0x196) precede filled (0x197). After
   * "fill", the underscore (0x5F) sorts below 'e' (0x65).
   */
  public static final int fill = 0x7f090194;
  
  public static final int fill_horizontal = 0x7f090195;
  
  public static final int fill_vertical = 0x7f090196;
  
  public static final int filled = 0x7f090197;
  
  public static final int fixed = 0x7f090198;
  
  public static final int flip = 0x7f090199;
  
  public static final int forever = 0x7f09019a;
  
  public static final int frag = 0x7f09019b;
  
  public static final int framework = 0x7f09019c;
  
  public static final int game_ad_webview = 0x7f09019d;
  
  public static final int gaoxiaolinglei = 0x7f09019e;
  
  public static final int gauge_holder = 0x7f09019f;
  
  public static final int gdt_ad_description = 0x7f0901a0;
  
  public static final int gdt_ad_image = 0x7f0901a1;
  
  public static final int gdt_ad_image_layout = 0x7f0901a2;
  
  public static final int get_auth_code_layout = 0x7f0901a3;
  
  public static final int get_mobile_num = 0x7f0901a4;
  
  public static final int get_more_ad = 0x7f0901a5;
  
  public static final int get_more_text = 0x7f0901a6;
  
  public static final int get_sms_code = 0x7f0901a7;
  
  public static final int ghost_view = 0x7f0901a8;
  
  public static final int give_cailing_open_contact = 0x7f0901a9;
  
  public static final int give_cailing_phone_num = 0x7f0901aa;
  
  public static final int give_cailing_title = 0x7f0901ab;
  
  public static final int gridview = 0x7f0901ac;
  
  public static final int group1 = 0x7f0901ad;
  
  public static final int group2 = 0x7f0901ae;
  
  public static final int group_divider = 0x7f0901af;
  
  public static final int group_img1 = 0x7f0901b0;
  
  public static final int group_img2 = 0x7f0901b1;
  
  public static final int group_img3 = 0x7f0901b2;
  
  public static final int header = 0x7f0901b3;
  
  public static final int header_layout = 0x7f0901b4;
  
  public static final int header_text = 0x7f0901b5;
  
  public static final int header_title = 0x7f0901b6;
  
  public static final int hint = 0x7f0901b7;
  
  public static final int hint2 = 0x7f0901b8;
  
  /**
   * home (0x1b9), homeAsUp (0x1ba) and home_lists (0x1bb) show the same bare, capital, underscore
   * order. homepage_layout (0x1bc) follows because lower-case 'p' sorts above the underscore.
   */
  public static final int home = 0x7f0901b9;
  
  public static final int homeAsUp = 0x7f0901ba;
  
  public static final int home_lists = 0x7f0901bb;
  
  public static final int homepage_layout = 0x7f0901bc;
  
  public static final int homepage_top_tab = 0x7f0901bd;
  
  public static final int homepage_top_tab_seperator = 0x7f0901be;
  
  public static final int homepage_viewpager = 0x7f0901bf;
  
  public static final int hotKeywordGrid = 0x7f0901c0;
  
  public static final int hot_keyword = 0x7f0901c1;
  
  public static final int hot_keyword_ranklist_item = 0x7f0901c2;
  
  public static final int hot_keyword_ranklist_item_sn = 0x7f0901c3;
  
  public static final int hot_word_recycler_view = 0x7f0901c4;
  
  public static final int hotword_layout = 0x7f0901c5;
  
  public static final int ibtn_adjust_back_end = 0x7f0901c6;
  
  public static final int ibtn_adjust_back_start = 0x7f0901c7;
  
  public static final int ibtn_adjust_forward_end = 0x7f0901c8;
  
  public static final int ibtn_adjust_forward_start = 0x7f0901c9;
  
  public static final int ibtn_set_end = 0x7f0901ca;
  
  public static final int ibtn_set_start = 0x7f0901cb;
  
  /**
   * icon (0x1cc) heads the icon_ group, which ends with icon_text_message_button at 0x1d2. ifRoom
   * takes 0x1d3 because "ic" sorts below "if".
   */
  public static final int icon = 0x7f0901cc;
  
  public static final int icon_call_button = 0x7f0901cd;
  
  public static final int icon_camera_button = 0x7f0901ce;
  
  public static final int icon_contact_button = 0x7f0901cf;
  
  public static final int icon_group = 0x7f0901d0;
  
  public static final int icon_phone = 0x7f0901d1;
  
  public static final int icon_text_message_button = 0x7f0901d2;
  
  /**
   * ifRoom (0x1d3) sorts before image (0x1d4) on the second character, 'f' (0x66) < 'm' (0x6D).
   */
  public static final int ifRoom = 0x7f0901d3;
  
  public static final int image = 0x7f0901d4;
  
  public static final int image_thumb = 0x7f0901d5;
  
  public static final int image_top = 0x7f0901d6;
  
  public static final int indicator = 0x7f0901d7;
  
  public static final int indicator_layout = 0x7f0901d8;
  
  public static final int info = 0x7f0901d9;
  
  public static final int init_sdk = 0x7f0901da;
  
  public static final int input_auth_code_layout = 0x7f0901db;
  
  public static final int input_phone_num = 0x7f0901dc;
  
  public static final int input_phone_num_layout = 0x7f0901dd;
  
  public static final int install_wallpaper_app_text = 0x7f0901de;
  
  public static final int italic = 0x7f0901df;
  
  public static final int item_artist = 0x7f0901e0;
  
  public static final int item_duration = 0x7f0901e1;
  
  public static final int item_playcnt = 0x7f0901e2;
  
  public static final int item_select_sign1 = 0x7f0901e3;
  
  public static final int item_select_sign2 = 0x7f0901e4;
  
  public static final int item_select_sign3 = 0x7f0901e5;
  
  public static final int item_song_name = 0x7f0901e6;
  
  public static final int item_touch_helper_previous_elevation = 0x7f0901e7;
  
  public static final int iv_MusicAlbum = 0x7f0901e8;
  
  public static final int iv_app_icon = 0x7f0901e9;
  
  public static final int iv_detail_back = 0x7f0901ea;
  
  public static final int iv_myring_seperator = 0x7f0901eb;
  
  public static final int iv_privacy_back = 0x7f0901ec;
  
  public static final int iv_right_arrow = 0x7f0901ed;
  
  public static final int keywordRankListHeader = 0x7f0901ee;
  
  public static final int keywordRankListIcon = 0x7f0901ef;
  
  public static final int keywordRankListTitle = 0x7f0901f0;
  
  public static final int labeled = 0x7f0901f1;
  
  /**
   * largeLabel (0x1f2) and smallLabel (0x363) share a suffix but are far apart in value. Values
   * depend only on each name's position in the whole sorted list, not on any grouping by meaning.
   */
  public static final int largeLabel = 0x7f0901f2;
  
  public static final int layout_adjust_end = 0x7f0901f3;
  
  public static final int layout_adjust_start = 0x7f0901f4;
  
  public static final int layout_cur_ring = 0x7f0901f5;
  
  public static final int layout_edit_control = 0x7f0901f6;
  
  public static final int layout_myring_lists_buttons = 0x7f0901f7;
  
  public static final int layout_save = 0x7f0901f8;
  
  public static final int layout_scan_loading = 0x7f0901f9;
  
  public static final int layout_wav_form = 0x7f0901fa;
  
  /**
   * left (0x1fb) and left_icon (0x1fc) are consecutive. line follows at 0x1fd because "le" sorts
   * below "li".
   */
  public static final int left = 0x7f0901fb;
  
  public static final int left_icon = 0x7f0901fc;
  
  /**
   * line (0x1fd), line1 (0x1fe) and line3 (0x1ff) run consecutively with no line2 among them. The
   * count follows the names that exist, not their numeric suffixes, so the values stay gap-free.
   */
  public static final int line = 0x7f0901fd;
  
  public static final int line1 = 0x7f0901fe;
  
  public static final int line3 = 0x7f0901ff;
  
  public static final int lingshengduoduo_icon = 0x7f090200;
  
  public static final int listLoadingProgressBar = 0x7f090201;
  
  public static final int listLoadingText = 0x7f090202;
  
  public static final int listMode = 0x7f090203;
  
  /**
   * listView (0x204) and list_view (0x214) are sixteen values apart. The capital 'V' sorts before
   * the underscore, and the whole list_ block lies between them, so the two names are not
   * interchangeable.
   */
  public static final int listView = 0x7f090204;
  
  public static final int list_content = 0x7f090205;
  
  public static final int list_content_view = 0x7f090206;
  
  public static final int list_entrance_panel = 0x7f090207;
  
  public static final int list_failed_img = 0x7f090208;
  
  public static final int list_failed_text = 0x7f090209;
  
  public static final int list_failed_view = 0x7f09020a;
  
  public static final int list_frag_layout = 0x7f09020b;
  
  public static final int list_item = 0x7f09020c;
  
  public static final int list_item_tag_key = 0x7f09020d;
  
  public static final int list_layout = 0x7f09020e;
  
  public static final int list_load_failed = 0x7f09020f;
  
  public static final int list_load_failed_image = 0x7f090210;
  
  public static final int list_load_failed_text = 0x7f090211;
  
  public static final int list_loading_progress = 0x7f090212;
  
  public static final int list_loading_view = 0x7f090213;
  
  public static final int list_view = 0x7f090214;
  
  public static final int listview_image_down_count_left = 0x7f090215;
  
  public static final int listview_image_down_count_right = 0x7f090216;
  
  public static final int listview_image_text_info_container_left = 0x7f090217;
  
  public static final int listview_image_text_info_container_right = 0x7f090218;
  
  public static final int listview_image_thumb_left = 0x7f090219;
  
  public static final int listview_image_thumb_right = 0x7f09021a;
  
  public static final int listview_image_title_left = 0x7f09021b;
  
  public static final int listview_image_title_right = 0x7f09021c;
  
  public static final int liuxingjinqu = 0x7f09021d;
  
  public static final int ll_download = 0x7f09021e;
  
  public static final int loadListProgressBar = 0x7f09021f;
  
  public static final int loadListText = 0x7f090220;
  
  public static final int load_melnodex_family_fail_img = 0x7f090221;
  
  public static final int load_melnodex_family_fail_text = 0x7f090222;
  
  public static final int load_failed_pic = 0x7f090223;
  
  public static final int load_failed_text = 0x7f090224;
  
  public static final int load_failed_view = 0x7f090225;
  
  /**
   * loading (0x226) is the bare prefix of the loading_ fields that follow, ending with
   * loading_view at 0x22f. Each of those takes one more than the one before.
   */
  public static final int loading = 0x7f090226;
  
  public static final int loading_melnodex_family_fail_panel = 0x7f090227;
  
  public static final int loading_melnodex_family_panel = 0x7f090228;
  
  public static final int loading_layout = 0x7f090229;
  
  public static final int loading_more_layout = 0x7f09022a;
  
  public static final int loading_more_progress = 0x7f09022b;
  
  public static final int loading_more_text = 0x7f09022c;
  
  public static final int loading_progress = 0x7f09022d;
  
  public static final int loading_tip = 0x7f09022e;
  
  public static final int loading_view = 0x7f09022f;
  
  public static final int local_activity_layout = 0x7f090230;
  
  public static final int local_pic_container = 0x7f090231;
  
  public static final int local_wallpaper_action_panel = 0x7f090232;
  
  public static final int localpic_slider = 0x7f090233;
  
  public static final int localpic_title = 0x7f090234;
  
  public static final int localpic_title_panel = 0x7f090235;
  
  public static final int login = 0x7f090236;
  
  public static final int login_tip_layout = 0x7f090237;
  
  public static final int logout = 0x7f090238;
  
  public static final int lv_catetory_list = 0x7f090239;
  
  public static final int lv_choose_music_list = 0x7f09023a;
  
  public static final int main_news_container = 0x7f09023b;
  
  public static final int main_search_app_bar = 0x7f09023c;
  
  public static final int main_search_back = 0x7f09023d;
  
  public static final int main_search_delete = 0x7f09023e;
  
  public static final int main_search_do_search = 0x7f09023f;
  
  public static final int main_search_edit = 0x7f090240;
  
  public static final int main_search_edit_contain = 0x7f090241;
  
  public static final int main_search_tv = 0x7f090242;
  
  public static final int main_tab = 0x7f090243;
  
  public static final int main_title = 0x7f090244;
  
  public static final int main_title_text = 0x7f090245;
  
  public static final int main_viewpager = 0x7f090246;
  
  public static final int make_hint = 0x7f090247;
  
  public static final int manualOnly = 0x7f090248;
  
  public static final int masked = 0x7f090249;
  
  public static final int media_actions = 0x7f09024a;
  
  public static final int member_icon = 0x7f09024b;
  
  public static final int menu_action = 0x7f09024c;
  
  public static final int menu_button = 0x7f09024d;
  
  public static final int menu_item_arrow_down = 0x7f09024e;
  
  public static final int menu_item_text = 0x7f09024f;
  
  public static final int menu_layout = 0x7f090250;
  
  public static final int menu_list = 0x7f090251;
  
  public static final int menu_logos = 0x7f090252;
  
  /**
   * message (0x253) and message_tv (0x254) come just before middle (0x255). The second character
   * 'e' (0x65) sorts below 'i' (0x69).
   */
  public static final int message = 0x7f090253;
  
  public static final int message_tv = 0x7f090254;
  
  public static final int middle = 0x7f090255;
  
  public static final int migu_right_des1 = 0x7f090256;
  
  public static final int migu_right_des2 = 0x7f090257;
  
  public static final int migu_right_icon = 0x7f090258;
  
  /**
   * mini (0x259) precedes more_options_entrance_panel (0x25a) because 'i' < 'o'.
   * mtrl_child_content_container (0x25d) comes after the more_ group because 'o' < 't'.
   */
  public static final int mini = 0x7f090259;
  
  public static final int more_options_entrance_panel = 0x7f09025a;
  
  public static final int more_options_layout = 0x7f09025b;
  
  public static final int more_options_list = 0x7f09025c;
  
  public static final int mtrl_child_content_container = 0x7f09025d;
  
  public static final int mtrl_internal_children_alpha_tag = 0x7f09025e;
  
  public static final int multiply = 0x7f09025f;
  
  public static final int music_album_layout = 0x7f090260;
  
  public static final int music_id = 0x7f090261;
  
  public static final int my_ring_indicator = 0x7f090262;
  
  public static final int my_ringtone_collect = 0x7f090263;
  
  public static final int my_ringtone_layout = 0x7f090264;
  
  public static final int my_ringtone_like_list = 0x7f090265;
  
  public static final int my_ringtone_make_list = 0x7f090266;
  
  public static final int my_ringtone_setting_list = 0x7f090267;
  
  public static final int navi_group = 0x7f090268;
  
  public static final int navigation_header_container = 0x7f090269;
  
  public static final int navigatorPanel = 0x7f09026a;
  
  public static final int negativeButton = 0x7f09026b;
  
  public static final int never = 0x7f09026c;
  
  public static final int new_icon = 0x7f09026d;
  
  public static final int new_root_window = 0x7f09026e;
  
  public static final int news_detail_error_layout = 0x7f09026f;
  
  public static final int news_detail_video_container = 0x7f090270;
  
  public static final int news_detail_web = 0x7f090271;
  
  public static final int news_error_layout = 0x7f090272;
  
  public static final int news_item_big_img = 0x7f090273;
  
  public static final int news_item_comment = 0x7f090274;
  
  public static final int news_item_division = 0x7f090275;
  
  public static final int news_item_duration_count = 0x7f090276;
  
  public static final int news_item_lab = 0x7f090277;
  
  public static final int news_item_layout = 0x7f090278;
  
  public static final int news_item_right_img = 0x7f090279;
  
  public static final int news_item_see_here = 0x7f09027a;
  
  public static final int news_item_see_here_layout = 0x7f09027b;
  
  public static final int news_item_see_here_tip = 0x7f09027c;
  
  public static final int news_item_source = 0x7f09027d;
  
  public static final int news_item_three_img_1 = 0x7f09027e;
  
  public static final int news_item_three_img_2 = 0x7f09027f;
  
  public static final int news_item_three_img_3 = 0x7f090280;
  
  public static final int news_item_time = 0x7f090281;
  
  public static final int news_item_title = 0x7f090282;
  
  public static final int news_item_user_icon = 0x7f090283;
  
  public static final int news_item_video_duration = 0x7f090284;
  
  public static final int news_item_video_sign = 0x7f090285;
  
  public static final int news_item_witch_count = 0x7f090286;
  
  public static final int news_recycler_view = 0x7f090287;
  
  public static final int news_refresh_layout = 0x7f090288;
  
  public static final int news_three_img_container = 0x7f090289;
  
  public static final int no_search_result_prompt = 0x7f09028a;
  
  /**
   * none (0x28b) sorts before normal (0x28c) on the third character, 'n' (0x6E) < 'r' (0x72).
   * notif_bkg (0x28d) comes next because 'r' < 't'.
   */
  public static final int none = 0x7f09028b;
  
  public static final int normal = 0x7f09028c;
  
  public static final int notif_bkg = 0x7f09028d;
  
  public static final int notif_cancel_download = 0x7f09028e;
  
  public static final int notif_icon = 0x7f09028f;
  
  public static final int notif_ring_artist = 0x7f090290;
  
  public static final int notif_ring_name = 0x7f090291;
  
  public static final int notif_toggle_exit = 0x7f090292;
  
  public static final int notif_toggle_next = 0x7f090293;
  
  public static final int notif_toggle_playpause = 0x7f090294;
  
  public static final int notification_background = 0x7f090295;
  
  public static final int notification_container = 0x7f090296;
  
  public static final int notification_large_icon = 0x7f090297;
  
  public static final int notification_main_column = 0x7f090298;
  
  public static final int notification_main_column_container = 0x7f090299;
  
  public static final int notification_small_icon = 0x7f09029a;
  
  public static final int notification_text = 0x7f09029b;
  
  public static final int notification_title = 0x7f09029c;
  
  /**
   * ok (0x29d) follows one_click_change_feature_text? No: ok (0x29d) precedes
   * one_click_change_feature_switch_control (0x29e) because 'k' (0x6B) < 'n' (0x6E). open follows
   * at 0x2a0 because 'n' < 'p' in the second position.
   */
  public static final int ok = 0x7f09029d;
  
  public static final int one_click_change_feature_switch_control = 0x7f09029e;
  
  public static final int one_click_change_feature_text = 0x7f09029f;
  
  public static final int open = 0x7f0902a0;
  
  public static final int open_cailing = 0x7f0902a1;
  
  public static final int open_cailing_get_code = 0x7f0902a2;
  
  public static final int open_migu_close = 0x7f0902a3;
  
  public static final int open_migu_devider = 0x7f0902a4;
  
  public static final int open_migu_member = 0x7f0902a5;
  
  public static final int open_migu_top_banner = 0x7f0902a6;
  
  /**
   * open_tips (0x2a7) precedes open_vip (0x2a8) because 't' < 'v' after the shared "open_".
   * option_des (0x2a9) follows because "op" then 'e' sorts below 't'.
   */
  public static final int open_tips = 0x7f0902a7;
  
  public static final int open_vip = 0x7f0902a8;
  
  public static final int option_des = 0x7f0902a9;
  
  public static final int option_title = 0x7f0902aa;
  
  public static final int oumeiliuxing = 0x7f0902ab;
  
  public static final int outline = 0x7f0902ac;
  
  public static final int parallax = 0x7f0902ad;
  
  public static final int parentPanel = 0x7f0902ae;
  
  public static final int parent_matrix = 0x7f0902af;
  
  public static final int pb_choose_music_loading = 0x7f0902b0;
  
  public static final int permission_list = 0x7f0902b1;
  
  public static final int permission_ok_btn = 0x7f0902b2;
  
  public static final int permission_tip = 0x7f0902b3;
  
  public static final int phone = 0x7f0902b4;
  
  public static final int phone_auth_layout = 0x7f0902b5;
  
  public static final int phone_hint = 0x7f0902b6;
  
  public static final int phone_layout = 0x7f0902b7;
  
  public static final int phone_login_devider = 0x7f0902b8;
  
  public static final int phone_login_in_content = 0x7f0902b9;
  
  public static final int phone_login_top_banner = 0x7f0902ba;
  
  public static final int phone_num = 0x7f0902bb;
  
  public static final int phone_sms_init = 0x7f0902bc;
  
  public static final int phone_sms_login = 0x7f0902bd;
  
  public static final int pic = 0x7f0902be;
  
  public static final int pic_layout = 0x7f0902bf;
  
  public static final int pin = 0x7f0902c0;
  
  public static final int pop_menu_list = 0x7f0902c1;
  
  public static final int positiveButton = 0x7f0902c2;
  
  public static final int privacy_webview = 0x7f0902c3;
  
  public static final int progressWebLoading = 0x7f0902c4;
  
  public static final int progress_bar = 0x7f0902c5;
  
  public static final int progress_bar_parent = 0x7f0902c6;
  
  public static final int progress_circular = 0x7f0902c7;
  
  public static final int progress_horizontal = 0x7f0902c8;
  
  public static final int progress_loading_category_info = 0x7f0902c9;
  
  /**
   * proportion_16_10 (0x2ca) sorts before proportion_16_9 (0x2cb) because names compare character
   * by character: '1' (0x31) < '9' (0x39). Numeric value plays no part, so 10 lands before 9.
   */
  public static final int proportion_16_10 = 0x7f0902ca;
  
  public static final int proportion_16_9 = 0x7f0902cb;
  
  public static final int proportion_1_1 = 0x7f0902cc;
  
  public static final int proportion_2_3 = 0x7f0902cd;
  
  public static final int proportion_3_4 = 0x7f0902ce;
  
  /**
   * pullDownFromTop (0x2cf), pullFromEnd (0x2d0), pullFromStart (0x2d1) and pullUpFromBottom
   * (0x2d2) follow the capitals after "pull": 'D' < 'F' < 'U'. The two "pullFrom" names then split
   * on 'E' < 'S'.
   */
  public static final int pullDownFromTop = 0x7f0902cf;
  
  public static final int pullFromEnd = 0x7f0902d0;
  
  public static final int pullFromStart = 0x7f0902d1;
  
  public static final int pullUpFromBottom = 0x7f0902d2;
  
  public static final int qq_login = 0x7f0902d3;
  
  public static final int qry_box_mem = 0x7f0902d4;
  
  public static final int qry_user_box = 0x7f0902d5;
  
  public static final int query3rd_phone = 0x7f0902d6;
  
  public static final int query3rd_uid = 0x7f0902d7;
  
  public static final int query_caililng_and_vip = 0x7f0902d8;
  
  public static final int query_cailing_url = 0x7f0902d9;
  
  public static final int query_cucc_and_area = 0x7f0902da;
  
  public static final int query_cucc_info = 0x7f0902db;
  
  public static final int query_default_ring = 0x7f0902dc;
  
  public static final int query_ring_box = 0x7f0902dd;
  
  public static final int query_ring_by_id = 0x7f0902de;
  
  public static final int query_subed_product = 0x7f0902df;
  
  public static final int query_tone_set = 0x7f0902e0;
  
  public static final int query_user_tone = 0x7f0902e1;
  
  public static final int query_vip_state = 0x7f0902e2;
  
  /**
   * radio (0x2e3) comes before random_key (0x2e4) because 'd' (0x64) < 'n' (0x6E) in the third
   * position. random_key_auth_layout (0x2e5) extends random_key and so sorts right after it.
   */
  public static final int radio = 0x7f0902e3;
  
  public static final int random_key = 0x7f0902e4;
  
  public static final int random_key_auth_layout = 0x7f0902e5;
  
  public static final int range_seek_bar = 0x7f0902e6;
  
  public static final int realtabcontent = 0x7f0902e7;
  
  public static final int rec_controls = 0x7f0902e8;
  
  public static final int recommend_adv = 0x7f0902e9;
  
  public static final int recommend_adv_panel = 0x7f0902ea;
  
  public static final int recommend_hint_panel = 0x7f0902eb;
  
  public static final int reget_sms_code = 0x7f0902ec;
  
  public static final int releate_time = 0x7f0902ed;
  
  public static final int right = 0x7f0902ee;
  
  public static final int right_icon = 0x7f0902ef;
  
  public static final int right_list = 0x7f0902f0;
  
  public static final int right_side = 0x7f0902f1;
  
  public static final int rihanchaoliu = 0x7f0902f2;
  
  public static final int ring_detail_list = 0x7f0902f3;
  
  public static final int ring_duration = 0x7f0902f4;
  
  /**
   * ring_item_button0 through ring_item_button4 take 0x2f5 through 0x2f9 in digit order.
   * ring_item_normal (0x2fa) follows because the digits sort below 'n'.
   */
  public static final int ring_item_button0 = 0x7f0902f5;
  
  public static final int ring_item_button1 = 0x7f0902f6;
  
  public static final int ring_item_button2 = 0x7f0902f7;
  
  public static final int ring_item_button3 = 0x7f0902f8;
  
  public static final int ring_item_button4 = 0x7f0902f9;
  
  public static final int ring_item_normal = 0x7f0902fa;
  
  public static final int ring_item_secondlayer = 0x7f0902fb;
  
  public static final int ring_item_set = 0x7f0902fc;
  
  public static final int ring_list_panel = 0x7f0902fd;
  
  public static final int ring_name = 0x7f0902fe;
  
  public static final int ringitem_download_progress = 0x7f0902ff;
  
  public static final int ringitem_failed = 0x7f090300;
  
  public static final int ringitem_firstlayer = 0x7f090301;
  
  public static final int ringitem_pause = 0x7f090302;
  
  public static final int ringitem_play = 0x7f090303;
  
  public static final int ringitem_secondlayer = 0x7f090304;
  
  public static final int ringitem_serial_number = 0x7f090305;
  
  public static final int ringitem_sn_paly_pause = 0x7f090306;
  
  public static final int ringlist_frag = 0x7f090307;
  
  public static final int ringlist_layout = 0x7f090308;
  
  public static final int ringtype = 0x7f090309;
  
  public static final int ringtype_desc = 0x7f09030a;
  
  public static final int ringtype_icon = 0x7f09030b;
  
  public static final int ringtype_layout = 0x7f09030c;
  
  public static final int ringupload_top_banner = 0x7f09030d;
  
  /**
   * root (0x30e) sorts before rotate (0x30f) because "roo" < "rot". sale (0x310) follows because
   * 'a' sorts below 'o' while 's' sorts above 'r'.
   */
  public static final int root = 0x7f09030e;
  
  public static final int rotate = 0x7f09030f;
  
  public static final int sale = 0x7f090310;
  
  public static final int save_image_matrix = 0x7f090311;
  
  public static final int save_non_transition_alpha = 0x7f090312;
  
  public static final int save_scale_type = 0x7f090313;
  
  public static final int saved_message_layout = 0x7f090314;
  
  /**
   * sceneGroup (0x315), screen (0x316), scroll (0x317), scrollIndicatorDown (0x318) and
   * scrollIndicatorUp (0x319) are consecutive. The two indicator names split on 'D' < 'U'.
   */
  public static final int sceneGroup = 0x7f090315;
  
  public static final int screen = 0x7f090316;
  
  public static final int scroll = 0x7f090317;
  
  public static final int scrollIndicatorDown = 0x7f090318;
  
  public static final int scrollIndicatorUp = 0x7f090319;
  
  /**
   * scrollView (0x31a), scrollable (0x31b) and scrollview (0x31c) are three separate identifiers.
   * Capital 'V' (0x56) sorts below 'a' (0x61), which sorts below 'v' (0x76), so only exact
   * spelling and case select the right one.
   */
  public static final int scrollView = 0x7f09031a;
  
  public static final int scrollable = 0x7f09031b;
  
  public static final int scrollview = 0x7f09031c;
  
  public static final int search_app_bar = 0x7f09031d;
  
  public static final int search_app_bar_layout = 0x7f09031e;
  
  public static final int search_badge = 0x7f09031f;
  
  public static final int search_bar = 0x7f090320;
  
  public static final int search_button = 0x7f090321;
  
  public static final int search_close_btn = 0x7f090322;
  
  public static final int search_container = 0x7f090323;
  
  public static final int search_edit_frame = 0x7f090324;
  
  public static final int search_entrance = 0x7f090325;
  
  public static final int search_go_btn = 0x7f090326;
  
  public static final int search_hint_panel = 0x7f090327;
  
  public static final int search_icon = 0x7f090328;
  
  public static final int search_input = 0x7f090329;
  
  public static final int search_layout = 0x7f09032a;
  
  public static final int search_list_panel = 0x7f09032b;
  
  public static final int search_mag_icon = 0x7f09032c;
  
  public static final int search_panel = 0x7f09032d;
  
  public static final int search_panel_divider = 0x7f09032e;
  
  public static final int search_plate = 0x7f09032f;
  
  public static final int search_result_error_layout = 0x7f090330;
  
  public static final int search_result_recycler_view = 0x7f090331;
  
  public static final int search_scene_layout = 0x7f090332;
  
  public static final int search_src_text = 0x7f090333;
  
  public static final int search_text = 0x7f090334;
  
  public static final int search_voice_btn = 0x7f090335;
  
  /**
   * section (0x336), select_dialog_listview (0x337) and selected (0x338) show the underscore
   * (0x5F) sorting below 'e' (0x65) after the shared "select".
   */
  public static final int section = 0x7f090336;
  
  public static final int select_dialog_listview = 0x7f090337;
  
  public static final int selected = 0x7f090338;
  
  public static final int set_cailing_close = 0x7f090339;
  
  public static final int set_cailing_name = 0x7f09033a;
  
  public static final int set_cailing_name_contain = 0x7f09033b;
  
  public static final int set_cailing_sure = 0x7f09033c;
  
  public static final int set_cailing_temp = 0x7f09033d;
  
  public static final int set_cailing_tip = 0x7f09033e;
  
  public static final int set_cailing_tips = 0x7f09033f;
  
  public static final int set_cailing_tips_vip = 0x7f090340;
  
  public static final int set_contact_ring_cancel = 0x7f090341;
  
  public static final int set_contact_ring_save = 0x7f090342;
  
  /**
   * set_ring__ok (0x343) has a doubled underscore, so it sorts before set_ring_action_list
   * (0x344). The second underscore (0x5F) is lower than 'a' (0x61). The name is used exactly as
   * spelled.
   */
  public static final int set_ring__ok = 0x7f090343;
  
  public static final int set_ring_action_list = 0x7f090344;
  
  public static final int set_ring_cancel = 0x7f090345;
  
  public static final int set_wallpaper_popup_layout = 0x7f090346;
  
  public static final int share = 0x7f090347;
  
  public static final int share_app_layout = 0x7f090348;
  
  public static final int share_back = 0x7f090349;
  
  public static final int share_banner = 0x7f09034a;
  
  public static final int share_btn = 0x7f09034b;
  
  public static final int share_cancel = 0x7f09034c;
  
  public static final int share_grid_view = 0x7f09034d;
  
  public static final int share_item_text = 0x7f09034e;
  
  public static final int share_logos = 0x7f09034f;
  
  public static final int share_menu_dest = 0x7f090350;
  
  public static final int share_menu_list = 0x7f090351;
  
  public static final int share_message = 0x7f090352;
  
  public static final int share_send = 0x7f090353;
  
  public static final int share_tips = 0x7f090354;
  
  public static final int share_waiting = 0x7f090355;
  
  /**
   * shortcut (0x356) precedes showCustom (0x357) because "shor" < "show". showCustom, showHome and
   * showTitle (0x359) then order on their capitals 'C' < 'H' < 'T'.
   */
  public static final int shortcut = 0x7f090356;
  
  public static final int showCustom = 0x7f090357;
  
  public static final int showHome = 0x7f090358;
  
  public static final int showTitle = 0x7f090359;
  
  public static final int similar_image_list_loading_progress = 0x7f09035a;
  
  public static final int similar_image_listview = 0x7f09035b;
  
  public static final int similar_pic_imageview = 0x7f09035c;
  
  public static final int similar_pic_title = 0x7f09035d;
  
  public static final int sina_weibo_login = 0x7f09035e;
  
  public static final int skin = 0x7f09035f;
  
  public static final int skin_gridview = 0x7f090360;
  
  public static final int slash = 0x7f090361;
  
  public static final int slideBar = 0x7f090362;
  
  public static final int smallLabel = 0x7f090363;
  
  public static final int sms_get_token = 0x7f090364;
  
  public static final int sms_random_key = 0x7f090365;
  
  public static final int sn = 0x7f090366;
  
  public static final int sn_layout = 0x7f090367;
  
  public static final int snackbar_action = 0x7f090368;
  
  public static final int snackbar_text = 0x7f090369;
  
  public static final int snap = 0x7f09036a;
  
  public static final int snapMargins = 0x7f09036b;
  
  public static final int social_logos = 0x7f09036c;
  
  public static final int socialize_image_view = 0x7f09036d;
  
  public static final int socialize_text_view = 0x7f09036e;
  
  public static final int software_intro = 0x7f09036f;
  
  public static final int software_name = 0x7f090370;
  
  public static final int software_pic = 0x7f090371;
  
  public static final int sort_panel = 0x7f090372;
  
  public static final int sort_prompt = 0x7f090373;
  
  public static final int spacer = 0x7f090374;
  
  public static final int splash_bottomIcon = 0x7f090375;
  
  public static final int splash_copyright = 0x7f090376;
  
  public static final int splash_picture = 0x7f090377;
  
  public static final int splash_title_slogan = 0x7f090378;
  
  public static final int split_action_bar = 0x7f090379;
  
  /**
   * src_atop (0x37a), src_in (0x37b) and src_over (0x37c) order on their first suffix letter, 'a'
   * < 'i' < 'o'. start (0x37d) follows because "sr" < "st".
   */
  public static final int src_atop = 0x7f09037a;
  
  public static final int src_in = 0x7f09037b;
  
  public static final int src_over = 0x7f09037c;
  
  /**
   * start (0x37d) and startSettingButton (0x37e) are consecutive, the bare prefix first.
   * status_bar_latest_event_content (0x37f) follows because "star" < "stat".
   */
  public static final int start = 0x7f09037d;
  
  public static final int startSettingButton = 0x7f09037e;
  
  public static final int status_bar_latest_event_content = 0x7f09037f;
  
  public static final int stretch = 0x7f090380;
  
  public static final int submenuarrow = 0x7f090381;
  
  public static final int submit_area = 0x7f090382;
  
  public static final int success_hint = 0x7f090383;
  
  public static final int success_icon = 0x7f090384;
  
  public static final int sureButton = 0x7f090385;
  
  public static final int swipe = 0x7f090386;
  
  /**
   * switch_control (0x387) and switch_control1 (0x388), then switch_item_name (0x389) and
   * switch_item_name1 (0x38a). Each unsuffixed name sits directly below its "1" variant.
   */
  public static final int switch_control = 0x7f090387;
  
  public static final int switch_control1 = 0x7f090388;
  
  public static final int switch_item_name = 0x7f090389;
  
  public static final int switch_item_name1 = 0x7f09038a;
  
  /**
   * tabMode (0x38b) sorts before tab_button_imageview (0x38c) because capital 'M' (0x4D) is below
   * the underscore (0x5F).
   */
  public static final int tabMode = 0x7f09038b;
  
  public static final int tab_button_imageview = 0x7f09038c;
  
  public static final int tab_button_textview = 0x7f09038d;
  
  /**
   * tag_transition_group (0x38e) precedes tag_unhandled_key_event_manager (0x38f) because 't' <
   * 'u' after "tag_". The two tag_unhandled_ names then split on "event" versus "listeners".
   */
  public static final int tag_transition_group = 0x7f09038e;
  
  public static final int tag_unhandled_key_event_manager = 0x7f09038f;
  
  public static final int tag_unhandled_key_listeners = 0x7f090390;
  
  public static final int taoBaoView = 0x7f090391;
  
  public static final int taoBaoViewWeb = 0x7f090392;
  
  public static final int taobao_ad = 0x7f090393;
  
  public static final int taobao_common_app1 = 0x7f090394;
  
  public static final int taobao_common_app2 = 0x7f090395;
  
  public static final int taobao_common_appIcon = 0x7f090396;
  
  public static final int taobao_common_description = 0x7f090397;
  
  public static final int taobao_common_notification = 0x7f090398;
  
  public static final int taobao_common_notification_controller = 0x7f090399;
  
  public static final int taobao_common_progress_bar = 0x7f09039a;
  
  public static final int taobao_common_progress_text = 0x7f09039b;
  
  public static final int taobao_common_rich_notification_cancel = 0x7f09039c;
  
  public static final int taobao_common_rich_notification_continue = 0x7f09039d;
  
  public static final int taobao_common_title = 0x7f09039e;
  
  public static final int taobao_xp_ScrollView = 0x7f09039f;
  
  public static final int taobao_xp_actionBar = 0x7f0903a0;
  
  public static final int taobao_xp_ad_action_btn = 0x7f0903a1;
  
  public static final int taobao_xp_appIcon0 = 0x7f0903a2;
  
  public static final int taobao_xp_appicon0 = 0x7f0903a3;
  
  public static final int taobao_xp_appicon1 = 0x7f0903a4;
  
  public static final int taobao_xp_appicon2 = 0x7f0903a5;
  
  public static final int taobao_xp_appicon3 = 0x7f0903a6;
  
  public static final int taobao_xp_appname = 0x7f0903a7;
  
  public static final int taobao_xp_apptext0 = 0x7f0903a8;
  
  public static final int taobao_xp_apptext1 = 0x7f0903a9;
  
  public static final int taobao_xp_apptext2 = 0x7f0903aa;
  
  public static final int taobao_xp_apptext3 = 0x7f0903ab;
  
  public static final int taobao_xp_banner = 0x7f0903ac;
  
  public static final int taobao_xp_banner_more_txt = 0x7f0903ad;
  
  public static final int taobao_xp_cancel = 0x7f0903ae;
  
  public static final int taobao_xp_cm_title_bar_text = 0x7f0903af;
  
  public static final int taobao_xp_content = 0x7f0903b0;
  
  public static final int taobao_xp_des = 0x7f0903b1;
  
  public static final int taobao_xp_des0 = 0x7f0903b2;
  
  public static final int taobao_xp_detail0 = 0x7f0903b3;
  
  public static final int taobao_xp_dev = 0x7f0903b4;
  
  public static final int taobao_xp_dlCon = 0x7f0903b5;
  
  public static final int taobao_xp_download = 0x7f0903b6;
  
  public static final int taobao_xp_gallery_parent = 0x7f0903b7;
  
  public static final int taobao_xp_gallery_progress = 0x7f0903b8;
  
  public static final int taobao_xp_horizontalstip = 0x7f0903b9;
  
  public static final int taobao_xp_icon = 0x7f0903ba;
  
  public static final int taobao_xp_icon_area = 0x7f0903bb;
  
  public static final int taobao_xp_image = 0x7f0903bc;
  
  public static final int taobao_xp_more = 0x7f0903bd;
  
  public static final int taobao_xp_name = 0x7f0903be;
  
  public static final int taobao_xp_new_tip = 0x7f0903bf;
  
  public static final int taobao_xp_ok = 0x7f0903c0;
  
  public static final int taobao_xp_panelHeight = 0x7f0903c1;
  
  public static final int taobao_xp_pb = 0x7f0903c2;
  
  public static final int taobao_xp_photo = 0x7f0903c3;
  
  public static final int taobao_xp_price = 0x7f0903c4;
  
  public static final int taobao_xp_progressbar = 0x7f0903c5;
  
  public static final int taobao_xp_promoterPrice = 0x7f0903c6;
  
  public static final int taobao_xp_rootId = 0x7f0903c7;
  
  public static final int taobao_xp_root_price = 0x7f0903c8;
  
  public static final int taobao_xp_sell = 0x7f0903c9;
  
  public static final int taobao_xp_size = 0x7f0903ca;
  
  public static final int taobao_xp_suppose = 0x7f0903cb;
  
  public static final int taobao_xp_suppose_iconparent = 0x7f0903cc;
  
  public static final int taobao_xp_swipeview = 0x7f0903cd;
  
  public static final int taobao_xp_tip_new = 0x7f0903ce;
  
  public static final int taobao_xp_title = 0x7f0903cf;
  
  public static final int taobao_xp_webview = 0x7f0903d0;
  
  /**
   * temp (0x3d1), temp_1 (0x3d2), temp_2 (0x3d3) and temp_content (0x3d4) follow one another.
   * After "temp_", the digits '1' and '2' sort below 'c'.
   */
  public static final int temp = 0x7f0903d1;
  
  public static final int temp_1 = 0x7f0903d2;
  
  public static final int temp_2 = 0x7f0903d3;
  
  public static final int temp_content = 0x7f0903d4;
  
  public static final int test_left = 0x7f0903d5;
  
  public static final int test_right = 0x7f0903d6;
  
  public static final int test_step = 0x7f0903d7;
  
  /**
   * text (0x3d8) is followed by text1 to text5 (0x3d9 to 0x3dd), then textSpacerNoButtons (0x3de).
   * Digits (0x31 to 0x35) sort below capital 'S' (0x53).
   */
  public static final int text = 0x7f0903d8;
  
  public static final int text1 = 0x7f0903d9;
  
  public static final int text2 = 0x7f0903da;
  
  public static final int text3 = 0x7f0903db;
  
  public static final int text4 = 0x7f0903dc;
  
  public static final int text5 = 0x7f0903dd;
  
  public static final int textSpacerNoButtons = 0x7f0903de;
  
  public static final int textSpacerNoTitle = 0x7f0903df;
  
  /**
   * textStart (0x3e0) follows textSpacerNoTitle (0x3df) because "textSp" < "textSt".
   * textWebActivityTitle (0x3e1) comes next because 'W' sorts above 'S'.
   */
  public static final int textStart = 0x7f0903e0;
  
  public static final int textWebActivityTitle = 0x7f0903e1;
  
  /**
   * text_content (0x3e2) comes after every "text" plus capital-letter name and before
   * textinput_counter (0x3ea). The underscore (0x5F) sorts above 'W' (0x57) but below 'i' (0x69).
   */
  public static final int text_content = 0x7f0903e2;
  
  public static final int text_input_password_toggle = 0x7f0903e3;
  
  public static final int text_open_system_setting = 0x7f0903e4;
  
  public static final int text_set_as_button = 0x7f0903e5;
  
  public static final int text_set_lockscreen = 0x7f0903e6;
  
  public static final int text_set_scroll_screen = 0x7f0903e7;
  
  public static final int text_set_single_screen_wallpaper = 0x7f0903e8;
  
  public static final int text_similar_pics = 0x7f0903e9;
  
  /**
   * textinput_counter (0x3ea), textinput_error (0x3eb) and textinput_helper_text (0x3ec) order on
   * 'c' < 'e' < 'h'. textview_date (0x3ed) follows because "texti" < "textv".
   */
  public static final int textinput_counter = 0x7f0903ea;
  
  public static final int textinput_error = 0x7f0903eb;
  
  public static final int textinput_helper_text = 0x7f0903ec;
  
  public static final int textview_date = 0x7f0903ed;
  
  public static final int textview_favorate_button = 0x7f0903ee;
  
  public static final int textview_oneclickset_button = 0x7f0903ef;
  
  public static final int textview_preview_button = 0x7f0903f0;
  
  public static final int textview_time = 0x7f0903f1;
  
  public static final int time = 0x7f0903f2;
  
  public static final int tip = 0x7f0903f3;
  
  public static final int tips = 0x7f0903f4;
  
  /**
   * title (0x3f5), titleDividerNoCustom (0x3f6) and title_bar (0x3f7) again show the bare name,
   * then a capital, then the underscore.
   */
  public static final int title = 0x7f0903f5;
  
  public static final int titleDividerNoCustom = 0x7f0903f6;
  
  public static final int title_bar = 0x7f0903f7;
  
  public static final int title_indicator = 0x7f0903f8;
  
  public static final int title_layout = 0x7f0903f9;
  
  public static final int title_template = 0x7f0903fa;
  
  /**
   * top (0x3fb), topPanel (0x3fc), topWindow (0x3fd) and top_banner (0x3fe) come first. topbanner
   * only appears at 0x403, after the top_ block, so top_banner and topbanner are separate
   * identifiers.
   */
  public static final int top = 0x7f0903fb;
  
  public static final int topPanel = 0x7f0903fc;
  
  public static final int topWindow = 0x7f0903fd;
  
  public static final int top_banner = 0x7f0903fe;
  
  public static final int top_divider = 0x7f0903ff;
  
  public static final int top_layout = 0x7f090400;
  
  public static final int top_panel = 0x7f090401;
  
  public static final int top_title_layout = 0x7f090402;
  
  /**
   * topbanner (0x403) follows top_title_layout (0x402) because lower-case 'b' (0x62) sorts above
   * the underscore. That places it five values after the similar-looking top_banner.
   */
  public static final int topbanner = 0x7f090403;
  
  public static final int touch_outside = 0x7f090404;
  
  public static final int transition_current_scene = 0x7f090405;
  
  public static final int transition_layout_save = 0x7f090406;
  
  public static final int transition_position = 0x7f090407;
  
  public static final int transition_scene_layoutid_cache = 0x7f090408;
  
  public static final int transition_transform = 0x7f090409;
  
  public static final int trend_icon = 0x7f09040a;
  
  public static final int triangle = 0x7f09040b;
  
  public static final int tt_ad_container = 0x7f09040c;
  
  public static final int tt_ad_content_layout = 0x7f09040d;
  
  public static final int tt_ad_logo = 0x7f09040e;
  
  public static final int tt_app_detail_back_tv = 0x7f09040f;
  
  public static final int tt_app_developer_tv = 0x7f090410;
  
  public static final int tt_app_name_tv = 0x7f090411;
  
  public static final int tt_app_privacy_back_tv = 0x7f090412;
  
  public static final int tt_app_privacy_title = 0x7f090413;
  
  public static final int tt_app_privacy_tv = 0x7f090414;
  
  public static final int tt_app_privacy_url_tv = 0x7f090415;
  
  public static final int tt_app_version_tv = 0x7f090416;
  
  public static final int tt_appdownloader_action = 0x7f090417;
  
  public static final int tt_appdownloader_desc = 0x7f090418;
  
  public static final int tt_appdownloader_download_progress = 0x7f090419;
  
  public static final int tt_appdownloader_download_progress_new = 0x7f09041a;
  
  public static final int tt_appdownloader_download_size = 0x7f09041b;
  
  public static final int tt_appdownloader_download_status = 0x7f09041c;
  
  public static final int tt_appdownloader_download_success = 0x7f09041d;
  
  public static final int tt_appdownloader_download_success_size = 0x7f09041e;
  
  public static final int tt_appdownloader_download_success_status = 0x7f09041f;
  
  public static final int tt_appdownloader_download_text = 0x7f090420;
  
  public static final int tt_appdownloader_icon = 0x7f090421;
  
  public static final int tt_appdownloader_root = 0x7f090422;
  
  public static final int tt_backup_draw_bg = 0x7f090423;
  
  public static final int tt_backup_logoLayout = 0x7f090424;
  
  public static final int tt_battery_time_layout = 0x7f090425;
  
  public static final int tt_browser_download_btn = 0x7f090426;
  
  public static final int tt_browser_download_btn_stub = 0x7f090427;
  
  public static final int tt_browser_progress = 0x7f090428;
  
  public static final int tt_browser_titlebar_dark_view_stub = 0x7f090429;
  
  public static final int tt_browser_titlebar_view_stub = 0x7f09042a;
  
  public static final int tt_browser_webview = 0x7f09042b;
  
  public static final int tt_browser_webview_loading = 0x7f09042c;
  
  public static final int tt_bu_close = 0x7f09042d;
  
  public static final int tt_bu_desc = 0x7f09042e;
  
  public static final int tt_bu_dislike = 0x7f09042f;
  
  public static final int tt_bu_download = 0x7f090430;
  
  public static final int tt_bu_icon = 0x7f090431;
  
  public static final int tt_bu_img = 0x7f090432;
  
  public static final int tt_bu_img_1 = 0x7f090433;
  
  public static final int tt_bu_img_2 = 0x7f090434;
  
  public static final int tt_bu_img_3 = 0x7f090435;
  
  public static final int tt_bu_img_container = 0x7f090436;
  
  public static final int tt_bu_img_content = 0x7f090437;
  
  public static final int tt_bu_name = 0x7f090438;
  
  public static final int tt_bu_score = 0x7f090439;
  
  public static final int tt_bu_score_bar = 0x7f09043a;
  
  public static final int tt_bu_title = 0x7f09043b;
  
  public static final int tt_bu_total_title = 0x7f09043c;
  
  public static final int tt_bu_video_container = 0x7f09043d;
  
  public static final int tt_bu_video_container_inner = 0x7f09043e;
  
  public static final int tt_bu_video_icon = 0x7f09043f;
  
  public static final int tt_bu_video_name1 = 0x7f090440;
  
  public static final int tt_bu_video_name2 = 0x7f090441;
  
  public static final int tt_bu_video_score = 0x7f090442;
  
  public static final int tt_bu_video_score_bar = 0x7f090443;
  
  public static final int tt_button_ok = 0x7f090444;
  
  public static final int tt_click_lower_non_content_layout = 0x7f090445;
  
  public static final int tt_click_upper_non_content_layout = 0x7f090446;
  
  public static final int tt_column_line = 0x7f090447;
  
  public static final int tt_comment_backup = 0x7f090448;
  
  public static final int tt_comment_close = 0x7f090449;
  
  public static final int tt_comment_commit = 0x7f09044a;
  
  public static final int tt_comment_content = 0x7f09044b;
  
  public static final int tt_comment_number = 0x7f09044c;
  
  public static final int tt_comment_vertical = 0x7f09044d;
  
  public static final int tt_dialog_content = 0x7f09044e;
  
  public static final int tt_dislike_comment_layout = 0x7f09044f;
  
  public static final int tt_dislike_layout = 0x7f090450;
  
  public static final int tt_dislike_line1 = 0x7f090451;
  
  public static final int tt_download_app_btn = 0x7f090452;
  
  public static final int tt_download_app_detail = 0x7f090453;
  
  public static final int tt_download_app_developer = 0x7f090454;
  
  public static final int tt_download_app_privacy = 0x7f090455;
  
  public static final int tt_download_app_version = 0x7f090456;
  
  public static final int tt_download_btn = 0x7f090457;
  
  public static final int tt_download_cancel = 0x7f090458;
  
  public static final int tt_download_icon = 0x7f090459;
  
  public static final int tt_download_layout = 0x7f09045a;
  
  public static final int tt_download_title = 0x7f09045b;
  
  public static final int tt_edit_suggestion = 0x7f09045c;
  
  public static final int tt_filer_words_lv = 0x7f09045d;
  
  public static final int tt_full_ad_app_name = 0x7f09045e;
  
  public static final int tt_full_ad_appname = 0x7f09045f;
  
  public static final int tt_full_ad_desc = 0x7f090460;
  
  public static final int tt_full_ad_download = 0x7f090461;
  
  public static final int tt_full_ad_icon = 0x7f090462;
  
  public static final int tt_full_comment = 0x7f090463;
  
  public static final int tt_full_desc = 0x7f090464;
  
  public static final int tt_full_image_full_bar = 0x7f090465;
  
  public static final int tt_full_image_layout = 0x7f090466;
  
  public static final int tt_full_image_reward_bar = 0x7f090467;
  
  public static final int tt_full_img = 0x7f090468;
  
  public static final int tt_full_rb_score = 0x7f090469;
  
  public static final int tt_full_root = 0x7f09046a;
  
  public static final int tt_full_splash_bar_layout = 0x7f09046b;
  
  public static final int tt_image = 0x7f09046c;
  
  public static final int tt_image_full_bar = 0x7f09046d;
  
  public static final int tt_image_group_layout = 0x7f09046e;
  
  public static final int tt_insert_ad_img = 0x7f09046f;
  
  public static final int tt_insert_ad_logo = 0x7f090470;
  
  public static final int tt_insert_ad_text = 0x7f090471;
  
  public static final int tt_insert_dislike_icon_img = 0x7f090472;
  
  public static final int tt_insert_express_ad_fl = 0x7f090473;
  
  public static final int tt_install_btn_no = 0x7f090474;
  
  public static final int tt_install_btn_yes = 0x7f090475;
  
  public static final int tt_install_content = 0x7f090476;
  
  public static final int tt_install_title = 0x7f090477;
  
  public static final int tt_item_desc_tv = 0x7f090478;
  
  public static final int tt_item_select_img = 0x7f090479;
  
  public static final int tt_item_title_tv = 0x7f09047a;
  
  public static final int tt_item_tv = 0x7f09047b;
  
  public static final int tt_item_tv_son = 0x7f09047c;
  
  public static final int tt_lite_web_back = 0x7f09047d;
  
  public static final int tt_lite_web_title = 0x7f09047e;
  
  public static final int tt_lite_web_view = 0x7f09047f;
  
  public static final int tt_message = 0x7f090480;
  
  public static final int tt_middle_page_layout = 0x7f090481;
  
  public static final int tt_native_video_container = 0x7f090482;
  
  public static final int tt_native_video_frame = 0x7f090483;
  
  public static final int tt_native_video_img_cover = 0x7f090484;
  
  public static final int tt_native_video_img_cover_viewStub = 0x7f090485;
  
  public static final int tt_native_video_img_id = 0x7f090486;
  
  public static final int tt_native_video_layout = 0x7f090487;
  
  public static final int tt_native_video_play = 0x7f090488;
  
  public static final int tt_native_video_titlebar = 0x7f090489;
  
  public static final int tt_negtive = 0x7f09048a;
  
  public static final int tt_open_app_detail_layout = 0x7f09048b;
  
  public static final int tt_personalization_layout = 0x7f09048c;
  
  public static final int tt_personalization_name = 0x7f09048d;
  
  public static final int tt_playable_ad_close = 0x7f09048e;
  
  public static final int tt_playable_ad_close_layout = 0x7f09048f;
  
  public static final int tt_playable_ad_dislike = 0x7f090490;
  
  public static final int tt_playable_ad_mute = 0x7f090491;
  
  public static final int tt_playable_loading = 0x7f090492;
  
  public static final int tt_playable_pb_view = 0x7f090493;
  
  public static final int tt_playable_play = 0x7f090494;
  
  public static final int tt_playable_progress_tip = 0x7f090495;
  
  public static final int tt_positive = 0x7f090496;
  
  public static final int tt_privacy_layout = 0x7f090497;
  
  public static final int tt_privacy_list = 0x7f090498;
  
  public static final int tt_privacy_webview = 0x7f090499;
  
  public static final int tt_ratio_image_view = 0x7f09049a;
  
  public static final int tt_rb_score = 0x7f09049b;
  
  public static final int tt_rb_score_backup = 0x7f09049c;
  
  public static final int tt_reward_ad_appname = 0x7f09049d;
  
  public static final int tt_reward_ad_appname_backup = 0x7f09049e;
  
  public static final int tt_reward_ad_download = 0x7f09049f;
  
  public static final int tt_reward_ad_download_backup = 0x7f0904a0;
  
  public static final int tt_reward_ad_download_layout = 0x7f0904a1;
  
  public static final int tt_reward_ad_icon = 0x7f0904a2;
  
  public static final int tt_reward_ad_icon_backup = 0x7f0904a3;
  
  public static final int tt_reward_browser_webview = 0x7f0904a4;
  
  public static final int tt_reward_browser_webview_playable = 0x7f0904a5;
  
  public static final int tt_reward_full_endcard_backup = 0x7f0904a6;
  
  public static final int tt_reward_playable_loading = 0x7f0904a7;
  
  public static final int tt_reward_root = 0x7f0904a8;
  
  public static final int tt_rl_download = 0x7f0904a9;
  
  public static final int tt_root_view = 0x7f0904aa;
  
  public static final int tt_scroll_view = 0x7f0904ab;
  
  public static final int tt_splash_ad_gif = 0x7f0904ac;
  
  public static final int tt_splash_backup_desc = 0x7f0904ad;
  
  public static final int tt_splash_backup_img = 0x7f0904ae;
  
  public static final int tt_splash_backup_text = 0x7f0904af;
  
  public static final int tt_splash_backup_video_container = 0x7f0904b0;
  
  public static final int tt_splash_bar_text = 0x7f0904b1;
  
  public static final int tt_splash_close_btn = 0x7f0904b2;
  
  public static final int tt_splash_express_container = 0x7f0904b3;
  
  public static final int tt_splash_icon_close = 0x7f0904b4;
  
  public static final int tt_splash_icon_image = 0x7f0904b5;
  
  public static final int tt_splash_icon_video_container = 0x7f0904b6;
  
  public static final int tt_splash_skip_btn = 0x7f0904b7;
  
  public static final int tt_splash_video_ad_mute = 0x7f0904b8;
  
  public static final int tt_splash_video_container = 0x7f0904b9;
  
  public static final int tt_title = 0x7f0904ba;
  
  public static final int tt_titlebar_app_detail = 0x7f0904bb;
  
  public static final int tt_titlebar_app_name = 0x7f0904bc;
  
  public static final int tt_titlebar_app_privacy = 0x7f0904bd;
  
  public static final int tt_titlebar_back = 0x7f0904be;
  
  public static final int tt_titlebar_close = 0x7f0904bf;
  
  public static final int tt_titlebar_detail_layout = 0x7f0904c0;
  
  public static final int tt_titlebar_developer = 0x7f0904c1;
  
  public static final int tt_titlebar_dislike = 0x7f0904c2;
  
  public static final int tt_titlebar_title = 0x7f0904c3;
  
  public static final int tt_top_dislike = 0x7f0904c4;
  
  public static final int tt_top_layout_proxy = 0x7f0904c5;
  
  public static final int tt_top_mute = 0x7f0904c6;
  
  public static final int tt_top_skip = 0x7f0904c7;
  
  public static final int tt_video_ad_bottom_layout = 0x7f0904c8;
  
  public static final int tt_video_ad_button = 0x7f0904c9;
  
  public static final int tt_video_ad_button_draw = 0x7f0904ca;
  
  public static final int tt_video_ad_close_layout = 0x7f0904cb;
  
  public static final int tt_video_ad_cover = 0x7f0904cc;
  
  public static final int tt_video_ad_cover_center_layout = 0x7f0904cd;
  
  public static final int tt_video_ad_cover_center_layout_draw = 0x7f0904ce;
  
  public static final int tt_video_ad_covers = 0x7f0904cf;
  
  public static final int tt_video_ad_finish_cover_image = 0x7f0904d0;
  
  public static final int tt_video_ad_full_screen = 0x7f0904d1;
  
  public static final int tt_video_ad_logo_image = 0x7f0904d2;
  
  public static final int tt_video_ad_name = 0x7f0904d3;
  
  public static final int tt_video_ad_replay = 0x7f0904d4;
  
  public static final int tt_video_app_detail = 0x7f0904d5;
  
  public static final int tt_video_app_detail_layout = 0x7f0904d6;
  
  public static final int tt_video_app_name = 0x7f0904d7;
  
  public static final int tt_video_app_privacy = 0x7f0904d8;
  
  public static final int tt_video_back = 0x7f0904d9;
  
  public static final int tt_video_btn_ad_image_tv = 0x7f0904da;
  
  public static final int tt_video_close = 0x7f0904db;
  
  public static final int tt_video_current_time = 0x7f0904dc;
  
  public static final int tt_video_developer = 0x7f0904dd;
  
  public static final int tt_video_draw_layout_viewStub = 0x7f0904de;
  
  public static final int tt_video_fullscreen_back = 0x7f0904df;
  
  public static final int tt_video_loading_cover_image = 0x7f0904e0;
  
  public static final int tt_video_loading_progress = 0x7f0904e1;
  
  public static final int tt_video_loading_retry = 0x7f0904e2;
  
  public static final int tt_video_loading_retry_layout = 0x7f0904e3;
  
  public static final int tt_video_play = 0x7f0904e4;
  
  public static final int tt_video_progress = 0x7f0904e5;
  
  public static final int tt_video_retry = 0x7f0904e6;
  
  public static final int tt_video_retry_des = 0x7f0904e7;
  
  public static final int tt_video_reward_bar = 0x7f0904e8;
  
  public static final int tt_video_reward_container = 0x7f0904e9;
  
  public static final int tt_video_seekbar = 0x7f0904ea;
  
  public static final int tt_video_time_left_time = 0x7f0904eb;
  
  public static final int tt_video_time_play = 0x7f0904ec;
  
  public static final int tt_video_title = 0x7f0904ed;
  
  public static final int tt_video_top_layout = 0x7f0904ee;
  
  public static final int tt_video_top_title = 0x7f0904ef;
  
  public static final int tt_video_traffic_continue_play_btn = 0x7f0904f0;
  
  public static final int tt_video_traffic_continue_play_tv = 0x7f0904f1;
  
  public static final int tt_video_traffic_tip_layout = 0x7f0904f2;
  
  public static final int tt_video_traffic_tip_layout_viewStub = 0x7f0904f3;
  
  public static final int tt_video_traffic_tip_tv = 0x7f0904f4;
  
  public static final int tuiguang_text = 0x7f0904f5;
  
  /**
   * tv_app_detail (0x4f6) follows tuiguang_text (0x4f5) because 'u' (0x75) < 'v' (0x76) in the
   * second position. The tv_ block then runs to tv_user_name at 0x511.
   */
  public static final int tv_app_detail = 0x7f0904f6;
  
  public static final int tv_app_developer = 0x7f0904f7;
  
  public static final int tv_app_name = 0x7f0904f8;
  
  public static final int tv_app_privacy = 0x7f0904f9;
  
  public static final int tv_app_version = 0x7f0904fa;
  
  public static final int tv_auth_code = 0x7f0904fb;
  
  public static final int tv_categoay = 0x7f0904fc;
  
  public static final int tv_choose_music_text = 0x7f0904fd;
  
  public static final int tv_cost_remind = 0x7f0904fe;
  
  public static final int tv_edit_inst = 0x7f0904ff;
  
  /**
   * tv_empty (0x500) is the value at which the low part passes 0x4ff. The count simply carries
   * over into the next hexadecimal digit and has no boundary there.
   */
  public static final int tv_empty = 0x7f090500;
  
  public static final int tv_give_up = 0x7f090501;
  
  public static final int tv_input_code = 0x7f090502;
  
  public static final int tv_input_phone_no = 0x7f090503;
  
  public static final int tv_local_song_index = 0x7f090504;
  
  public static final int tv_local_song_item_alpha = 0x7f090505;
  
  public static final int tv_local_song_path = 0x7f090506;
  
  public static final int tv_local_song_title = 0x7f090507;
  
  public static final int tv_name = 0x7f090508;
  
  public static final int tv_permission_description = 0x7f090509;
  
  public static final int tv_permission_title = 0x7f09050a;
  
  public static final int tv_phone_num = 0x7f09050b;
  
  public static final int tv_play_edit_inst = 0x7f09050c;
  
  public static final int tv_play_inst = 0x7f09050d;
  
  public static final int tv_rec_bubble_tips = 0x7f09050e;
  
  public static final int tv_save_instraction = 0x7f09050f;
  
  public static final int tv_upload_name = 0x7f090510;
  
  public static final int tv_user_name = 0x7f090511;
  
  /**
   * txt_instructions (0x512) follows the whole tv_ block because 'v' (0x76) < 'x' (0x78) in the
   * second position. txt_saved_message takes 0x513.
   */
  public static final int txt_instructions = 0x7f090512;
  
  public static final int txt_saved_message = 0x7f090513;
  
  /**
   * type_icon (0x514) follows the txt_ names because "tx" < "ty".
   */
  public static final int type_icon = 0x7f090514;
  
  public static final int umeng_ad_list = 0x7f090515;
  
  public static final int umeng_ad_view = 0x7f090516;
  
  public static final int umeng_back = 0x7f090517;
  
  public static final int umeng_common_notification = 0x7f090518;
  
  public static final int umeng_common_notification_controller = 0x7f090519;
  
  public static final int umeng_common_progress_bar = 0x7f09051a;
  
  public static final int umeng_common_progress_text = 0x7f09051b;
  
  public static final int umeng_common_rich_notification_cancel = 0x7f09051c;
  
  public static final int umeng_common_rich_notification_continue = 0x7f09051d;
  
  public static final int umeng_common_title = 0x7f09051e;
  
  public static final int umeng_del = 0x7f09051f;
  
  public static final int umeng_fb_back = 0x7f090520;
  
  public static final int umeng_fb_contact_header = 0x7f090521;
  
  public static final int umeng_fb_contact_info = 0x7f090522;
  
  public static final int umeng_fb_contact_update_at = 0x7f090523;
  
  public static final int umeng_fb_conversation_contact_entry = 0x7f090524;
  
  public static final int umeng_fb_conversation_header = 0x7f090525;
  
  public static final int umeng_fb_conversation_list_wrapper = 0x7f090526;
  
  public static final int umeng_fb_conversation_umeng_logo = 0x7f090527;
  
  public static final int umeng_fb_list_reply_header = 0x7f090528;
  
  public static final int umeng_fb_reply_content = 0x7f090529;
  
  public static final int umeng_fb_reply_content_wrapper = 0x7f09052a;
  
  public static final int umeng_fb_reply_date = 0x7f09052b;
  
  public static final int umeng_fb_reply_list = 0x7f09052c;
  
  public static final int umeng_fb_save = 0x7f09052d;
  
  public static final int umeng_fb_send = 0x7f09052e;
  
  public static final int umeng_image_edge = 0x7f09052f;
  
  public static final int umeng_share_btn = 0x7f090530;
  
  public static final int umeng_share_icon = 0x7f090531;
  
  public static final int umeng_socialize_alert_body = 0x7f090532;
  
  public static final int umeng_socialize_alert_button = 0x7f090533;
  
  public static final int umeng_socialize_alert_footer = 0x7f090534;
  
  public static final int umeng_socialize_avatar_imv = 0x7f090535;
  
  public static final int umeng_socialize_bind_cancel = 0x7f090536;
  
  public static final int umeng_socialize_bind_douban = 0x7f090537;
  
  public static final int umeng_socialize_bind_no_tip = 0x7f090538;
  
  public static final int umeng_socialize_bind_qzone = 0x7f090539;
  
  public static final int umeng_socialize_bind_renren = 0x7f09053a;
  
  public static final int umeng_socialize_bind_sina = 0x7f09053b;
  
  public static final int umeng_socialize_bind_tel = 0x7f09053c;
  
  public static final int umeng_socialize_first_area = 0x7f09053d;
  
  public static final int umeng_socialize_first_area_title = 0x7f09053e;
  
  public static final int umeng_socialize_follow = 0x7f09053f;
  
  public static final int umeng_socialize_follow_check = 0x7f090540;
  
  public static final int umeng_socialize_follow_layout = 0x7f090541;
  
  public static final int umeng_socialize_full_alert_dialog_divider = 0x7f090542;
  
  public static final int umeng_socialize_full_alert_dialog_item_icon = 0x7f090543;
  
  public static final int umeng_socialize_full_alert_dialog_item_status = 0x7f090544;
  
  public static final int umeng_socialize_full_alert_dialog_item_text = 0x7f090545;
  
  public static final int umeng_socialize_ic = 0x7f090546;
  
  public static final int umeng_socialize_line_serach = 0x7f090547;
  
  public static final int umeng_socialize_list_fds = 0x7f090548;
  
  public static final int umeng_socialize_list_fds_root = 0x7f090549;
  
  public static final int umeng_socialize_list_progress = 0x7f09054a;
  
  public static final int umeng_socialize_list_recently_fds_root = 0x7f09054b;
  
  public static final int umeng_socialize_load_error = 0x7f09054c;
  
  public static final int umeng_socialize_location_ic = 0x7f09054d;
  
  public static final int umeng_socialize_location_progressbar = 0x7f09054e;
  
  public static final int umeng_socialize_loginAddr = 0x7f09054f;
  
  public static final int umeng_socialize_loginButton = 0x7f090550;
  
  public static final int umeng_socialize_loginNm = 0x7f090551;
  
  public static final int umeng_socialize_login_switch = 0x7f090552;
  
  public static final int umeng_socialize_platforms_lv = 0x7f090553;
  
  public static final int umeng_socialize_platforms_lv_second = 0x7f090554;
  
  public static final int umeng_socialize_post_comment_bottom_area = 0x7f090555;
  
  public static final int umeng_socialize_post_comment_edittext = 0x7f090556;
  
  public static final int umeng_socialize_post_comment_fetch_img = 0x7f090557;
  
  public static final int umeng_socialize_post_comment_location = 0x7f090558;
  
  public static final int umeng_socialize_post_comment_previewImg = 0x7f090559;
  
  public static final int umeng_socialize_post_comment_titlebar = 0x7f09055a;
  
  public static final int umeng_socialize_post_ws_area = 0x7f09055b;
  
  public static final int umeng_socialize_progress = 0x7f09055c;
  
  public static final int umeng_socialize_second_area = 0x7f09055d;
  
  public static final int umeng_socialize_second_area_title = 0x7f09055e;
  
  public static final int umeng_socialize_share_area = 0x7f09055f;
  
  public static final int umeng_socialize_share_at = 0x7f090560;
  
  public static final int umeng_socialize_share_bottom_area = 0x7f090561;
  
  public static final int umeng_socialize_share_config_area = 0x7f090562;
  
  public static final int umeng_socialize_share_edittext = 0x7f090563;
  
  public static final int umeng_socialize_share_image = 0x7f090564;
  
  public static final int umeng_socialize_share_info = 0x7f090565;
  
  public static final int umeng_socialize_share_location = 0x7f090566;
  
  public static final int umeng_socialize_share_previewImg = 0x7f090567;
  
  public static final int umeng_socialize_share_previewImg_progressbar = 0x7f090568;
  
  public static final int umeng_socialize_share_previewImg_remove = 0x7f090569;
  
  public static final int umeng_socialize_share_root = 0x7f09056a;
  
  public static final int umeng_socialize_share_titlebar = 0x7f09056b;
  
  public static final int umeng_socialize_share_tv = 0x7f09056c;
  
  public static final int umeng_socialize_share_word_num = 0x7f09056d;
  
  public static final int umeng_socialize_shareboard_image = 0x7f09056e;
  
  public static final int umeng_socialize_shareboard_pltform_name = 0x7f09056f;
  
  public static final int umeng_socialize_spinner_img = 0x7f090570;
  
  public static final int umeng_socialize_spinner_txt = 0x7f090571;
  
  public static final int umeng_socialize_switcher = 0x7f090572;
  
  public static final int umeng_socialize_text_view = 0x7f090573;
  
  public static final int umeng_socialize_tipinfo = 0x7f090574;
  
  public static final int umeng_socialize_title = 0x7f090575;
  
  public static final int umeng_socialize_title_bar_leftBt = 0x7f090576;
  
  public static final int umeng_socialize_title_bar_middleTv = 0x7f090577;
  
  public static final int umeng_socialize_title_bar_middle_tab = 0x7f090578;
  
  public static final int umeng_socialize_title_bar_rightBt = 0x7f090579;
  
  public static final int umeng_socialize_title_bar_rightBt_progress = 0x7f09057a;
  
  public static final int umeng_socialize_title_middle_left = 0x7f09057b;
  
  public static final int umeng_socialize_title_middle_right = 0x7f09057c;
  
  public static final int umeng_socialize_title_tv = 0x7f09057d;
  
  public static final int umeng_socialize_titlebar = 0x7f09057e;
  
  public static final int umeng_socialize_ucenter_info = 0x7f09057f;
  
  public static final int umeng_title = 0x7f090580;
  
  public static final int umeng_web_title = 0x7f090581;
  
  public static final int umeng_xp_ScrollView = 0x7f090582;
  
  public static final int umeng_xp_gallery = 0x7f090583;
  
  public static final int umeng_xp_gallery_page_pointer = 0x7f090584;
  
  public static final int umeng_xp_handler_grid_item_icon = 0x7f090585;
  
  public static final int umeng_xp_handler_grid_item_tv = 0x7f090586;
  
  public static final int umeng_xp_icon_area = 0x7f090587;
  
  public static final int umeng_xp_new_tip = 0x7f090588;
  
  /**
   * underline (0x589), uniform (0x58a) and unlabeled (0x58b) split on the third character, 'd' <
   * 'i' < 'l'. up (0x58c) follows because 'n' < 'p' in the second position.
   */
  public static final int underline = 0x7f090589;
  
  public static final int uniform = 0x7f09058a;
  
  public static final int unlabeled = 0x7f09058b;
  
  public static final int up = 0x7f09058c;
  
  public static final int upload_close = 0x7f09058d;
  
  public static final int upload_ring_devider = 0x7f09058e;
  
  public static final int upload_scorll_view = 0x7f09058f;
  
  /**
   * useLogo (0x590) precedes user_center_back (0x591) because capital 'L' (0x4C) sorts below
   * lower-case 'r' (0x72) after "use".
   */
  public static final int useLogo = 0x7f090590;
  
  public static final int user_center_back = 0x7f090591;
  
  public static final int user_center_banner = 0x7f090592;
  
  public static final int user_center_title = 0x7f090593;
  
  public static final int user_feedback_edit = 0x7f090594;
  
  public static final int user_feedback_panel = 0x7f090595;
  
  public static final int user_head = 0x7f090596;
  
  public static final int user_head_layout = 0x7f090597;
  
  public static final int user_image_container = 0x7f090598;
  
  public static final int user_image_delete_button = 0x7f090599;
  
  public static final int user_image_text_info_container = 0x7f09059a;
  
  public static final int user_image_thumb = 0x7f09059b;
  
  public static final int user_image_title = 0x7f09059c;
  
  /**
   * user_info (0x59d) and user_layout (0x59e) come before user_login (0x59f). The fifth-character
   * order 'i' < 'l' decides, then "la" < "lo".
   */
  public static final int user_info = 0x7f09059d;
  
  public static final int user_layout = 0x7f09059e;
  
  public static final int user_login = 0x7f09059f;
  
  public static final int user_login_ins = 0x7f0905a0;
  
  public static final int user_login_item = 0x7f0905a1;
  
  public static final int user_logout = 0x7f0905a2;
  
  public static final int user_name = 0x7f0905a3;
  
  public static final int user_name_layout = 0x7f0905a4;
  
  public static final int user_nickname = 0x7f0905a5;
  
  public static final int user_nickname_layout = 0x7f0905a6;
  
  public static final int user_phone = 0x7f0905a7;
  
  public static final int user_phone_layout = 0x7f0905a8;
  
  public static final int user_ring_qq_text = 0x7f0905a9;
  
  public static final int user_wallpaper_icon_container = 0x7f0905aa;
  
  public static final int user_wallpaper_icon_image = 0x7f0905ab;
  
  public static final int user_wallpaper_icon_text = 0x7f0905ac;
  
  public static final int user_wallpaper_text_info_container = 0x7f0905ad;
  
  public static final int user_wallpaper_tick = 0x7f0905ae;
  
  public static final int user_wallpaper_title_text = 0x7f0905af;
  
  /**
   * vPager (0x5b0) follows user_wallpaper_title_text (0x5af) because 'u' < 'v'. It precedes
   * verify_ins (0x5b1) because capital 'P' sorts below 'e', and it is distinct from ad_vPager at
   * 0x41.
   */
  public static final int vPager = 0x7f0905b0;
  
  public static final int verify_ins = 0x7f0905b1;
  
  public static final int video_container = 0x7f0905b2;
  
  public static final int view_offset_helper = 0x7f0905b3;
  
  /**
   * vip (0x5b4), vip_order (0x5b5) and vip_right_list (0x5b6) run consecutively. visible (0x5b7)
   * comes after them because "vip" < "vis".
   */
  public static final int vip = 0x7f0905b4;
  
  public static final int vip_order = 0x7f0905b5;
  
  public static final int vip_right_list = 0x7f0905b6;
  
  public static final int visible = 0x7f0905b7;
  
  /**
   * vp_myring_pager (0x5b8) and vp_myring_setting_pager (0x5b9) follow visible because 'i' < 'p'
   * in the second position. vp_search_result (0x5ba) follows because "vp_m" < "vp_s".
   */
  public static final int vp_myring_pager = 0x7f0905b8;
  
  public static final int vp_myring_setting_pager = 0x7f0905b9;
  
  public static final int vp_search_result = 0x7f0905ba;
  
  /**
   * wall_ad_news_container (0x5bb) precedes wallpaper_action_panel (0x5bc) because the underscore
   * (0x5F) sorts below 'p' (0x70) after "wall".
   */
  public static final int wall_ad_news_container = 0x7f0905bb;
  
  public static final int wallpaper_action_panel = 0x7f0905bc;
  
  public static final int wallpaper_activity_layout = 0x7f0905bd;
  
  public static final int wallpaper_bdimg_loading_progress = 0x7f0905be;
  
  public static final int wallpaper_full_view = 0x7f0905bf;
  
  /**
   * wallpaper_grid_list_layout (0x5c0) and wallpaper_grid_list_layout1 (0x5c1) are consecutive.
   * The digit suffix puts the second directly after the first.
   */
  public static final int wallpaper_grid_list_layout = 0x7f0905c0;
  
  public static final int wallpaper_grid_list_layout1 = 0x7f0905c1;
  
  public static final int wallpaper_listview = 0x7f0905c2;
  
  public static final int wallpaper_loading_progress = 0x7f0905c3;
  
  public static final int wallpaper_slider = 0x7f0905c4;
  
  public static final int wallpaper_source_grid = 0x7f0905c5;
  
  public static final int wallpaper_source_item_name = 0x7f0905c6;
  
  public static final int wallpaper_splash_screen_layout = 0x7f0905c7;
  
  public static final int wallpaper_title = 0x7f0905c8;
  
  public static final int wallpaper_title_panel = 0x7f0905c9;
  
  public static final int wallpaper_userlistview = 0x7f0905ca;
  
  /**
   * wallpaperdd_back_to_ring (0x5cb) comes after every "wallpaper_" field, which end with
   * wallpaper_userlistview at 0x5ca. After "wallpaper", the underscore (0x5F) sorts below 'd'
   * (0x64).
   */
  public static final int wallpaperdd_back_to_ring = 0x7f0905cb;
  
  public static final int wallpaperdd_exit_ad = 0x7f0905cc;
  
  public static final int wallpaperdd_item_text_hint1 = 0x7f0905cd;
  
  public static final int wallpaperdd_share_cancel = 0x7f0905ce;
  
  public static final int wallpaperdd_share_grid_view = 0x7f0905cf;
  
  public static final int wallpaperdd_share_item_text = 0x7f0905d0;
  
  public static final int wallpaperdd_share_line = 0x7f0905d1;
  
  public static final int wallpaperdd_share_logos = 0x7f0905d2;
  
  public static final int wallpaperdd_smallnotif_add_to_favorate = 0x7f0905d3;
  
  public static final int wallpaperdd_smallnotif_change_pic = 0x7f0905d4;
  
  public static final int wallpaperdd_smallnotif_close = 0x7f0905d5;
  
  public static final int wallpaperdd_smallnotif_img1 = 0x7f0905d6;
  
  public static final int wallpaperdd_smallnotif_name = 0x7f0905d7;
  
  public static final int wallpaperdd_smallnotif_set_wallpaper = 0x7f0905d8;
  
  public static final int wallpaperdd_smallnotif_title = 0x7f0905d9;
  
  public static final int wallpaperdd_switch_item_upper_layout1 = 0x7f0905da;
  
  public static final int wallpaperdd_wallpaperduoduo_ad_view = 0x7f0905db;
  
  /**
   * wallpaperduoduo_ad_icon (0x5dc) follows wallpaperdd_wallpaperduoduo_ad_view (0x5db). The tenth
   * character 'd' (0x64) sorts below 'u' (0x75), so the whole "wallpaperdd" run comes first.
   */
  public static final int wallpaperduoduo_ad_icon = 0x7f0905dc;
  
  public static final int wallpaperduoduo_app_name = 0x7f0905dd;
  
  public static final int wallpaperduoduo_btn_install = 0x7f0905de;
  
  public static final int wallpaperduoduo_des = 0x7f0905df;
  
  public static final int wallpaperduoduo_description = 0x7f0905e0;
  
  public static final int wallpaperduoduo_header_layout = 0x7f0905e1;
  
  /**
   * webView (0x5e2), web_view (0x5e8) and webview (0x5eb) are three different identifiers. Capital
   * 'V' sorts first, the web_ block sits in the middle, and the all-lower-case form comes last.
   */
  public static final int webView = 0x7f0905e2;
  
  public static final int web_back = 0x7f0905e3;
  
  public static final int web_forward = 0x7f0905e4;
  
  public static final int web_frame = 0x7f0905e5;
  
  public static final int web_refresh = 0x7f0905e6;
  
  public static final int web_title = 0x7f0905e7;
  
  public static final int web_view = 0x7f0905e8;
  
  public static final int web_view_buttons = 0x7f0905e9;
  
  public static final int web_view_contain = 0x7f0905ea;
  
  /**
   * webview (0x5eb) heads webview_activity_layout (0x5ec), webview_content (0x5ed) and
   * webview_window (0x5ee). weixin_login follows at 0x5ef because "wei" sorts above "web".
   */
  public static final int webview = 0x7f0905eb;
  
  public static final int webview_activity_layout = 0x7f0905ec;
  
  public static final int webview_content = 0x7f0905ed;
  
  public static final int webview_window = 0x7f0905ee;
  
  public static final int weixin_login = 0x7f0905ef;
  
  /**
   * withText (0x5f0) precedes wrap_content (0x5f1) because 'i' (0x69) < 'r' (0x72). Both come
   * after weixin_login because 'e' sorts below 'i'.
   */
  public static final int withText = 0x7f0905f0;
  
  public static final int wrap_content = 0x7f0905f1;
  
  public static final int xinxiduanxi = 0x7f0905f2;
  
  public static final int yingshiguanggao = 0x7f0905f3;
  
  /**
   * Highest value. Its low part 0x5f4 equals 1524, and counting from 0 that gives 1525 fields in
   * total. A new name sorting after this one would take 0x7f0905f5 without moving any other value.
   */
  public static final int yueyuliuxing = 0x7f0905f4;
  
  /**
   * Private and empty, so no instance can exist. The class serves only as a namespace for its
   * static constants.
   */
  private R$id() {}
}
