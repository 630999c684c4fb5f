package com.melnodex.cailing;

public final class R {

	public static final class styleable {
		public static final int CirclePageIndicator_android_background = 1;
		public static final int CirclePageIndicator_android_orientation = 0;
		public static final int CirclePageIndicator_centered = 2;
		public static final int CirclePageIndicator_fillColor = 3;
		public static final int CirclePageIndicator_pageColor = 4;
		public static final int CirclePageIndicator_radius = 5;
		public static final int CirclePageIndicator_snap = 6;
		public static final int CirclePageIndicator_strokeColor = 7;
		public static final int CirclePageIndicator_strokeWidth = 8;
		public static final int DialogStyle_buttonBackgroundColorFocused = 0;
		public static final int DialogStyle_buttonBackgroundColorNormal = 1;
		public static final int DialogStyle_buttonBackgroundColorPressed = 2;
		public static final int DialogStyle_buttonSeparatorColor = 3;
		public static final int DialogStyle_buttonTextColor = 4;
		public static final int DialogStyle_dialogBackground = 5;
		public static final int DialogStyle_messageTextColor = 6;
		public static final int DialogStyle_titleSeparatorColor = 7;
		public static final int DialogStyle_titleTextColor_AC = 8;
		public static final int IndexListView_scroller_bar_bkg_focus = 0;
		public static final int IndexListView_scroller_bar_bkg_normal = 1;
		public static final int IndexListView_scroller_text_color_focus = 2;
		public static final int IndexListView_scroller_text_color_normal = 3;
		public static final int IndexListView_scroller_text_color_selected = 4;
		public static final int LinePageIndicator_android_background = 0;
		public static final int LinePageIndicator_centered = 1;
		public static final int LinePageIndicator_gapWidth = 2;
		public static final int LinePageIndicator_lineWidth = 3;
		public static final int LinePageIndicator_selectedColor = 4;
		public static final int LinePageIndicator_strokeWidth = 5;
		public static final int LinePageIndicator_unselectedColor = 6;
		public static final int PagerSlidingTabStrip_pstsDividerColor = 0;
		public static final int PagerSlidingTabStrip_pstsDividerPadding = 1;
		public static final int PagerSlidingTabStrip_pstsIndicatorColor = 2;
		public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
		public static final int PagerSlidingTabStrip_pstsScrollOffset = 4;
		public static final int PagerSlidingTabStrip_pstsShouldExpand = 5;
		public static final int PagerSlidingTabStrip_pstsTabBackground = 6;
		public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 7;
		public static final int PagerSlidingTabStrip_pstsTabTextColor = 8;
		public static final int PagerSlidingTabStrip_pstsTextAllCaps = 9;
		public static final int PagerSlidingTabStrip_pstsUnderlineColor = 10;
		public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 11;
		public static final int PullToRefresh_ptrAdapterViewBackground = 0;
		public static final int PullToRefresh_ptrAnimationStyle = 1;
		public static final int PullToRefresh_ptrDrawable = 2;
		public static final int PullToRefresh_ptrDrawableBottom = 3;
		public static final int PullToRefresh_ptrDrawableEnd = 4;
		public static final int PullToRefresh_ptrDrawableStart = 5;
		public static final int PullToRefresh_ptrDrawableTop = 6;
		public static final int PullToRefresh_ptrHeaderBackground = 7;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
		public static final int PullToRefresh_ptrHeaderTextColor = 10;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
		public static final int PullToRefresh_ptrMode = 12;
		public static final int PullToRefresh_ptrOverScroll = 13;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
		public static final int PullToRefresh_ptrShowIndicator = 17;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
		public static final int StyledDialogs_sdlDialogStyle = 0;
		public static final int StyledDialogs_sdlMessageTextStyle = 1;
		public static final int StyledDialogs_sdlTitleTextStyle = 2;
		public static final int TaoPullToRefresh_taoAdapterViewBackground = 0;
		public static final int TaoPullToRefresh_taoAnimationStyle = 1;
		public static final int TaoPullToRefresh_taoDrawable = 2;
		public static final int TaoPullToRefresh_taoDrawableBottom = 3;
		public static final int TaoPullToRefresh_taoDrawableEnd = 4;
		public static final int TaoPullToRefresh_taoDrawableStart = 5;
		public static final int TaoPullToRefresh_taoDrawableTop = 6;
		public static final int TaoPullToRefresh_taoHeaderBackground = 7;
		public static final int TaoPullToRefresh_taoHeaderSubTextColor = 8;
		public static final int TaoPullToRefresh_taoHeaderTextAppearance = 9;
		public static final int TaoPullToRefresh_taoHeaderTextColor = 10;
		public static final int TaoPullToRefresh_taoListViewExtrasEnabled = 11;
		public static final int TaoPullToRefresh_taoMode = 12;
		public static final int TaoPullToRefresh_taoOverScroll = 13;
		public static final int TaoPullToRefresh_taoRefreshableViewBackground = 14;
		public static final int TaoPullToRefresh_taoRotateDrawableWhilePulling = 15;
		public static final int TaoPullToRefresh_taoScrollingWhileRefreshingEnabled = 16;
		public static final int TaoPullToRefresh_taoShowIndicator = 17;
		public static final int TaoPullToRefresh_taoSubHeaderTextAppearance = 18;
		public static final int TitlePageIndicator_android_background = 2;
		public static final int TitlePageIndicator_android_textColor = 1;
		public static final int TitlePageIndicator_android_textSize = 0;
		public static final int TitlePageIndicator_clipPadding = 3;
		public static final int TitlePageIndicator_footerColor = 4;
		public static final int TitlePageIndicator_footerIndicatorHeight = 5;
		public static final int TitlePageIndicator_footerIndicatorStyle = 6;
		public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
		public static final int TitlePageIndicator_footerLineHeight = 8;
		public static final int TitlePageIndicator_footerPadding = 9;
		public static final int TitlePageIndicator_linePosition = 10;
		public static final int TitlePageIndicator_selectedBold = 11;
		public static final int TitlePageIndicator_selectedColor = 12;
		public static final int TitlePageIndicator_titlePadding = 13;
		public static final int TitlePageIndicator_topPadding = 14;
		public static final int UnderlinePageIndicator_android_background = 0;
		public static final int UnderlinePageIndicator_fadeDelay = 1;
		public static final int UnderlinePageIndicator_fadeLength = 2;
		public static final int UnderlinePageIndicator_fades = 3;
		public static final int UnderlinePageIndicator_selectedColor = 4;
		public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
		public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
		public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsDividerColor = 0;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsDividerPadding = 1;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsIndicatorColor = 2;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsIndicatorHeight = 3;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsScrollOffset = 4;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsShouldExpand = 5;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsTabBackground = 6;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsTabPaddingLeftRight = 7;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsTextAllCaps = 8;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsUnderlineColor = 9;
		public static final int wallpaperdd_PagerSlidingTabStrip_wallpaperdd_pstsUnderlineHeight = 10;
		public static final int wallpaperdd_RoundedImageView_android_scaleType = 0;
		public static final int wallpaperdd_RoundedImageView_wallpaperdd_border_color = 1;
		public static final int wallpaperdd_RoundedImageView_wallpaperdd_border_width = 2;
		public static final int wallpaperdd_RoundedImageView_wallpaperdd_corner_radius = 3;
		public static final int wallpaperdd_RoundedImageView_wallpaperdd_is_oval = 4;
		public static final int wallpaperdd_RoundedImageView_wallpaperdd_round_background = 5;
		public static final int[] CirclePageIndicator = { 0x10100c4, 0x10100d4,
				0x7f030005, 0x7f03000b, 0x7f030016, 0x7f030036, 0x7f030041,
				0x7f030042, 0x7f030043 };
		public static final int[] DialogStyle = { 0x7f030000, 0x7f030001,
				0x7f030002, 0x7f030003, 0x7f030004, 0x7f030007, 0x7f030015,
				0x7f030058, 0x7f030059 };
		public static final int[] IndexListView = { 0x7f030037, 0x7f030038,
				0x7f030039, 0x7f03003a, 0x7f03003b };
		public static final int[] LinePageIndicator = { 0x10100d4, 0x7f030005,
				0x7f030012, 0x7f030014, 0x7f030040, 0x7f030043, 0x7f03005b };
		public static final int[] PagerSlidingTabStrip = { 0x7f030017,
				0x7f030018, 0x7f030019, 0x7f03001a, 0x7f03001b, 0x7f03001c,
				0x7f03001d, 0x7f03001e, 0x7f03001f, 0x7f030020, 0x7f030021,
				0x7f030022 };
		public static final int[] PullToRefresh = { 0x7f030023, 0x7f030024,
				0x7f030025, 0x7f030026, 0x7f030027, 0x7f030028, 0x7f030029,
				0x7f03002a, 0x7f03002b, 0x7f03002c, 0x7f03002d, 0x7f03002e,
				0x7f03002f, 0x7f030030, 0x7f030031, 0x7f030032, 0x7f030033,
				0x7f030034, 0x7f030035 };
		public static final int[] StyledDialogs = { 0x7f03003c, 0x7f03003d,
				0x7f03003e };
		public static final int[] TaoPullToRefresh = { 0x7f030044, 0x7f030045,
				0x7f030046, 0x7f030047, 0x7f030048, 0x7f030049, 0x7f03004a,
				0x7f03004b, 0x7f03004c, 0x7f03004d, 0x7f03004e, 0x7f03004f,
				0x7f030050, 0x7f030051, 0x7f030052, 0x7f030053, 0x7f030054,
				0x7f030055, 0x7f030056 };
		public static final int[] TitlePageIndicator = { 0x1010095, 0x1010098,
				0x10100d4, 0x7f030006, 0x7f03000c, 0x7f03000d, 0x7f03000e,
				0x7f03000f, 0x7f030010, 0x7f030011, 0x7f030013, 0x7f03003f,
				0x7f030040, 0x7f030057, 0x7f03005a };
		public static final int[] UnderlinePageIndicator = { 0x10100d4,
				0x7f030008, 0x7f030009, 0x7f03000a, 0x7f030040 };
		public static final int[] ViewPagerIndicator = { 0x7f03005c,
				0x7f03005d, 0x7f03005e, 0x7f03005f, 0x7f030060, 0x7f030061 };

