/*
 * Holds fixed int identifiers for the app, sorted into static nested classes by the kind of item
 * each group names, with no methods and no run-time work of its own. Callers read the fields
 * directly by qualified name, in any order, so the only state shared through this class is the set
 * of values themselves. The fields the live-room code reads take their values from the app's
 * generated R (com.melnodex.cailing.R, built by aapt from src/main/res), so they name resources
 * that exist in the app. The other fields keep the literal values of the build they were copied
 * from; nothing reads them, and the numbers quoted in the comments below are those old values.
 * Styleable is the one group with internal structure: it pairs int[] lists that repeat Attrs
 * values with index constants that point into those lists.
 */
package cn.symetix.aichang.res;

import com.melnodex.cailing.R;

/**
 * Only static nested classes live here, so a reference such as AppResources.Ids.head_title needs
 * no instance of the outer or nested class. Each kind sits in its own nested class, so the same
 * simple name can exist in two groups with different values. For example, Ids.room_gift_btn and
 * Drawables.room_gift_btn hold different values, and the qualifier, not the name, picks the value.
 */
public final class AppResources {

	/**
	 * Every field in this and the other nested classes, except the Styleable arrays, is a constant
	 * variable under Java's rules: a static final int initialised by a literal or by one of R's
	 * constants. The compiler copies such a value into each class that reads it, so editing a value
	 * here reaches those classes only when they are recompiled too. The same rule lets these fields
	 * serve as switch case labels. Values in this group run from 2131230760 to 2131231929, with gaps
	 * between many neighbours.
	 */
	public static final class Ids {
		public static final int adbtn_1 = R.id.adbtn_1;
		public static final int adbtn_2 = R.id.adbtn_2;
		public static final int adbtn_3 = R.id.adbtn_3;
		public static final int adbtn_4 = R.id.adbtn_4;
		public static final int btn_i_want_singing = R.id.btn_i_want_singing;
		public static final int btn_like = R.id.btn_like;
		public static final int btn_room_gift = R.id.btn_room_gift;
		public static final int btn_room_group_chat = R.id.btn_room_group_chat;
		public static final int btn_room_private_chat = R.id.btn_room_private_chat;
		public static final int btn_room_spend_top = R.id.btn_room_spend_top;
		public static final int container = R.id.container;
		public static final int dialog_button_panel = 2131231011;
		public static final int dialog_button_separator = 2131231012;
		public static final int dialog_horizontal_separator = 2131231013;
		public static final int dialog_input = R.id.dialog_input;
		public static final int dialog_progress = R.id.dialog_progress;
		public static final int download_des_img = R.id.download_des_img;
		public static final int download_bottom_layout = 2131231026;
		public static final int download_progress_layout = 2131231028;
		public static final int dynamic_tv_login = 2131231032;
		public static final int follow_btn = R.id.follow_btn;
		public static final int gift_img_auth = R.id.gift_img_auth;
		public static final int gift_img_identity = R.id.gift_img_identity;
		public static final int gift_img_level = R.id.gift_img_level;
		public static final int gift_item_image_left = R.id.gift_item_image_left;
		public static final int gift_item_image_right = R.id.gift_item_image_right;
		public static final int gift_item_layout = R.id.gift_item_layout;
		public static final int gift_item_name = R.id.gift_item_name;
		public static final int gift_item_postion = R.id.gift_item_postion;
		public static final int gift_item_text = R.id.gift_item_text;
		public static final int gridview = 2131231083;
		public static final int guangchang_item_image = 2131231086;
		public static final int head_arrows = 2131231087;
		public static final int head_back = R.id.head_back;
		public static final int head_imgBtn_back = 2131231090;
		public static final int head_imgBtn_sing = 2131231091;
		/**
		 * head_layout_back (2131231093) sits above head_bg (2131231089) and head_layout
		 * (2131231092). When comparing or choosing values, sort by number rather than trusting the
		 * listing order.
		 */
		public static final int head_layout_back = 2131231093;
		public static final int head_bg = R.id.head_bg;
		public static final int head_layout = R.id.head_layout;
		public static final int head_more_btn = R.id.head_more_btn;
		public static final int head_rb_0 = R.id.head_rb_0;
		public static final int head_rb_1 = R.id.head_rb_1;
		public static final int head_rb_2 = R.id.head_rb_2;
		public static final int head_rb_3 = R.id.head_rb_3;
		public static final int head_rb_group_linearlayout = 2131231100;
		public static final int head_rb_group = R.id.head_rb_group;
		public static final int head_right_btn1 = 2131231101;
		public static final int head_room_people_num = R.id.head_room_people_num;
		public static final int head_title = R.id.head_title;
		public static final int head_title2 = R.id.head_title2;
		public static final int head_title_linearLayout = 2131231105;
		public static final int head_title_text = 2131231106;
		public static final int head_tv_title = 2131231107;
		public static final int hot_item_01 = R.id.hot_item_01;
		public static final int hot_item_02 = R.id.hot_item_02;
		public static final int hot_item_auth_btn_01 = R.id.hot_item_auth_btn_01;
		public static final int hot_item_auth_btn_02 = R.id.hot_item_auth_btn_02;
		public static final int hot_item_grade_btn_01 = R.id.hot_item_grade_btn_01;
		public static final int hot_item_grade_btn_02 = R.id.hot_item_grade_btn_02;
		public static final int hot_item_image_01 = R.id.hot_item_image_01;
		public static final int hot_item_image_02 = R.id.hot_item_image_02;
		public static final int hot_item_layout_top = R.id.hot_item_layout_top;
		public static final int hot_item_num_01 = R.id.hot_item_num_01;
		public static final int hot_item_num_02 = R.id.hot_item_num_02;
		public static final int hot_item_text_01 = R.id.hot_item_text_01;
		public static final int hot_item_text_02 = R.id.hot_item_text_02;
		public static final int hot_item_type_01 = R.id.hot_item_type_01;
		public static final int hot_item_type_02 = R.id.hot_item_type_02;
		public static final int listview_item_footer = R.id.listview_item_footer;
		public static final int live_gift_layout = R.id.live_gift_layout;
		public static final int live_player_loading = R.id.live_player_loading;
		public static final int live_player_video_button = R.id.live_player_video_button;
		public static final int live_player_video_loading = R.id.live_player_video_loading;
		public static final int live_player_view_group = R.id.live_player_view_group;
		public static final int no_result_layout = R.id.no_result_layout;
		public static final int no_result_text_tip = 2131231272;
		public static final int room_more_btn_tip = R.id.room_more_btn_tip;
		public static final int notify_count_left = R.id.notify_count_left;
		public static final int notify_count_middle = R.id.notify_count_middle;
		public static final int notify_count_middle2 = 2131231289;
		public static final int notify_count_right = R.id.notify_count_right;
		public static final int pager = R.id.pager;
		public static final int play_controller_content = R.id.play_controller_content;
		public static final int player_all_fans_gift_btn = R.id.player_all_fans_gift_btn;
		public static final int player_fans_auth = R.id.player_fans_auth;
		public static final int player_fans_face = R.id.player_fans_face;
		public static final int player_fans_gender = R.id.player_fans_gender;
		public static final int player_fans_gift_value = R.id.player_fans_gift_value;
		public static final int player_fans_level = R.id.player_fans_level;
		public static final int player_fans_list_layout = R.id.player_fans_list_layout;
		public static final int player_fans_name = R.id.player_fans_name;
		public static final int player_fans_vip = R.id.player_fans_vip;
		public static final int player_gift_img = R.id.player_gift_img;
		public static final int player_image_play = R.id.player_image_play;
		public static final int player_more_btn_layout = 2131231330;
		public static final int player_play = R.id.player_play;
		public static final int player_play_layout = R.id.player_play_layout;
		public static final int player_scrollview = R.id.player_scrollview;
		public static final int player_seekbar_time = R.id.player_seekbar_time;
		public static final int player_tv_all_time = R.id.player_tv_all_time;
		public static final int player_tv_currenttime = R.id.player_tv_currenttime;
		public static final int player_user_auth = R.id.player_user_auth;
		public static final int player_user_level = R.id.player_user_level;
		public static final int player_user_level_text = R.id.player_user_level_text;
		public static final int player_user_nickname = R.id.player_user_nickname;
		public static final int player_user_nickname_invite = R.id.player_user_nickname_invite;
		public static final int player_user_photo = R.id.player_user_photo;
		public static final int player_user_photo_invite = R.id.player_user_photo_invite;
		public static final int player_user_sex = R.id.player_user_sex;
		public static final int player_video_play = R.id.player_video_play;
		public static final int player_vip = R.id.player_vip;
		public static final int player_weibo_signature = R.id.player_weibo_signature;
		public static final int playmusic_content = R.id.playmusic_content;
		public static final int playlist_middle_anim = 2131231348;
		public static final int playmusic_mid_content = R.id.playmusic_mid_content;
		public static final int playmusic_weibo_forward = R.id.playmusic_weibo_forward;
		public static final int playmusic_weibo_reply = R.id.playmusic_weibo_reply;
		public static final int progressbar_updown = R.id.progressbar_updown;
		public static final int public_btn_head = 2131231359;
		public static final int public_head = 2131231360;
		public static final int public_img_head = 2131231361;
		public static final int public_items_listview = R.id.public_items_listview;
		public static final int public_layout_head = 2131231363;
		public static final int public_tv_camera = 2131231364;
		public static final int public_tv_cancel = 2131231365;
		public static final int public_tv_localalbum = 2131231366;
		public static final int pull_include_public = 2131231371;
		public static final int pull_layout_both = 2131231372;
		public static final int pull_layout_public = 2131231373;
		public static final int pull_layout_scrollview = 2131231374;
		public static final int pull_layout_webview = 2131231375;
		public static final int pull_to_refresh_image = R.id.pull_to_refresh_image;
		public static final int pull_to_refresh_progress = R.id.pull_to_refresh_progress;
		public static final int pull_to_refresh_sub_text = R.id.pull_to_refresh_sub_text;
		public static final int pull_to_refresh_text = R.id.pull_to_refresh_text;
		public static final int radiogroup_ad_type = R.id.radiogroup_ad_type;
		public static final int record_headset_notice = 2131231408;
		public static final int relativelayout_search_body = 2131231410;
		public static final int req_connect_mic_btn = R.id.req_connect_mic_btn;
		public static final int req_mic_otify_count = R.id.req_mic_otify_count;
		/**
		 * Several names in this room_ run also appear in Drawables with other values:
		 * room_getmic_btn is 2131231444 here and 2131165659 there, and room_gift_btn is 2131231445
		 * against 2131165660. Static imports of both nested classes would make such simple names
		 * ambiguous to the compiler, so references to them should stay qualified.
		 */
		public static final int room_bottom_btn = 2131231443;
		public static final int room_getmic_btn = R.id.room_getmic_btn;
		public static final int room_gift_btn = R.id.room_gift_btn;
		public static final int room_gift_layout = R.id.room_gift_layout;
		public static final int room_gift_view = R.id.room_gift_view;
		public static final int room_gift_view_gift_icon = R.id.room_gift_view_gift_icon;
		public static final int room_gift_view_gift_text = R.id.room_gift_view_gift_text;
		public static final int room_gift_view_gift_text_1 = 2131231450;
		public static final int room_gift_view_gift_text_2 = R.id.room_gift_view_gift_text_2;
		public static final int room_gift_view_gift_text_3 = R.id.room_gift_view_gift_text_3;
		public static final int room_gift_view_giftmessage = R.id.room_gift_view_giftmessage;
		public static final int room_gift_view_showgift = R.id.room_gift_view_showgift;
		public static final int room_giftmsg_img_usericon = R.id.room_giftmsg_img_usericon;
		public static final int room_giftmsg_level_animation = R.id.room_giftmsg_level_animation;
		public static final int room_giftmsg_message_img_auth = R.id.room_giftmsg_message_img_auth;
		public static final int room_giftmsg_message_img_level = R.id.room_giftmsg_message_img_level;
		public static final int room_giftmsg_message_message = R.id.room_giftmsg_message_message;
		public static final int room_giftmsg_message_nickname = R.id.room_giftmsg_message_nickname;
		public static final int room_giftmsg_message_nickname_end = R.id.room_giftmsg_message_nickname_end;
		public static final int room_giftmsg_message_nickname_mid = R.id.room_giftmsg_message_nickname_mid;
		public static final int room_giftmsg_message_nickname_right = R.id.room_giftmsg_message_nickname_right;
		public static final int room_giftmsg_vip_icon = R.id.room_giftmsg_vip_icon;
		public static final int room_img_usericon = R.id.room_img_usericon;
		public static final int room_item_right = R.id.room_item_right;
		public static final int room_level_animation = R.id.room_level_animation;
		public static final int room_live_control_layout = R.id.room_live_control_layout;
		public static final int room_live_gift_layout = R.id.room_live_gift_layout;
		public static final int room_message_img_auth = R.id.room_message_img_auth;
		public static final int room_message_img_level = R.id.room_message_img_level;
		public static final int room_message_layout = 2131231472;
		public static final int room_message_message = R.id.room_message_message;
		public static final int room_message_nickname = R.id.room_message_nickname;
		public static final int room_message_nickname_end = R.id.room_message_nickname_end;
		public static final int room_message_nickname_mid = R.id.room_message_nickname_mid;
		public static final int room_message_nickname_right = R.id.room_message_nickname_right;
		public static final int room_message_page_item_layout = R.id.room_message_page_item_layout;
		public static final int room_message_testid = R.id.room_message_testid;
		public static final int room_more_btn = R.id.room_more_btn;
		public static final int room_no_user_onmic = R.id.room_no_user_onmic;
		public static final int room_notify_count = R.id.room_notify_count;
		public static final int room_rank_button = R.id.room_rank_button;
		public static final int room_sendmessage_btn = R.id.room_sendmessage_btn;
		public static final int room_share_btn = R.id.room_share_btn;
		public static final int room_song_name = R.id.room_song_name;
		public static final int room_song_time = R.id.room_song_time;
		public static final int room_user_auth = R.id.room_user_auth;
		public static final int room_user_info = 2131231490;
		public static final int room_user_info_relativelayout = R.id.room_user_info_relativelayout;
		public static final int room_user_level = R.id.room_user_level;
		public static final int room_user_nickname = R.id.room_user_nickname;
		public static final int room_user_sex = R.id.room_user_sex;
		public static final int room_video_button = R.id.room_video_button;
		public static final int room_video_layout = R.id.room_video_layout;
		public static final int room_video_show_layout = R.id.room_video_show_layout;
		public static final int room_video_show_layout_right = R.id.room_video_show_layout_right;
		public static final int room_viewers_btn = R.id.room_viewers_btn;
		public static final int room_vip_icon = R.id.room_vip_icon;
		public static final int scrollview = 2131231505;
		/**
		 * The sdl__ fields, spelt with a double underscore, form an unbroken run of fifteen values
		 * from 2131231506 to 2131231520. Colors, Attrs and Style carry sdl-named fields of their
		 * own with different spellings and values, so a search by name should include every
		 * spelling.
		 */
		public static final int sdl__button_panel = 2131231506;
		public static final int sdl__content = 2131231507;
		public static final int sdl__contentPanel = 2131231508;
		public static final int sdl__custom = 2131231509;
		public static final int sdl__customPanel = 2131231510;
		public static final int sdl__datepicker = 2131231511;
		public static final int sdl__listview = 2131231512;
		public static final int sdl__message = 2131231513;
		public static final int sdl__negative_button = 2131231514;
		public static final int sdl__neutral_button = 2131231515;
		public static final int sdl__positive_button = 2131231516;
		public static final int sdl__progress = 2131231517;
		public static final int sdl__progressPanel = 2131231518;
		public static final int sdl__title = 2131231519;
		public static final int sdl__titleDivider = 2131231520;
		public static final int song_item_infor_layout = 2131231573;
		public static final int user_info = 2131231834;
		public static final int user_info_invite = R.id.user_info_invite;
		public static final int wall_top_banner = 2131231862;
		public static final int webview = 2131231907;
		public static final int weibo_item_01 = R.id.weibo_item_01;
		public static final int weibo_item_02 = R.id.weibo_item_02;
		public static final int weibo_item_auth_btn_01 = R.id.weibo_item_auth_btn_01;
		public static final int weibo_item_auth_btn_02 = R.id.weibo_item_auth_btn_02;
		public static final int weibo_item_grade_btn_01 = R.id.weibo_item_grade_btn_01;
		public static final int weibo_item_grade_btn_02 = R.id.weibo_item_grade_btn_02;
		public static final int weibo_item_image_01 = R.id.weibo_item_image_01;
		public static final int weibo_item_image_02 = R.id.weibo_item_image_02;
		public static final int weibo_item_layout_top = R.id.weibo_item_layout_top;
		public static final int weibo_item_num_01 = R.id.weibo_item_num_01;
		public static final int weibo_item_num_02 = R.id.weibo_item_num_02;
		public static final int weibo_item_sex_btn_01 = R.id.weibo_item_sex_btn_01;
		public static final int weibo_item_sex_btn_02 = R.id.weibo_item_sex_btn_02;
		public static final int weibo_item_text_01 = R.id.weibo_item_text_01;
		public static final int weibo_item_text_02 = R.id.weibo_item_text_02;
		public static final int weibo_listen_num = R.id.weibo_listen_num;
		public static final int weibo_time = R.id.weibo_time;
		public static final int weibo_video_icon_01 = R.id.weibo_video_icon_01;
		public static final int weibo_video_icon_02 = R.id.weibo_video_icon_02;
	}

