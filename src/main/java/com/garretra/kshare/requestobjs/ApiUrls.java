/*
 * Maps each APIKey request kind to the URL string a request should be sent to. getUrl switches on
 * the key and, for most keys, passes a fixed endpoint name to lookupUrl. lookupUrl checks the
 * public urlOverrides map first and otherwise falls back to RequestUrls.endpoints. A few keys get
 * a literal URL that no override can change. Because urlOverrides is static and read on every
 * lookup, an entry put into it affects every later getUrl call for keys that route to that name,
 * with nothing to call in between.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;

import java.util.HashMap;

/**
 * Every member is static, so all callers of getUrl and lookupUrl work against the same override
 * table rather than a per-instance copy.
 */
public class ApiUrls
{

    private static String baseUrl = "";
    /**
     * Replacements keyed by endpoint name, consulted by lookupUrl before the default table. Keys
     * are the same strings getUrl passes in, such as "user_login", and a value that is null or
     * empty counts as no override. Nothing in this class writes to it, so any entries come from
     * outside code putting them into this public field.
     */
    public static HashMap<String, String> urlOverrides = new HashMap<>();
    public static void reset()
    {

    }

    /**
     * Resolves a request kind in one pass: each case either calls lookupUrl with an endpoint name
     * or assigns a literal, then breaks to the single return. A key with no case leaves webapi at
     * null, so callers get null back for it. A null key makes the enum switch throw
     * NullPointerException before any case is tried.
     */
    public static String getUrl(APIKey key)
    {
        // Starts at null so that a key not matched by any case reaches the return as null.
        String webapi = null;
        // Cases stacked with no statement between them fall through to the same lookup, so those
        // keys always share one URL.
        switch (key)
        {
            // Each endpoint name is a category prefix (user_, weibo_, live_, family_ and so on)
            // followed by an action. The same string is the key in urlOverrides and in
            // RequestUrls.endpoints, so renaming one here without matching both tables breaks the
            // mapping for that key.
            case APIKey_CheckNickName:
                webapi = lookupUrl("user_checknickname");
                break;
            case APIKey_SearchUser:
                webapi = lookupUrl("user_search");
                break;
            case APIKey_GetUserInfo:
                webapi = lookupUrl("user_info");
                break;
            case APIKey_GetDialogUserInfo:
                webapi = lookupUrl("user_simple_user_info");
                break;
            case APIKey_UserFans:
                webapi = lookupUrl("user_fans");
                break;
            case APIKey_UserFollowers:
                webapi = lookupUrl("user_follow");
                break;
            case APIKey_GetUserFace:
                webapi = lookupUrl("user_getface");
                break;
            // Both level-image keys fall through to one lookup, so an override on "level_levelimg"
            // changes the URL for both at once.
            case APIKey_GetLevelImgUrl:
            case APIKey_Level_Img:
                webapi = lookupUrl("level_levelimg");
                break;
            case APIKey_UserRelationship:
            case APIKey_UserRelationship_GetRelation:
                webapi = lookupUrl("user_relationship");
                break;
            // Follow and unfollow resolve separate names ("user_follownew", "user_followdel"). The
            // two relationship query keys above share "user_relationship", so queries and changes
            // can be overridden independently.
            case APIKey_UserRelationship_SetFollow:
                webapi = lookupUrl("user_follownew");
                break;
            case APIKey_UserRelationship_SetUnfollow:
                webapi = lookupUrl("user_followdel");
                break;
            case APIKey_UserBlack_Add:
                webapi = lookupUrl("user_blacklistadd");
                break;
            case APIKey_UserBlack_Del:
                webapi = lookupUrl("user_blacklistdel");
                break;
            case APIKey_UserBlack_Check:
                webapi = lookupUrl("user_blacklistcheck");
                break;
            // The white-list keys resolve names under live_ rather than user_ like the black-list
            // keys around them, so overriding "user_blacklistadd" leaves white-list additions
            // untouched.
            case APIKey_UserWhite_Add:
                webapi = lookupUrl("live_addtowhitelist");
                break;
            case APIKey_UserWhite_Del:
                webapi = lookupUrl("live_delfromwhitelist");
                break;
            case APIKey_UserWhite_Check:
                webapi = lookupUrl("live_checkinwhitelist");
                break;
            case APIKey_UserBlack_List:
                webapi = lookupUrl("user_blacklist");
                break;
            case APIKey_UserBlack_ShortList:
                webapi = lookupUrl("user_blacklistshort");
                break;
            // Each topic-list kind, including the filtered and short variants, has its own name,
            // so each list can be redirected without affecting the others.
            case APIKey_WeiboList_Post:
                webapi = lookupUrl("user_recent_topics");
                break;
            case APIKey_WeiboList_CommentMe:
                webapi = lookupUrl("user_commentme_topics");
                break;
            case APIKey_WeiboList_AtMe:
                webapi = lookupUrl("user_atme_topics");
                break;
            case APIKey_WeiboList_Friends:
                webapi = lookupUrl("user_myfriend_topics");
                break;
            case APIKey_WeiboList_Friends_Original:
                webapi = lookupUrl("user_myfriend_topics_filter");
                break;
            case APIKey_WeiboList_Favorite:
                webapi = lookupUrl("user_myfavorite_topics");
                break;
            case APIKey_WeiboList_Favorite_Short:
                webapi = lookupUrl("user_myfavorite_topics_short");
                break;
            case APIKey_UserFollowList_Short:
                webapi = lookupUrl("user_focusfriend");
                break;
            case APIKey_SystemUserList_Short:
                webapi = lookupUrl("user_sysuser");
                break;
            case APIKey_WeiboList_Reply:
                webapi = lookupUrl("weibo_topic_comments");
                break;
            case APIKey_Login:
                webapi = lookupUrl("user_login");
                break;
            case APIKey_Logout:
                webapi = lookupUrl("user_logout");
                break;
            case APIKey_UserModify_Profile:
                webapi = lookupUrl("user_modify");
                break;
            case APIKey_Modify_PassWord:
                webapi = lookupUrl("user_changepassword");
                break;
            case APIKey_Modify_MyFace:
                webapi = lookupUrl("user_modifyface");
                break;
            case APIKEY_Modify_UserZoneHomePic:
                webapi = lookupUrl("user_homeimage");
                break;
            case APIKey_Register:
                webapi = lookupUrl("common_register");
                break;
            case APIKey_UserTop:
                webapi = lookupUrl("hot_people");
                break;

            // All four posting variants fall through to the single "weibo_new" lookup, so getUrl
            // gives new posts, replies and forwards the same URL.
            case APIKey_Weibo_Post:
            case APIKey_Weibo_Reply:
            case APIKey_Weibo_Forward:
            case APIKey_Weibo_ReplyForward:
                webapi = lookupUrl("weibo_new");
                break;
            case APIKey_DeleteUserWeibo:
                webapi = lookupUrl("weibo_del");
                break;
            // Refreshing and showing a post both resolve "weibo_show" and therefore one URL.
            case APIKey_Weibo_Refresh:
            case APIKey_Weibo_Show:
                webapi = lookupUrl("weibo_show");
                break;
            case APIKey_Weibo_Favorite:
                webapi = lookupUrl("weibo_favorite");
                break;
            case APIKey_Weibo_Unfavorite:
                webapi = lookupUrl("weibo_unfavorite");
                break;
            case APIKey_Weibo_Checkfavorite:
                webapi = lookupUrl("weibo_checkfavorite");
                break;
            // APIKEY_LikeFanchang shares "weibo_like" with APIKey_Weibo_Like, so both kinds of
            // like go to one URL.
            case APIKey_Weibo_Like:
            case APIKEY_LikeFanchang:
                webapi = lookupUrl("weibo_like");
                break;
            case APIKey_Weibo_Listen:
                webapi = lookupUrl("common_listen_end");
                break;
            case APIKey_NEW_GUANGCHANG:
                webapi = lookupUrl("category_board");
                break;
            case APIKey_GetMainCategory:
                webapi = lookupUrl("category_hot");
                break;
            case APIKey_Category_AOD:
                webapi = lookupUrl("category_aod");
                break;
            case APIKey_Category_AOD_LIVE:
                webapi = lookupUrl("category_aod_live_new");
                break;
            case APIKey_Category_AOD_YQ:
                webapi = lookupUrl("category_aod_yq_new");
                break;
            case APIKey_Hot_Room_Page_AD:
                webapi = lookupUrl("common_banner");
                break;
            case APIKey_Hot_Program:
                webapi = lookupUrl("common_stir");
                break;
            case APIKey_Hot_Program_Thumb:
                webapi = lookupUrl("common_stir_thumb");
                break;
            case APIKey_Category_TopList:
                webapi = lookupUrl("category_toplist");
                break;
            case APKKey_Category_Match:
                webapi = lookupUrl("category_match");
                break;
            case APIKEY_GetUserAlbums:
                webapi = lookupUrl("album_user_album");
                break;
            case APIKEY_UploadUserAlbums:
                webapi = lookupUrl("album_user_addimage");
                break;
            case APIKey_DeleteUserPics:
                webapi = lookupUrl("album_user_delimage");
                break;
            // The live-room cases below all use live_ names, except the hall server and
            // offline-message keys, which use hall_ names.
            case APIKey_HotRoomList:
                webapi = lookupUrl("live_hotroom");
                break;
            case APIKey_SearchRoom:
                webapi = lookupUrl("live_searchroom");
                break;
            case APIKey_GetFixedRoomRank:
                webapi = lookupUrl("live_roomrank");
                break;
            case APIKey_GetRoomSongScore:
                webapi = lookupUrl("live_songscore");
                break;
            case APIKey_Room_Info:
                webapi = lookupUrl("live_getroominfo");
                break;
            case APIKey_Rondom_Room_Info:
                webapi = lookupUrl("live_randomliveroom");
                break;
            case APIKey_Room_Create:
                webapi = lookupUrl("live_getrid");
                break;
            case APIKey_Common_Property:
                webapi = lookupUrl("common_property");
                break;
            case APIKey_Room_Edit:
                webapi = lookupUrl("live_edit");
                break;
            case APIKey_LiveServer:
                webapi = lookupUrl("live_sigserver");
                break;
            case APIKey_LiveServerHall:
                webapi = lookupUrl("hall_hallserver");
                break;
            case APIKey_HallOfflineMessage:
                webapi = lookupUrl("hall_offlinemsg");
                break;
            case APIKey_RoomParam:
                webapi = lookupUrl("live_roomparam");
                break;
            // From here through APIKey_New_PeopleSong each key is given a literal string instead
            // of a lookupUrl result. Neither urlOverrides nor RequestUrls.endpoints affects these
            // keys, so changing their destination means editing the string here.
            case APIKey_LibCheck:
                webapi = "http://android.songbar.example/config/libcheck2.php";
                break;
            case APIKey_GetAPK:
                webapi = "http://api.songbar.example/apiv5/url/getapk.php";
                break;
            case APIKey_HotWeiBoSelect:
                webapi = "http://api.songbar.example/apiv5/hot/hotvideo.php";
                break;
            case APIKey_HotHMWeiBoSelect:
                webapi = "http://api.songbar.example/apiv5/hot/hotmc.php";
                break;
            case APIKey_SDK_Config:
                webapi = "http://api.songbar.example/apiv5/url/getsdkconfigv2.php";
                break;
            case APIKey_Notify_Config:
                webapi = "http://api.songbar.example/apiv5/url/notify.php";
                break;
            case APIKey_New_PeopleSong:
                webapi = "http://api.songbar.example/apiv5/hot/junior.php";
                break;

            // Lookups resume here. Song-album keys use album_fc_ names, separate from the
            // album_user_ names that the user-album keys use.
            case APIKey_Song_Albums:
                webapi = lookupUrl("album_fc_album");
                break;
            case APIKey_Song_AddImage:
                webapi = lookupUrl("album_fc_addimage");
                break;
            case APIKey_Song_DelImage:
                webapi = lookupUrl("album_fc_delimage");
                break;
            case APIKey_SMS_ADD:
                webapi = lookupUrl("pm_add");
                break;
            case APIKey_SMS_ALL:
                webapi = lookupUrl("pm_getmessagelist");
                break;
            case APIKey_SMS_PEOPLE:
                webapi = lookupUrl("pm_getmessage");
                break;
            // Deleting one message and deleting a list both resolve "pm_delete", so the key alone
            // does not change the URL between them.
            case APIKey_SMS_DEL_ONE:
            case APIKey_SMS_DEL_LIST:
                webapi = lookupUrl("pm_delete");
                break;
            case APIKey_SMS_GET_NEW:
                webapi = lookupUrl("pm_unreadinfo");
                break;
            case APIKey_USER_FRIENDS:
                webapi = lookupUrl("user_user_friends");
                break;

            case APIKey_WeiboList_HotRecordToday:
                webapi = lookupUrl("hot_today_topics");
                break;
            case APIKey_WeiboList_HotRecordHistory:
                webapi = lookupUrl("hot_history_topics");
                break;
            case APIKey_Channel_BySinger:
                webapi = lookupUrl("search_singer");
                break;
            case APIKey_Channel_ByAll:
                webapi = lookupUrl("search_search_all");
                break;
            case APIKey_Channel_ByPinyin:
                webapi = lookupUrl("search_song");
                break;
            case APIKey_Channel_ByTopbanzou:
                webapi = lookupUrl("hot_banzou");
                break;

            // Both detail keys resolve "common_banzou_detail", so one override on that name
            // redirects both.
            case APIKey_FanChang_Info:
            case APIKey_Song_Info:
                webapi = lookupUrl("common_banzou_detail");
                break;
            case APIKey_FanChang_Cover:
                webapi = lookupUrl("album_fc_cover");
                break;
            case APIKey_FanChang_Cover_Data:
                webapi = lookupUrl("album_fc_cover_data");
                break;
            case APIKey_FanChang_Add_Cover:
                webapi = lookupUrl("album_fc_addcover");
                break;

            // Whole and sliced uploads resolve the same "upload_upload" name, so both go to one
            // URL.
            case APIKey_Song_Upload:
            case APIKey_Song_Upload_Slice:
                webapi = lookupUrl("upload_upload");
                break;
            case APIKey_GetLyrcURL:
                webapi = lookupUrl("url_lyric");
                break;
            case APIKey_GetSongURL:
                webapi = lookupUrl("url_song");
                break;
            case APIKey_GetSongPicURL:
                webapi = lookupUrl("url_songpic");
                break;
            case APIKey_GetSingerPicURL:
                webapi = lookupUrl("url_singerpic");
                break;
            case APIKey_GetNetLyrcURL:
                webapi = lookupUrl("url_netlyric");
                break;
            // APIKey_GetFanChangURL reuses "url_song", the same name as APIKey_GetSongURL a few
            // cases up. A single override on that name therefore moves both.
            case APIKey_GetFanChangURL:
                webapi = lookupUrl("url_song");
                break;
            case APIKey_Exchange:
                webapi = lookupUrl("common_exchange");
                break;

            // APIKey_GetAlbums repeats the "album_user_album" lookup already used by
            // APIKEY_GetUserAlbums, giving both keys one URL.
            case APIKey_GetAlbums:
                webapi = lookupUrl("album_user_album");
                break;
            case APIkey_ListHeChang:
                webapi = lookupUrl("weibo_combined_topics");
                break;
            case APIKey_BindSNS:
                webapi = lookupUrl("user_bind");
                break;
            case APIKey_UNBindSNS:
                webapi = lookupUrl("user_unbind");
                break;

            case APIKey_ListPeopleHeChang:
                webapi = lookupUrl("user_hechang_topics");
                break;
            case APIKey_AccountUpdateNotify:
                webapi = lookupUrl("notify_notify2");
                break;
            case APIKey_AccountUpdateSnsNotify:
                webapi = lookupUrl("user_snsnotification");
                break;

            case APIKey_ACTIVATE:
                webapi = lookupUrl("log_activelog");
                break;
            // Share attempts and successful shares both resolve "log_sharelog", so they share a
            // URL.
            case APIKey_SHARE_LOG:
            case APIKey_SHARE_SUCCESS_LOG:
                webapi = lookupUrl("log_sharelog");
                break;
            case APIKey_GET_BALANCE:
                webapi = lookupUrl("live_getbalance");
                break;
            case APIKey_Get_Config:
                webapi = lookupUrl("common_config");
                break;
            case APIKey_Home_Page:
                lookupUrl("common_home");
                // webapi is set only from the "common_homepage" lookup, so that is the name to
                // override to move the home page request.
                webapi = lookupUrl("common_homepage");
                break;
            case APIKey_Get_Third_Config:
                webapi = lookupUrl("common_third");
                break;
            case APIKey_Get_Start_Pic:
                webapi = lookupUrl("common_flashscreen");
                break;
            case APIKey_Report:
                webapi = lookupUrl("feedback_report");
                break;
            case APIKey_Report_Lyrc_Error:
                webapi = lookupUrl("feedback_lyrc_error");
                break;
            case APIKey_Report_Lyrc_Unalign:
                webapi = lookupUrl("feedback_lyrc_unalign");
                break;
            case APIKey_Report_Banzou_Lowquality:
                webapi = lookupUrl("feedback_banzou_lowquality");
                break;
            case APIKey_GetLiveUp:
                webapi = lookupUrl("live_upurl");
                break;
            case APIKey_GetLiveDown:
                webapi = lookupUrl("live_downurl");
                break;
            case APIKey_GetValidCode:
                webapi = lookupUrl("common_validcode");
                break;
            case APIKey_ValidDate:
                webapi = lookupUrl("common_validate");
                break;
            case APIKey_GetSmsCode:
                webapi = lookupUrl("common_smscode");
                break;
            case APIKey_VerifySmsCode:
                webapi = lookupUrl("common_validatesms");
                break;
            case APIKey_ReGetSmsCode:
                webapi = lookupUrl("common_smscode_resend");
                break;
            case APIKey_Change_Phone:
                webapi = lookupUrl("common_exchangephone");
                break;

            case APIKey_Bind_Phone:
                webapi = lookupUrl("user_bindphone");
                break;
            case APIKey_GET_FACE_SYSTEM:
                webapi = lookupUrl("user_getface_sys");
                break;

            // Room user and mic lists each have their own live_ name, and the multi-room mic list
            // uses a separate "live_multi_getmics".
            case APIKey_Room_GetUsers:
                webapi = lookupUrl("live_getusers");
                break;
            case APIKey_Room_GetMices:
                webapi = lookupUrl("live_getmics");
                break;
            case APIKey_Room_GetMicesWhiteList:
                webapi = lookupUrl("live_whitelist");
                break;

            case APIKey_Room_Multi_GetMices:
                webapi = lookupUrl("live_multi_getmics");
                break;
            case APIKey_Level_RoomDetail:
                webapi = lookupUrl("level_roomdetail");
                break;
            case APIKey_Level_UserDetail:
                webapi = lookupUrl("level_userdetail");
                break;
            case APIKey_USE_DEAL_WITH:
                webapi = lookupUrl("common_touchhelp");
                break;

            case APIKey_RoomVipList:
                webapi = lookupUrl("live_vip_order");
                break;
            case APIKey_RoomGiftSpendTop:
                webapi = lookupUrl("live_roomgift");
                break;
            case APIKey_RoomBuyVip:
                webapi = lookupUrl("live_buy_vip");
                break;

            case APIKey_RoomHanHua:
                webapi = lookupUrl("live_shout");
                break;
            case APIKey_UserGift:
                webapi = lookupUrl("live_recentgift");
                break;

            case APIKey_MyGiftGroup:
                webapi = lookupUrl("live_getmygiftgroup");
                break;
            case APIKey_MyGiftByUser:
                webapi = lookupUrl("live_getgiftbyuser");
                break;

            case APIKey_BuyGift:
                webapi = lookupUrl("live_buygift");
                break;
            case APIKey_GiftList:
                webapi = lookupUrl("live_giftlist");
                break;
            case APIKey_GetOrderInfo:
                webapi = lookupUrl("live_trade_pay");
                break;
            case APIKey_GetOrderStatus:
                webapi = lookupUrl("live_trade_get_order_status");
                break;
            case APIKey_GetPayEventNotice:
                webapi = lookupUrl("live_activity");
                break;
            // Order and payment keys resolve names under live_trade_, except
            // APIKey_GetPayEventNotice, which uses "live_activity".
            case APIKey_GetAllOrders:
                webapi = lookupUrl("live_trade_get_user_order");
                break;
            case APIKey_GetTradePriceList:
                webapi = lookupUrl("live_trade_get_trade_money");
                break;
            case APIKey_GetConsumeList:
                webapi = lookupUrl("live_trade_get_user_present");
                break;

            case APIKey_Friends_ROOM:
                webapi = lookupUrl("live_followplay");
                break;
            case APIKey_Friends_Recommend_ROOM:
                webapi = lookupUrl("live_interest");
                break;
            case APIKey_Friends_In_ROOM:
                webapi = lookupUrl("live_getusers_myfriend");
                break;

            case APIKey_Get_Super_Gift_Fans:
                webapi = lookupUrl("live_gifttopsbyfcid");
                break;

            // Club keys map onto family_ names one to one, apart from the two my-club keys grouped
            // below.
            case APIKey_Club_Add:
                webapi = lookupUrl("family_add_family");
                break;
            case APIKey_Club_Del:
                webapi = lookupUrl("family_del_family");
                break;
            case APIKey_Club_Edit:
                webapi = lookupUrl("family_edit_family");
                break;
            case APIKey_Club_Apply_Add:
                webapi = lookupUrl("family_add_apply");
                break;
            case APIKey_Club_Apply_Del:
                webapi = lookupUrl("family_del_apply");
                break;
            case APIKey_Club_Apply_List:
                webapi = lookupUrl("family_apply_list");
                break;
            case APIKey_Club_User_List:
                webapi = lookupUrl("family_list_member");
                break;
            // The plain and recommended my-club keys fall through to one "family_my_family"
            // lookup.
            case APIKey_Get_My_Club:
            case APIKey_Get_My_Club_Tuijian:
                webapi = lookupUrl("family_my_family");
                break;
            case APIKey_Get_Club_Info:
                webapi = lookupUrl("family_get_family");
                break;
            case APIKey_AddTo_Club:
                webapi = lookupUrl("family_add_member");
                break;
            case APIKey_DelTo_Club:
                webapi = lookupUrl("family_del_member");
                break;
            case APIKey_Club_Relation:
                webapi = lookupUrl("family_relation_family");
                break;
            case APIKey_Quit_Club:
                webapi = lookupUrl("family_quit_family");
                break;
            case APIKey_Search_Club:
                webapi = lookupUrl("family_search_family");
                break;
            case APIKey_Kick_User:
                webapi = lookupUrl("live_kickuser");
                break;
            // Adding and removing a vice admin resolve room_admin_ names, not live_ names,
            // although the kick-user key just above uses a live_ name.
            case APIKey_Add_Vice_Admin:
                webapi = lookupUrl("room_admin_add_admin");
                break;
            case APIKey_Del_Vice_Admin:
                webapi = lookupUrl("room_admin_del_admin");
                break;
            case APIKey_GetMic_RoomList:
                webapi = lookupUrl("live_liveroomlist");
                break;
            case APIKey_GetVipList:
                webapi = lookupUrl("live_viplist");
                break;
            case APIKey_Hot_Today_Selected:
                webapi = lookupUrl("hot_today_selected");
                break;

            // Subscribing, unsubscribing and the receive on/off switches each resolve their own
            // user_ name, so any one can be overridden alone.
            case APIKey_USER_SUBSCRIBE:
                webapi = lookupUrl("user_subscribe");
                break;
            case APIKey_USER_UNSUBSCRIBE:
                webapi = lookupUrl("user_unsubscribe");
                break;
            case APIKey_USER_UPDATE_GETUI_ID:
                webapi = lookupUrl("user_update_getui_id");
                break;
            case APIKey_USER_ENABLE_RECEIVE_SUBSCRIPTION:
                webapi = lookupUrl("user_enable_receive_subscription");
                break;
            case APIKey_USER_DISABLE_RECEIVE_SUBSCRIPTION:
                webapi = lookupUrl("user_disable_receive_subscription");
                break;
            case APIKey_USER_SUBSCRIPTION:
                webapi = lookupUrl("user_subscription");
                break;

            case APIKey_COMMON_DISCOVERY:
                webapi = lookupUrl("common_discovery");
                break;
            case APIKey_USER_TUISONG_SETTING:
                webapi = lookupUrl("user_user_setting");
                break;
            case APIKey_USER_THIRDCHANGE:
                // Like the earlier block of literals, this key gets a fixed string, so both lookup
                // tables are bypassed for it.
                webapi = "http://reg.songbar.example/apiv5/public/register_third.php?cmd=register";
                break;
        }

        // Every case breaks to here, so exactly one assignment decides the result. The string is
        // returned as assigned, with nothing appended or checked.
        return webapi;
    }

    // Overridden URLs take precedence over the default endpoint table.
    public static String lookupUrl(String name) {
        // HashMap.get gives null for a name with no override, which the next check treats the same
        // as an empty one. For example, with urlOverrides holding "user_login" mapped to a
        // non-empty string S, getUrl(APIKey_Login) returns S and the default table is never read.
        String serverUrl = urlOverrides.get(name);
        // TextUtils.isEmpty is true for both null and "", so an override stored as an empty string
        // is ignored and the default wins. An empty URL can never be forced through the override
        // map.
        if(TextUtils.isEmpty(serverUrl)) {
            // The default table is read only on this path, and its result replaces serverUrl
            // whatever it holds.
            serverUrl = RequestUrls.endpoints.get(name);
        }
        // An override value is returned unchanged and is not compared with the default, so
        // whatever string a caller put into urlOverrides becomes the request URL.
        return serverUrl;
    }
}