		public static final int[] wallpaperdd_PagerSlidingTabStrip = {
				0x7f030066, 0x7f030067, 0x7f030068, 0x7f030069, 0x7f03006a,
				0x7f03006b, 0x7f03006c, 0x7f03006d, 0x7f03006e, 0x7f03006f,
				0x7f030070 };
		public static final int[] wallpaperdd_RoundedImageView = {
				0x101011d, 0x7f030062, 0x7f030063, 0x7f030064, 0x7f030065,
				0x7f030071 };
	}

	public static final class style {
		public static final int ACPLDialog = 0x7f0d0000;
		public static final int ACTheme = 0x7f0d0001;
		public static final int AppBaseTheme = 0x7f0d0002;
		public static final int BdimgTitleTheme = 0x7f0d0003;
		public static final int CustomTabPageIndicator = 0x7f0d0004;
		public static final int CustomTabPageIndicator_Text = 0x7f0d0005;
		public static final int CustomWindowTitleBackground = 0x7f0d0006;
		public static final int Dialog = 0x7f0d0007;
		public static final int DialogAnimation = 0x7f0d0008;
		public static final int DialogStyleDark = 0x7f0d0009;
		public static final int DialogStyleLight = 0x7f0d000a;
		public static final int DialogStyleLight_Custom = 0x7f0d000b;
		public static final int DialogText_ButtonText = 0x7f0d000c;
		public static final int DialogText_Message = 0x7f0d000d;
		public static final int DialogText_Title = 0x7f0d000e;
		public static final int DialogWindowTitle = 0x7f0d0010;
		public static final int DialogWindowTitle_DeviceDefault = 0x7f0d0011;
		public static final int DialogWindow_ButtonBar_AlertDialog = 0x7f0d000f;
		public static final int MelnoDexDialog = 0x7f0d0012;
		public static final int SDL = 0x7f0d0013;
		public static final int SDL_Button = 0x7f0d0014;
		public static final int SDL_ButtonSeparator = 0x7f0d0015;
		public static final int SDL_DatePicker = 0x7f0d0016;
		public static final int SDL_Dialog = 0x7f0d0017;
		public static final int SDL_Group = 0x7f0d0018;
		public static final int SDL_Group_ButtonPanel = 0x7f0d0019;
		public static final int SDL_Group_Content = 0x7f0d001a;
		public static final int SDL_Group_Horizontal = 0x7f0d001b;
		public static final int SDL_Group_Horizontal_ButtonPanel = 0x7f0d001c;
		public static final int SDL_Group_Wrap = 0x7f0d001d;
		public static final int SDL_HorizontalSeparator = 0x7f0d001e;
		public static final int SDL_ListView = 0x7f0d001f;
		public static final int SDL_Progress = 0x7f0d0020;
		public static final int SDL_TextView = 0x7f0d0021;
		public static final int SDL_TextView_Message = 0x7f0d0022;
		public static final int SDL_TextView_Title = 0x7f0d0023;
		public static final int SDL_TitleSeparator = 0x7f0d0024;
		public static final int StyleSearchAcitivy = 0x7f0d0025;
		public static final int StyledIndicators = 0x7f0d0026;
		public static final int TextAppearance_TabPageIndicator = 0x7f0d0027;
		public static final int Theme_AppStartLoad = 0x7f0d0028;
		public static final int Theme_DeviceDefault_Dialog = 0x7f0d0029;
		public static final int Theme_DeviceDefault_Dialog_Alert = 0x7f0d002a;
		public static final int Theme_PageIndicatorDefaults = 0x7f0d002b;
		public static final int Theme_UMDefault = 0x7f0d002c;
		public static final int Theme_UMDialog = 0x7f0d002d;
		public static final int Transparent = 0x7f0d002e;
		public static final int UmengActionBarItem = 0x7f0d002f;
		public static final int UmengActionbarDefault = 0x7f0d0030;
		public static final int WebActivityTitleTheme = 0x7f0d0031;
		public static final int Widget = 0x7f0d0032;
		public static final int Widget_IconPageIndicator = 0x7f0d0033;
		public static final int Widget_TabPageIndicator = 0x7f0d0034;
		public static final int WindowStyle = 0x7f0d0035;
		public static final int activityAnimation = 0x7f0d0036;
		public static final int melnodex_dialog_theme = 0x7f0d0037;
		public static final int melnodex_progress_style = 0x7f0d0038;
		public static final int editbox = 0x7f0d0039;
		public static final int fill_fill = 0x7f0d003a;
		public static final int fill_wrap = 0x7f0d003b;
		public static final int give_cailing_dialog_style = 0x7f0d003c;
		public static final int menuPopupStyle = 0x7f0d003d;
		public static final int msg_small_user_authicon = 0x7f0d003e;
		public static final int msg_small_user_level = 0x7f0d003f;
		public static final int msg_small_user_sex = 0x7f0d0040;
		public static final int mySpinnerStyle = 0x7f0d0041;
		public static final int navi_btn = 0x7f0d0042;
		public static final int no_result_tip_text = 0x7f0d0043;
		public static final int record_adjust_btn = 0x7f0d0044;
		public static final int ring_save_btn = 0x7f0d0045;
		public static final int ringitem_btn = 0x7f0d0046;
		public static final int room_message_message = 0x7f0d0047;
		public static final int room_message_message_ingift = 0x7f0d0048;
		public static final int room_message_message_new = 0x7f0d0049;
		public static final int room_message_nickname = 0x7f0d004a;
		public static final int room_message_nickname_mid = 0x7f0d004b;
		public static final int room_message_nickname_mid_new = 0x7f0d004c;
		public static final int room_message_nickname_new = 0x7f0d004d;
		public static final int room_time = 0x7f0d004e;
		public static final int small_user_authicon = 0x7f0d004f;
		public static final int small_user_level = 0x7f0d0050;
		public static final int taobao_xp_cloud_dialog_animation = 0x7f0d0051;
		public static final int taobao_xp_dialog_animations = 0x7f0d0052;
		public static final int taobao_xp_dialog_download = 0x7f0d0053;
		public static final int taobao_xp_dialog_download_window = 0x7f0d0054;
		public static final int taobao_xp_suppose_cell_image = 0x7f0d0055;
		public static final int taobao_xp_suppose_cell_text = 0x7f0d0056;
		public static final int taobao_xp_welcome_dialog_animation = 0x7f0d0057;
		public static final int taobao_xp_welcome_dialog_style = 0x7f0d0058;
		public static final int text_black_grey_16dip = 0x7f0d0059;
		public static final int text_deal_10sp = 0x7f0d005a;
		public static final int text_deal_14sp = 0x7f0d005b;
		public static final int text_hot_room_item = 0x7f0d005c;
		public static final int text_message_unread_style = 0x7f0d005d;
		public static final int text_weibo_button = 0x7f0d005e;
		public static final int text_weibo_player_time = 0x7f0d005f;
		public static final int text_white_18sp = 0x7f0d0060;
		public static final int txt_record_chrono = 0x7f0d0061;
		public static final int txt_record_dark = 0x7f0d0062;
		public static final int txt_record_green = 0x7f0d0063;
		public static final int txt_record_instructions = 0x7f0d0064;
		public static final int umeng_socialize_action_bar_item_im = 0x7f0d0065;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f0d0066;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f0d0067;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f0d0068;
		public static final int umeng_socialize_dialog_animations = 0x7f0d0069;
		public static final int umeng_socialize_divider = 0x7f0d006a;
		public static final int umeng_socialize_edit_padding = 0x7f0d006b;
		public static final int umeng_socialize_list_item = 0x7f0d006c;
		public static final int umeng_socialize_popup_dialog = 0x7f0d006d;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f0d006e;
		public static final int umeng_socialize_shareboard_animation = 0x7f0d006f;
		public static final int wallpaperdd_AppBaseTheme = 0x7f0d0070;
		public static final int wallpaperdd_AppTheme = 0x7f0d0071;
		public static final int wallpaperdd_BdimgTitleTheme = 0x7f0d0072;
		public static final int wallpaperdd_CustomWindowTitleBackground = 0x7f0d0073;
		public static final int wallpaperdd_MelnoDexDialog = 0x7f0d0074;
		public static final int wallpaperdd_bdimg_progress_style = 0x7f0d0075;
		public static final int wallpaperdd_menuPopupStyle = 0x7f0d0076;
		public static final int wallpaperdd_previewicon_anim_style = 0x7f0d0077;
		public static final int wallpaperdd_previewtop_anim_style = 0x7f0d0078;
		public static final int wallpaperdd_similar_pic_popup_anim_style = 0x7f0d0079;
		public static final int wallpaperdd_sort_by_window_anim_style = 0x7f0d007a;
		public static final int wrap_fill = 0x7f0d007b;
		public static final int wrap_wrap = 0x7f0d007c;
	}