	/**
	 * Layouts values run from 2131361806 to 2131362001. Across all groups shown, the value ranges
	 * do not overlap; Ids stops at 2131231929 and Layouts starts at 2131361806. A value taken from
	 * the wrong group therefore never equals one from the right group, though the compiler accepts
	 * it all the same.
	 */
	public static final class Layouts {
		public static final int activity_player = R.layout.activity_player;
		public static final int activity_room_sample = R.layout.activity_room_sample;
		/**
		 * The dialog_part_ fields take nine consecutive values, 2131361831 to 2131361839, in the
		 * same order as their names.
		 */
		public static final int dialog_part_button = 2131361831;
		public static final int dialog_part_button_panel = 2131361832;
		public static final int dialog_part_button_separator = 2131361833;
		public static final int dialog_part_custom = 2131361834;
		public static final int dialog_part_datepicker = 2131361835;
		public static final int dialog_part_list = 2131361836;
		public static final int dialog_part_message = 2131361837;
		public static final int dialog_part_progress = 2131361838;
		public static final int dialog_part_title = 2131361839;
		public static final int download_fragment = R.layout.download_fragment;
		public static final int footer_layout = 2131361851;
		public static final int fra_main_tab = R.layout.fra_main_tab;
		public static final int fragment_download_song_v3 = R.layout.fragment_download_song_v3;
		public static final int fragment_roommessage_item = R.layout.fragment_roommessage_item;
		public static final int head_spend_top = R.layout.head_spend_top;
		public static final int inputdialog = R.layout.inputdialog;
		public static final int item_gift_consumer_v3 = R.layout.item_gift_consumer_v3;
		public static final int item_hot_room = R.layout.item_hot_room;
		public static final int item_hot_weibo = R.layout.item_hot_weibo;
		public static final int item_player_super_fans = R.layout.item_player_super_fans;
		public static final int item_room_message = R.layout.item_room_message;
		public static final int no_result_view = 2131361922;
		public static final int player_photo_viewpager = R.layout.player_photo_viewpager;
		public static final int progressview = R.layout.progressview;
		public static final int public_only_pulllistview = 2131361929;
		public static final int public_player_header = 2131361930;
		public static final int public_pulllistview = R.layout.public_pulllistview;
		public static final int public_room_header = 2131361932;
		public static final int pull_to_refresh_header = R.layout.pull_to_refresh_header;
		public static final int room_bottom_button = 2131361939;
		public static final int room_head_gift_message = 2131361940;
		public static final int view_live_play_controller = R.layout.view_live_play_controller;
		public static final int view_live_player = R.layout.view_live_player;
		public static final int view_live_show_center_gift = R.layout.view_live_show_center_gift;
		public static final int view_live_show_gift = R.layout.view_live_show_gift;
	}

	/**
	 * Colors is declared as two ascending runs rather than one. The first run starts at black
	 * (2131034124) and goes to yellow_search (2131034376), with a few entries out of place. The
	 * second run, beginning at ac_ad_button_sel (2131034112), supplies values from 2131034112 up
	 * to 2131034369 that fall into gaps left by the first. The whole group spans 2131034112 to
	 * 2131034376.
	 */
	public static final class Colors {
		public static final int black = R.color.black;
		public static final int black_ff = R.color.black_ff;
		public static final int btn_select_sex_man = 2131034129;
		public static final int btn_select_sex_no_selected = 2131034130;
		public static final int btn_select_sex_woman = 2131034131;
		public static final int btn_xuchuan_bg_c180bf = 2131034134;
		public static final int button_text = 2131034136;
		public static final int center_gift_message_text = 2131034137;
		public static final int chatl = 2131034138;
		public static final int chatr = 2131034139;
		/**
		 * Lookups go by the int, never by the suffix in the name. Renaming color_141414 leaves its
		 * value 2131034142 unchanged, and editing the value leaves the name unchanged, so name and
		 * value can drift apart without any error.
		 */
		public static final int color_141414 = 2131034142;
		public static final int color_3c3c3c = 2131034143;
		public static final int color_3f3f3f = 2131034144;
		public static final int color_676767 = 2131034145;
		public static final int color_686868 = 2131034146;
		public static final int color_696969 = 2131034147;
		public static final int color_6d6f70 = 2131034148;
		public static final int color_785d7a = 2131034149;
		public static final int color_7c7a7a = 2131034150;
		public static final int color_7d7d7d = 2131034151;
		public static final int color_827f8a = 2131034152;
		public static final int color_898989 = 2131034153;
		public static final int color_949494 = 2131034154;
		public static final int color_98779a = 2131034155;
		public static final int color_989898 = 2131034156;
		public static final int color_C22500 = 2131034157;
		public static final int color_D2D0D6 = 2131034158;
		public static final int color_D4D3D6 = 2131034159;
		public static final int color_DADADA = 2131034160;
		public static final int color_DB4ED6 = 2131034161;
		public static final int color_EDECEC = 2131034162;
		public static final int color_F4F4F4 = 2131034163;
		public static final int color_a0a0a0 = 2131034164;
		public static final int color_a5a2a7 = 2131034165;
		public static final int color_ae3a8e = 2131034166;
		public static final int color_b1b1b1 = 2131034167;
		public static final int color_be83bc = 2131034168;
		public static final int color_bebebe = 2131034169;
		public static final int color_c4c4c4 = 2131034170;
		public static final int color_c948bc = 2131034171;
		public static final int color_c9a6c6 = 2131034172;
		public static final int color_d9d9d9 = 2131034173;
		public static final int color_e140d3 = 2131034174;
		public static final int color_e141d2 = 2131034175;
		public static final int color_efefef = 2131034176;
		public static final int color_f7f7f7 = 2131034177;
		public static final int color_list_divider = 2131034178;
		public static final int coloraaa = 2131034179;
		public static final int contact_head = 2131034180;
		public static final int contact_vip_name = 2131034181;
		public static final int conversationBG0 = 2131034183;
		public static final int conversationBodyBG0 = 2131034184;
		public static final int conversationBodyBG1 = 2131034185;
		public static final int conversationname = 2131034186;
		public static final int custom_title_bg_dowm = 2131034191;
		public static final int custom_title_bg_top = 2131034192;
		public static final int high_light = 2131034227;
		public static final int input_prompt = 2131034228;
		public static final int left_zi = 2131034233;
		public static final int list_divider = 2131034234;
		public static final int list_text_color_black = 2131034238;
		public static final int login_background = 2131034243;
		public static final int login_bg = 2131034244;
		public static final int login_hint = 2131034245;
		public static final int login_note = 2131034246;
		public static final int login_passworderror_layoub_background = 2131034247;
		public static final int login_title_bg_down = 2131034248;
		public static final int login_title_bg_top = 2131034249;
		public static final int msgrecordfriend = 2131034253;
		public static final int msgrecordname = 2131034254;
		public static final int newsflash = 2131034258;
		public static final int photo_selected = 2131034260;
		public static final int red_ff = R.color.red_ff;
		public static final int room_message_list_divider = 2131034269;
		/**
		 * The sdl_ colors come in _dark/_light pairs where each _light value is its _dark value
		 * plus one. For example, sdl_title_text_dark is 2131034290 and sdl_title_text_light is
		 * 2131034291. The eleven pairs fill 2131034270 to 2131034291 with no gap.
		 */
		public static final int sdl_bright_foreground_disabled_holo_dark = 2131034270;
		public static final int sdl_bright_foreground_disabled_holo_light = 2131034271;
		public static final int sdl_bright_foreground_holo_dark = 2131034272;
		public static final int sdl_bright_foreground_holo_light = 2131034273;
		public static final int sdl_button_focused_dark = 2131034274;
		public static final int sdl_button_focused_light = 2131034275;
		public static final int sdl_button_normal_dark = 2131034276;
		public static final int sdl_button_normal_light = 2131034277;
		public static final int sdl_button_pressed_dark = 2131034278;
		public static final int sdl_button_pressed_light = 2131034279;
		public static final int sdl_button_separator_dark = 2131034280;
		public static final int sdl_button_separator_light = 2131034281;
		public static final int sdl_button_text_dark = 2131034282;
		public static final int sdl_button_text_light = 2131034283;
		public static final int sdl_message_text_dark = 2131034284;
		public static final int sdl_message_text_light = 2131034285;
		public static final int sdl_primary_text_holo_dark = 2131034286;
		public static final int sdl_primary_text_holo_light = 2131034287;
		public static final int sdl_title_separator_dark = 2131034288;
		public static final int sdl_title_separator_light = 2131034289;
		public static final int sdl_title_text_dark = 2131034290;
		public static final int sdl_title_text_light = 2131034291;
		public static final int search_bg_dowm = 2131034292;
		public static final int search_bg_top = 2131034293;
		public static final int sessionbodyellow = 2131034294;
		public static final int sessionbodyme = 2131034295;
		public static final int sessionname = 2131034296;
		public static final int skyblue = 2131034299;
		public static final int sms_disable = 2131034300;
		public static final int sysname = 2131034301;
		public static final int tab_noFocus = 2131034302;
		public static final int tab_select_tv = 2131034303;
		public static final int tabtextfocus_false = 2131034304;
		public static final int tabtextfocus_true = 2131034305;
		public static final int textBack = 2131034306;
		/**
		 * translucent through translucent_white_60 take the six consecutive values 2131034314 to
		 * 2131034319, and transparent continues the run at 2131034320.
		 */
		public static final int translucent = 2131034314;
		public static final int translucent_black = 2131034315;
		public static final int translucent_black_50 = 2131034316;
		public static final int translucent_purple = 2131034317;
		public static final int translucent_white = 2131034318;
		public static final int translucent_white_60 = 2131034319;
		/**
		 * white_translucent_95 sits among the translucent fields, but its value 2131034374 lies
		 * between white_translucent (2131034373) and wifilogin (2131034375) further down.
		 */
		public static final int white_translucent_95 = 2131034374;
		public static final int transparent = 2131034320;
		public static final int tv_select_login = 2131034321;
		public static final int tv_select_main_tab = 2131034322;
		public static final int uni_bind_service_color = 2131034338;
		public static final int uni_connect_bg_color = 2131034339;
		public static final int uni_detail_btn_font_color = 2131034340;
		public static final int uni_feed_detail_title = 2131034341;
		public static final int uni_feed_font_color = 2131034342;
		public static final int uni_feed_source_font_color = 2131034343;
		public static final int uni_feed_transmit_color = 2131034344;
		public static final int uni_font_disable_color = 2131034345;
		public static final int uni_publishbox_bd_color = 2131034346;
		public static final int uni_tab_yellow_color = 2131034347;
		public static final int uni_top_toolbar = 2131034348;
		public static final int userblue = 2131034349;
		public static final int white = 2131034370;
		public static final int white_ff = R.color.white_ff;
		public static final int white_gray = 2131034372;
		public static final int white_translucent = 2131034373;
		public static final int wifilogin = 2131034375;
		public static final int yellow_search = 2131034376;
		/**
		 * The second run starts here, at 2131034112, below every value in the first run. It stays
		 * in ascending order through weibo_first_background at 2131034369, just under white at
		 * 2131034370.
		 */
		public static final int ac_ad_button_sel = 2131034112;
		public static final int ac_ad_button_unsel = 2131034113;
		public static final int addressphone = 2131034116;
		public static final int all_bg_color_f6f2fa = 2131034118;
		public static final int background = 2131034119;
		/**
		 * buttonText (2131034135) and button_text (2131034136, declared near the top of this
		 * group) differ only in spelling but are separate constants with adjacent values. Picking
		 * the wrong one compiles cleanly and passes the other value.
		 */
		public static final int buttonText = 2131034135;
		public static final int cluster_type_advance = 2131034140;
		/**
		 * The dialog_ colors take eight consecutive values, 2131034202 to 2131034209.
		 * dialog_button_separator shares its name with Ids.dialog_button_separator (2131231012),
		 * so the nested class in a reference decides which value is passed.
		 */
		public static final int dialog_button_focused = 2131034202;
		public static final int dialog_button_normal = 2131034203;
		public static final int dialog_button_pressed = 2131034204;
		public static final int dialog_button_separator = 2131034205;
		public static final int dialog_button_text = 2131034206;
		public static final int dialog_message_text = 2131034207;
		public static final int dialog_title_separator = 2131034208;
		public static final int dialog_title_text = 2131034209;
		public static final int down_btn_text = 2131034211;
		public static final int edithint_gray = 2131034212;
		/**
		 * gray is 2131034215, and the gray_ fields after it continue one by one to gray_ff3c3c3c
		 * at 2131034223.
		 */
		public static final int gray = 2131034215;
		public static final int gray_333333 = 2131034216;
		public static final int gray_3c3c3c = 2131034217;
		public static final int gray_444444 = 2131034218;
		public static final int gray_646464 = 2131034219;
		public static final int gray_666666 = 2131034220;
		public static final int gray_777777 = 2131034221;
		public static final int gray_999999 = 2131034222;
		public static final int gray_ff3c3c3c = 2131034223;
		public static final int head_radiobtn_normal = 2131034225;
		public static final int head_title_bkg = 2131034226;
		public static final int left_blue = 2131034229;
		public static final int left_green = 2131034230;
		public static final int left_red = 2131034231;
		public static final int left_yellow = 2131034232;
		public static final int list_item_background = 2131034235;
		public static final int list_item_background_selected = 2131034236;
		public static final int list_kuang = 2131034237;
		public static final int list_weibo_song_item_background = 2131034239;
		public static final int maintab_select = 2131034250;
		public static final int menu_no = 2131034251;
		public static final int moodphrase = 2131034252;
		public static final int playlist_singer = 2131034261;
		public static final int weibo_first_background = 2131034369;