	public static final class string {
		public static final int Email = 0x7f0c0000;
		public static final int QQ = 0x7f0c0001;
		public static final int Soaring_list = 0x7f0c0002;
		public static final int about = 0x7f0c0003;
		public static final int about_info_header = 0x7f0c0004;
		public static final int add_favorite_suc = 0x7f0c0005;
		public static final int adjust = 0x7f0c0006;
		public static final int adjust_back = 0x7f0c0007;
		public static final int adjust_forward = 0x7f0c0008;
		public static final int album = 0x7f0c0009;
		public static final int alternatives_header = 0x7f0c000a;
		public static final int app_intro1 = 0x7f0c000b;
		public static final int app_intro2 = 0x7f0c000c;
		public static final int app_intro3 = 0x7f0c000d;
		public static final int app_intro4 = 0x7f0c000e;
		public static final int app_intro5 = 0x7f0c000f;
		public static final int app_name = 0x7f0c0010;
		public static final int app_title = 0x7f0c0011;
		public static final int app_version_prefix = 0x7f0c0012;
		public static final int app_wall_title = 0x7f0c0013;
		public static final int area_list = 0x7f0c0014;
		public static final int auth_code = 0x7f0c0015;
		public static final int auth_code_send_to = 0x7f0c0016;
		public static final int back = 0x7f0c0017;
		public static final int buy_cailing_confirm = 0x7f0c0018;
		public static final int buy_cailing_hint_cmcc = 0x7f0c0019;
		public static final int buy_cailing_hint_ctcc = 0x7f0c001a;
		public static final int buy_cailing_title = 0x7f0c001b;
		public static final int cache_file_prefix = 0x7f0c001c;
		public static final int cailing = 0x7f0c001d;
		public static final int cailing_already_have = 0x7f0c001e;
		public static final int cailing_buy_suc = 0x7f0c001f;
		public static final int cailing_intro = 0x7f0c0020;
		public static final int cailing_list = 0x7f0c0021;
		public static final int cailing_manage = 0x7f0c0022;
		public static final int camera = 0x7f0c0023;
		public static final int cancel = 0x7f0c0024;
		public static final int category_header = 0x7f0c0025;
		public static final int category_navi = 0x7f0c0026;
		public static final int change_area = 0x7f0c0027;
		public static final int change_batch = 0x7f0c0028;
		public static final int change_ring_hint = 0x7f0c0029;
		public static final int change_ring_name = 0x7f0c002a;
		public static final int choose_song = 0x7f0c002b;
		public static final int clean_cache_confirm = 0x7f0c002c;
		public static final int clean_cache_suc = 0x7f0c002d;
		public static final int clean_list_confirm = 0x7f0c002e;
		public static final int cleaning_cache = 0x7f0c002f;
		public static final int cmcc = 0x7f0c0030;
		public static final int cmcc_auth_hint = 0x7f0c0031;
		public static final int cmcc_manage_hint = 0x7f0c0032;
		public static final int cmcc_member_open_des = 0x7f0c0033;
		public static final int cmcc_num = 0x7f0c0034;
		public static final int cmcc_sms_auth_dialog_title = 0x7f0c0035;
		public static final int code_hint = 0x7f0c0036;
		public static final int collect_ring = 0x7f0c0037;
		public static final int comic_and_game_header = 0x7f0c0038;
		public static final int contact = 0x7f0c0039;
		public static final int contact_info_hint = 0x7f0c003a;
		public static final int contact_way = 0x7f0c003b;
		public static final int continus_play_close = 0x7f0c003c;
		public static final int continus_play_open = 0x7f0c003d;
		public static final int cropimg_cancelbtn_title = 0x7f0c003e;
		public static final int cropimg_savebtn_title = 0x7f0c003f;
		public static final int ctcc = 0x7f0c0040;
		public static final int ctcc_auth_hint = 0x7f0c0041;
		public static final int ctcc_input_phone_hint = 0x7f0c0042;
	}
}