		/**
		 * These two are set apart by a blank line and listed in falling order: setting_959595 is
		 * 2131034298 and setting_363636 is 2131034297. Like every other field, each stands alone,
		 * so their order has no effect.
		 */
		public static final int setting_959595 = 2131034298;
		public static final int setting_363636 = 2131034297;
	}

	/**
	 * Strings values span 2131492880 to 2131493482. Every field except zone_info_level
	 * (2131493482) is at or below 2131493236, so that last field stands well apart from the rest
	 * of the group.
	 */
	public static final class Strings {
		public static final int app_name = 2131492880;
		public static final int cancel = R.string.cancel;
		public static final int default_fanchang_delete = R.string.default_fanchang_delete;
		public static final int dialog_close = R.string.dialog_close;
		public static final int entry_ac_toast = R.string.entry_ac_toast;
		public static final int gift_exp_begin = R.string.gift_exp_begin;
		public static final int gift_exp_end = R.string.gift_exp_end;
		public static final int gift_tail = R.string.gift_tail;
		public static final int hide_dialog = R.string.hide_dialog;
		public static final int hot_hechang = R.string.hot_hechang;
		public static final int hot_invate = R.string.hot_invate;
		public static final int listview_no_more = R.string.listview_no_more;
		public static final int main_hm_head_title = 2131493028;
		public static final int main_live_head_title = 2131493029;
		public static final int main_newpeople_head_title = 2131493030;
		public static final int main_select_head_title = 2131493031;
		public static final int no_headset_notice = 2131493061;
		public static final int ok = R.string.ok;
		public static final int player_all_fans_gift_btn = R.string.player_all_fans_gift_btn;
		public static final int player_fans_title = 2131493085;
		public static final int player_no_fans_gift_btn = 2131493086;
		public static final int playmusic_download = 2131493087;
		public static final int playmusic_hechang = 2131493088;
		public static final int playmusic_hechang_num1 = 2131493089;
		public static final int playmusic_hechang_num2 = 2131493090;
		public static final int playmusic_hechang_num_end_string = 2131493091;
		public static final int playmusic_hechang_num_string = 2131493092;
		public static final int playmusic_sing = 2131493093;
		public static final int playmusic_wanthechang = 2131493094;
		public static final int playmusic_wantsing = 2131493095;
		public static final int pull_to_refresh_from_bottom_pull_label = R.string.pull_to_refresh_from_bottom_pull_label;
		public static final int pull_to_refresh_from_bottom_refreshing_label = R.string.pull_to_refresh_from_bottom_refreshing_label;
		public static final int pull_to_refresh_from_bottom_release_label = R.string.pull_to_refresh_from_bottom_release_label;
		public static final int pull_to_refresh_pull_label = R.string.pull_to_refresh_pull_label;
		public static final int pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;
		public static final int pull_to_refresh_release_label = R.string.pull_to_refresh_release_label;
		public static final int relogin = 2131493121;
		public static final int room_gift = 2131493139;
		public static final int room_leave_dialog_tip = R.string.room_leave_dialog_tip;
		public static final int room_me = R.string.room_me;
		public static final int room_message_nickname_end = R.string.room_message_nickname_end;
		public static final int room_message_nickname_end_sec = R.string.room_message_nickname_end_sec;
		public static final int room_message_nickname_mid = R.string.room_message_nickname_mid;
		public static final int room_message_to_all = 2131493145;
		public static final int room_no_user_onmic = 2131493146;
		public static final int room_private_chat = 2131493147;
		public static final int room_public_chat = 2131493148;
		public static final int room_spend_top = 2131493149;
		public static final int room_sys_message_nick = R.string.room_sys_message_nick;
		public static final int share = 2131493188;
		public static final int title_for_install_lib = R.string.title_for_install_lib;
		public static final int tip = 2131493232;
		public static final int tip_for_entry_ac = 2131493233;
		public static final int tip_for_install_ac = 2131493234;
		public static final int title_for_install_ac = 2131493235;
		public static final int zone_info_level = R.string.zone_info_level;
	}

	/**
	 * Anims values span 2130771968 to 2130771992, below every other group shown. No field here
	 * takes 2130771971 to 2130771974 or 2130771979 to 2130771984.
	 */
	public static final class Anims {
		public static final int alpha_in = R.anim.alpha_in;
		public static final int alpha_out = R.anim.alpha_out;
		public static final int decelerate_quint = 2130771970;
		public static final int playmusic_alpha_in = R.anim.playmusic_alpha_in;
		public static final int playmusic_left_in = R.anim.playmusic_left_in;
		public static final int playmusic_slide_left_in = R.anim.playmusic_slide_left_in;
		public static final int push_bottom_in = R.anim.push_bottom_in;
		public static final int slide_in_from_bottom = R.anim.slide_in_from_bottom;
		public static final int slide_in_from_top = 2130771986;
		public static final int slide_left_in = 2130771987;
		public static final int slide_left_out = 2130771988;
		public static final int slide_out_to_bottom = R.anim.slide_out_to_bottom;
		public static final int slide_out_to_top = 2130771990;
		public static final int slide_right_in = 2130771991;
		public static final int slide_right_out = 2130771992;
	}

	/**
	 * Drawables spans 2131165184 to 2131166173, the widest range of any group here. Most
	 * neighbouring fields are not consecutive, so one field's value cannot be worked out from
	 * another's.
	 */
	public static final class Drawables {
		/**
		 * The nine ac_btn_ad_ fields are consecutive, in threes for left, middle and right, each
		 * three ordered bkg, normal, pressed. For example, ac_btn_ad_middle_pressed is
		 * ac_btn_ad_left_bkg 2131165184 + 5 = 2131165189.
		 */
		public static final int ac_btn_ad_left_bkg = 2131165184;
		public static final int ac_btn_ad_left_normal = 2131165185;
		public static final int ac_btn_ad_left_pressed = 2131165186;
		public static final int ac_btn_ad_middle_bkg = 2131165187;
		public static final int ac_btn_ad_middle_normal = 2131165188;
		public static final int ac_btn_ad_middle_pressed = 2131165189;
		public static final int ac_btn_ad_right_bkg = 2131165190;
		public static final int ac_btn_ad_right_normal = 2131165191;
		public static final int ac_btn_ad_right_pressed = 2131165192;
		public static final int ac_text_color_wallad_top_btn = 2131165193;
		public static final int app_icon = 2131165204;
		public static final int arrows_select = 2131165208;
		public static final int banner_default = 2131165212;
		public static final int bg_edit_text = 2131165215;
		public static final int bg_line_page_indicator = 2131165218;
		public static final int bg_line_page_indicator_selected = 2131165219;
		public static final int bg_livehall_text = 2131165220;
		public static final int bg_login_tips = 2131165221;
		public static final int bg_radio_group = 2131165222;
		public static final int bg_record = 2131165223;
		public static final int bg_room = 2131165224;
		public static final int bg_weibo_buttom = 2131165225;
		/**
		 * blue (2131165237), green (2131165467), red (2131165631) and yellow (2131166170) are
		 * spread far apart. The solid_ fields further down are six adjacent values, 2131165716 to
		 * 2131165721, and they are separate constants from these four.
		 */
		public static final int blue = 2131165237;
		public static final int btn_back_white = 2131165262;
		public static final int btn_i_want_singing = 2131165307;
		public static final int btn_room_video_close = 2131165363;
		public static final int btn_room_video_open = 2131165364;
		public static final int btn_select_video_status = 2131165369;
		public static final int btn_weibo_attention = 2131165390;
		public static final int connect_mic_btn = 2131165432;
		public static final int custom_tab_indicator_divider = 2131165444;
		public static final int default_my = R.drawable.default_my;
		public static final int default_no_result_tip = 2131165446;
		public static final int default_ovaled = R.drawable.default_ovaled;
		public static final int default_ovaled_corner = 2131165448;
		public static final int des_1 = R.drawable.des_1;
		public static final int des_2 = R.drawable.des_2;
		public static final int des_3 = R.drawable.des_3;
		public static final int des_4 = R.drawable.des_4;
		public static final int dialog_item_selector = 2131165454;
		public static final int gift_default = 2131165463;
		public static final int gradient_bg_down = 2131165465;
		public static final int gradient_bg_up = 2131165466;
		public static final int green = 2131165467;
		public static final int ic_launcher = 2131165474;
		public static final int icon_auth = 2131165486;
		public static final int icon_main_room_video = 2131165515;
		public static final int image_ovaled_corner_big = 2131165556;
		public static final int img_loading1 = 2131165557;
		public static final int indicator_bg_bottom = 2131165558;
		public static final int indicator_bg_top = 2131165559;
		public static final int list_item_select_bg = 2131165565;
		public static final int loading1 = 2131165572;
		public static final int message_unread_bg = 2131165576;
		public static final int player_attention_normal = 2131165600;
		public static final int player_buttom_bg = 2131165601;
		public static final int player_gift_icon = 2131165602;
		public static final int player_header_bg = 2131165603;
		public static final int player_progress_thumb_v6 = 2131165604;
		public static final int player_video_pause_v3 = R.drawable.player_video_pause_v3;
		public static final int player_video_playing_v3 = R.drawable.player_video_playing_v3;
		/**
		 * player_vip has a namesake in Ids with the value 2131231346, in the same way
		 * btn_i_want_singing above pairs with Ids.btn_i_want_singing.
		 */
		public static final int player_vip = 2131165607;
		public static final int player_weibo_forward = 2131165608;
		public static final int player_weibo_reply = 2131165609;
		public static final int popupwindow_arrows_down = 2131165613;
		public static final int popupwindow_arrows_up = 2131165614;
		public static final int pulltorefresh_down_arrow = R.drawable.pulltorefresh_down_arrow;
		public static final int pulltorefresh_up_arrow = R.drawable.pulltorefresh_up_arrow;
		public static final int red = 2131165631;
		public static final int room_bottom_btn_bg = 2131165658;
		public static final int room_getmic_btn = 2131165659;
		public static final int room_gift_btn = 2131165660;
		public static final int room_indentity_offline = 2131165661;
		public static final int room_indentity_online = R.drawable.room_indentity_online;
		public static final int room_more_button = 2131165663;
		public static final int room_people_num_icon = 2131165664;
		public static final int room_rank_button = 2131165665;
		public static final int room_sendmessage_btn = 2131165666;
		public static final int room_show = 2131165667;
		public static final int room_show_gift_inmessage_bg = 2131165668;
		public static final int room_spend_top_bg = 2131165669;
		public static final int room_spend_top_text = 2131165670;
		public static final int room_viewers_btn = 2131165671;
		public static final int room_zone_btn = 2131165672;
		public static final int roommessage_bg_selector_square_item = 2131165673;
		public static final int scrollbar = 2131165677;
		public static final int sdl_background_dark = 2131165678;
		public static final int sdl_background_light = 2131165679;
		public static final int seekbar_style = 2131165689;
		public static final int shape_bkg_user_info = 2131165692;
		public static final int solid_black = 2131165716;
		public static final int solid_blue = 2131165717;
		public static final int solid_green = 2131165718;
		public static final int solid_red = 2131165719;
		public static final int solid_white = 2131165720;
		public static final int solid_yellow = 2131165721;
		public static final int status_connect_mic = R.drawable.status_connect_mic;
		public static final int status_roomvideo = R.drawable.status_roomvideo;
		public static final int vip_icon = R.drawable.vip_icon;
		/**
		 * yellow holds 2131166170, the largest value in the group apart from zone_image_boy and
		 * zone_image_girl, which follow at 2131166172 and 2131166173.
		 */
		public static final int yellow = 2131166170;
		public static final int zone_image_boy = R.drawable.zone_image_boy;
		public static final int zone_image_girl = R.drawable.zone_image_girl;
	}

	/**
	 * Dimens values span 2131099648 to 2131099776, with LargeTextSize and TitleTextSize taking the
	 * two lowest.
	 */
	public static final class Dimens {
		public static final int LargeTextSize = 2131099648;
		public static final int TitleTextSize = 2131099649;
		public static final int btn_back_width = 2131099653;
		public static final int dialog_list_item_distance = 2131099669;
		public static final int dis_text_to_left_side = 2131099671;
		public static final int divider_height = 2131099672;
		public static final int edit_margin_left = 2131099673;
		public static final int edit_room_select_layout = 2131099674;
		/**
		 * Values in the grid_ run rise in the text order of the names, not the numeric order of
		 * the suffixes. So grid_2 (2131099685) is higher than grid_18 (2131099684), and grid_9
		 * (2131099703) is higher than grid_58 (2131099699). Comparing two of these fields by value
		 * says nothing about their suffixes.
		 */
		public static final int grid_1 = 2131099675;
		public static final int grid_10 = 2131099676;
		public static final int grid_11 = 2131099677;
		public static final int grid_12 = 2131099678;
		public static final int grid_13 = 2131099679;
		public static final int grid_14 = 2131099680;
		public static final int grid_15 = 2131099681;
		public static final int grid_16 = 2131099682;
		public static final int grid_17 = 2131099683;
		public static final int grid_18 = 2131099684;
		public static final int grid_2 = 2131099685;
		public static final int grid_20 = 2131099686;
		public static final int grid_26 = 2131099687;
		public static final int grid_27 = 2131099688;
		public static final int grid_28 = 2131099689;
		public static final int grid_3 = 2131099690;
		public static final int grid_4 = 2131099691;
		public static final int grid_43 = 2131099692;
		public static final int grid_44 = 2131099693;
		public static final int grid_45 = 2131099694;
		public static final int grid_46 = 2131099695;
		public static final int grid_5 = 2131099696;
		public static final int grid_55 = 2131099697;
		public static final int grid_57 = 2131099698;
		public static final int grid_58 = 2131099699;
		public static final int grid_6 = 2131099700;
		public static final int grid_7 = 2131099701;
		public static final int grid_8 = 2131099702;
		public static final int grid_9 = 2131099703;
		public static final int grid_90 = 2131099704;
		public static final int head_button_height = 2131099705;
		public static final int head_button_width = 2131099706;
		public static final int head_color_width = 2131099707;
		public static final int head_mid_button_height = 2131099708;
		public static final int head_mid_button_height_min = 2131099709;
		/**
		 * header_footer_left_right_padding (2131099710) and header_footer_top_bottom_padding
		 * (2131099712) skip one value between them. The indicator_ fields below step by two:
		 * 2131099729, 2131099731 and 2131099733.
		 */
		public static final int header_footer_left_right_padding = 2131099710;
		public static final int header_footer_top_bottom_padding = 2131099712;
		public static final int hot_adv_height_image = 2131099715;
		public static final int hot_adv_num_height_image = 2131099716;
		public static final int hot_adv_num_width_image = 2131099717;
		public static final int hot_adv_width_image = 2131099718;
		public static final int hot_item_height_image = 2131099719;
		public static final int hot_item_text_length = 2131099720;
		public static final int hot_item_width_image = 2131099721;
		public static final int hot_more_buttom = 2131099722;
		public static final int hot_more_right = 2131099723;
		public static final int hottest_live_name_bottom = 2131099724;
		public static final int hottest_live_name_bottom2 = 2131099725;
		public static final int hottest_live_name_left = 2131099726;
		public static final int hottest_live_text_bg_height = 2131099727;
		public static final int imagedetail_pager_margin = 2131099728;
		public static final int indicator_corner_radius = 2131099729;
		public static final int indicator_internal_padding = 2131099731;
		public static final int indicator_right_padding = 2131099733;
		public static final int item_weibo_combined_head = 2131099735;
		public static final int item_weibo_layout_margin = 2131099736;
		public static final int item_weibo_replyto_head = 2131099737;
		public static final int item_weibo_song_poster = 2131099738;
		public static final int item_weibo_user_head = 2131099739;
		public static final int login_edit_margin_left = 2131099740;
		public static final int login_third_btn_item_height = 2131099741;
		public static final int login_third_icon_width = 2131099742;
		public static final int play_progress_height = 2131099747;
		public static final int player_margin_left_right = 2131099748;
		public static final int playmusic_singer_height_image = 2131099749;
		public static final int playmusic_singer_width_image = 2131099750;
		public static final int radio_button_height = 2131099751;
		public static final int room_needpwd_width = 2131099753;
		public static final int room_viewer_list_name = 2131099754;
		public static final int search_singer_height_image = 2131099755;
		public static final int search_singer_width_image = 2131099756;
		public static final int second_tab_height = 2131099757;
		public static final int songlist_item_height = 2131099758;
		public static final int title_layout_height = 2131099764;
		public static final int title_layout_height_text = 2131099765;
		public static final int title_margin_top = 2131099766;
		public static final int tonging_view_margin = 2131099767;
		public static final int zone_user_height_image = 2131099775;
		public static final int zone_user_width_image = 2131099776;
	}

	/**
	 * The Styleable arrays repeat these numbers as literals instead of referring to these fields.
	 * Changing a value here does not change the arrays: if ptrMode were edited, PullToRefresh[12]
	 * would still hold 2130903087. Any edit must therefore be made in both places.
	 */
	public static final class Attrs {
		public static final int buttonBackgroundColorFocused = 2130903040;
		public static final int buttonBackgroundColorNormal = 2130903041;
		public static final int buttonBackgroundColorPressed = 2130903042;
		public static final int buttonSeparatorColor = 2130903043;
		public static final int buttonTextColor = 2130903044;
		public static final int dialogBackground = 2130903047;
		public static final int messageTextColor = 2130903061;
		/**
		 * The ptr fields are nineteen consecutive values, 2130903075 to 2130903093, which are
		 * exactly the contents of Styleable.PullToRefresh in the same order.
		 */
		public static final int ptrAdapterViewBackground = 2130903075;
		public static final int ptrAnimationStyle = 2130903076;
		public static final int ptrDrawable = 2130903077;
		public static final int ptrDrawableBottom = 2130903078;
		public static final int ptrDrawableEnd = 2130903079;
		public static final int ptrDrawableStart = 2130903080;
		public static final int ptrDrawableTop = 2130903081;
		public static final int ptrHeaderBackground = 2130903082;
		public static final int ptrHeaderSubTextColor = 2130903083;
		public static final int ptrHeaderTextAppearance = 2130903084;
		public static final int ptrHeaderTextColor = 2130903085;
		public static final int ptrListViewExtrasEnabled = 2130903086;
		public static final int ptrMode = 2130903087;
		public static final int ptrOverScroll = 2130903088;
		public static final int ptrRefreshableViewBackground = 2130903089;
		public static final int ptrRotateDrawableWhilePulling = 2130903090;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130903091;
		public static final int ptrShowIndicator = 2130903092;
		public static final int ptrSubHeaderTextAppearance = 2130903093;
		/**
		 * These three values, 2130903100 to 2130903102, are the contents of
		 * Styleable.StyledDialogs in the same order.
		 */
		public static final int sdlDialogStyle = 2130903100;
		public static final int sdlMessageTextStyle = 2130903101;
		public static final int sdlTitleTextStyle = 2130903102;
		/**
		 * titleSeparatorColor and titleTextColor_AC sit far above the other dialog attributes, but
		 * they supply the last two entries of Styleable.DialogStyle.
		 */
		public static final int titleSeparatorColor = 2130903128;
		public static final int titleTextColor_AC = 2130903129;
	}

	/**
	 * Each int[] here lists attribute values in ascending order. Each Name_attr constant is the
	 * position in the Name array of the attribute with that suffix, so data laid out in the
	 * array's order can be read by these indexes. The arrays are the only fields in this class
	 * that are not constant variables: their contents are built when Styleable is first
	 * initialised, and the compiler does not inline them.
	 */
	public static final class Styleable {
		/**
		 * The nine values are not contiguous; they jump from 2130903044 to 2130903047, then to
		 * 2130903061 and to 2130903128. An index therefore cannot be found by subtracting the
		 * first value, and the constants must be used instead. Tracing one:
		 * DialogStyle_dialogBackground is 5, DialogStyle[5] is 2130903047, and that equals
		 * Attrs.dialogBackground.
		 */
		public static final int[] DialogStyle = { 2130903040, 2130903041, 2130903042, 2130903043, 2130903044,
				2130903047, 2130903061, 2130903128, 2130903129 };
		/**
		 * Indexes 0 to 8 must equal the positions in DialogStyle. Inserting a value anywhere in
		 * the array shifts every later position, so every later index constant has to be
		 * renumbered to match.
		 */
		public static final int DialogStyle_buttonBackgroundColorFocused = 0;
		public static final int DialogStyle_buttonBackgroundColorNormal = 1;
		public static final int DialogStyle_buttonBackgroundColorPressed = 2;
		public static final int DialogStyle_buttonSeparatorColor = 3;
		public static final int DialogStyle_buttonTextColor = 4;
		public static final int DialogStyle_dialogBackground = 5;
		public static final int DialogStyle_messageTextColor = 6;
		public static final int DialogStyle_titleSeparatorColor = 7;
		public static final int DialogStyle_titleTextColor_AC = 8;
		public static final int[] PullToRefresh = R.styleable.PullToRefresh;
		public static final int PullToRefresh_ptrAdapterViewBackground = R.styleable.PullToRefresh_ptrAdapterViewBackground;
		public static final int PullToRefresh_ptrAnimationStyle = 1;
		public static final int PullToRefresh_ptrDrawable = 2;
		public static final int PullToRefresh_ptrDrawableBottom = 3;
		public static final int PullToRefresh_ptrDrawableEnd = 4;
		public static final int PullToRefresh_ptrDrawableStart = 5;
		public static final int PullToRefresh_ptrDrawableTop = 6;
		public static final int PullToRefresh_ptrHeaderBackground = R.styleable.PullToRefresh_ptrHeaderBackground;
		public static final int PullToRefresh_ptrHeaderSubTextColor = R.styleable.PullToRefresh_ptrHeaderSubTextColor;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
		public static final int PullToRefresh_ptrHeaderTextColor = R.styleable.PullToRefresh_ptrHeaderTextColor;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
		public static final int PullToRefresh_ptrMode = R.styleable.PullToRefresh_ptrMode;
		public static final int PullToRefresh_ptrOverScroll = 13;
		public static final int PullToRefresh_ptrRefreshableViewBackground = R.styleable.PullToRefresh_ptrRefreshableViewBackground;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
		public static final int PullToRefresh_ptrShowIndicator = 17;
		/**
		 * The last index is 18, one less than the array's nineteen entries. Adding an attribute at
		 * the end means a new index of 19 and an array of twenty values.
		 */
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
		/**
		 * Three entries in ascending order. StyledDialogs_sdlTitleTextStyle is 2, and
		 * StyledDialogs[2] is 2130903102, which matches Attrs.sdlTitleTextStyle.
		 */
		public static final int[] StyledDialogs = { 2130903100, 2130903101, 2130903102 };
		public static final int StyledDialogs_sdlDialogStyle = 0;
		public static final int StyledDialogs_sdlMessageTextStyle = 1;
		public static final int StyledDialogs_sdlTitleTextStyle = 2;
	}

	/**
	 * Style values span 2131558401 to 2131558524. As elsewhere, declaration order and value order
	 * differ in places: DialogWindow_ButtonBar_AlertDialog (2131558415) is listed after
	 * DialogWindowTitle_DeviceDefault (2131558417).
	 */
	public static final class Style {
		public static final int ACTheme = 2131558401;
		public static final int DialogStyleDark = 2131558409;
		public static final int DialogStyleLight = 2131558410;
		public static final int DialogStyleLight_Custom = 2131558411;
		public static final int DialogWindowTitle = 2131558416;
		public static final int DialogWindowTitle_DeviceDefault = 2131558417;
		public static final int DialogWindow_ButtonBar_AlertDialog = 2131558415;
		/**
		 * The SDL fields take eighteen consecutive values, 2131558419 to 2131558436, rising in the
		 * same order as their names.
		 */
		public static final int SDL = 2131558419;
		public static final int SDL_Button = 2131558420;
		public static final int SDL_ButtonSeparator = 2131558421;
		public static final int SDL_DatePicker = 2131558422;
		public static final int SDL_Dialog = 2131558423;
		public static final int SDL_Group = 2131558424;
		public static final int SDL_Group_ButtonPanel = 2131558425;
		public static final int SDL_Group_Content = 2131558426;
		public static final int SDL_Group_Horizontal = 2131558427;
		public static final int SDL_Group_Horizontal_ButtonPanel = 2131558428;
		public static final int SDL_Group_Wrap = 2131558429;
		public static final int SDL_HorizontalSeparator = 2131558430;
		public static final int SDL_ListView = 2131558431;
		public static final int SDL_Progress = 2131558432;
		public static final int SDL_TextView = 2131558433;
		public static final int SDL_TextView_Message = 2131558434;
		public static final int SDL_TextView_Title = 2131558435;
		public static final int SDL_TitleSeparator = 2131558436;
		public static final int Theme_DeviceDefault_Dialog = 2131558441;
		public static final int Theme_DeviceDefault_Dialog_Alert = 2131558442;
		public static final int activityAnimation = 2131558454;
		/**
		 * fill_fill and fill_wrap (2131558458, 2131558459) are far from wrap_fill and wrap_wrap
		 * (2131558523, 2131558524), even though the four names form one family.
		 */
		public static final int fill_fill = 2131558458;
		public static final int fill_wrap = 2131558459;
		public static final int msg_small_user_authicon = 2131558462;
		public static final int msg_small_user_level = 2131558463;
		public static final int msg_small_user_sex = 2131558464;
		public static final int no_result_tip_text = 2131558467;
		/**
		 * room_message_message, room_message_nickname and room_message_nickname_mid share their
		 * names with fields in Ids, which hold 2131231473, 2131231474 and 2131231476. A Style
		 * reference must be qualified to get the values here.
		 */
		public static final int room_message_message = 2131558471;
		public static final int room_message_message_ingift = 2131558472;
		public static final int room_message_message_new = 2131558473;
		public static final int room_message_nickname = 2131558474;
		public static final int room_message_nickname_mid = 2131558475;
		public static final int room_message_nickname_mid_new = 2131558476;
		public static final int room_message_nickname_new = 2131558477;
		public static final int room_time = 2131558478;
		public static final int small_user_authicon = 2131558479;
		public static final int small_user_level = 2131558480;
		/**
		 * The text_ fields take eight consecutive values, 2131558489 to 2131558496, in the same
		 * order as their names.
		 */
		public static final int text_black_grey_16dip = 2131558489;
		public static final int text_deal_10sp = 2131558490;
		public static final int text_deal_14sp = 2131558491;
		public static final int text_hot_room_item = 2131558492;
		public static final int text_message_unread_style = 2131558493;
		public static final int text_weibo_button = 2131558494;
		public static final int text_weibo_player_time = 2131558495;
		public static final int text_white_18sp = 2131558496;
		public static final int wrap_fill = 2131558523;
		public static final int wrap_wrap = 2131558524;
	}
}
