/*
 * Supplies share-dialog text for each place where sharing is offered. Each ShareScene carries a
 * key string and a fixed message. getShareText builds a ShareText from that message once per key
 * and keeps it in a static cache for later calls, leaving title and button texts at the ShareText
 * defaults.
 */
package com.garretra.kshare.requestobjs;

import android.content.Context;

import java.util.HashMap;

public class ShareInfo extends BaseRequest {
    public enum ShareScene {
    	ROOM_CHAT("room_chat"),
    	ROOM_GIFT("room_gift"),
    	ROOM_SING("room_sing"),
    	ROOM_MICS("room_mics"),
    	ROOM_INVITE("room_invite"),
    	ROOM_HEAD("room_head"),
    	
    	PLAYER_REPLY("player_reply"),
    	PLAYER_GIFT("player_gift"),
    	PLAYER_SHARE("player_share"),
    	PLAYER_SING("player_sing"),
    	PLAYER_FIX("player_fix"),
    	PLAYER_HEAD("player_head"),

    	DEFAULT("default");
    	
    	private String key = "default";
    	
    	ShareScene(String key) {
    		this.key = key;
    	}
    	
    	public String getKey() {
    		return this.key;
    	}
    	
    	/**
    	 * A null scene or DEFAULT keeps the general slogan assigned on the first line, while every
    	 * other constant has its own message.
    	 */
    	public static String getContent(ShareScene scene) {
    		String content = "爱唱-音质最好伴奏最全的K歌神器";
    		if (scene != null) {
    			switch (scene) {
					case ROOM_CHAT:
						 content = "与主播聊天亲密互动，快免费安装爱唱！";
						 break;
					case ROOM_GIFT:
						 content = "领取礼物送给TA，快免费安装爱唱！";
						 break;
					case ROOM_SING:
						 content = "排麦唱歌展才华，快免费安装爱唱！";
						 break;
					case ROOM_MICS:
						 content = "看谁在这个房间里，快免费安装爱唱！";
						 break;
					case ROOM_INVITE:
						 content = "免费安装爱唱，邀请好友一起唱！";
						 break;
					case ROOM_HEAD:
						 content = "关注主播每天唱什么，快免费安装爱唱！";
						 break;
						 
					case PLAYER_REPLY:
						 content = "免费安装爱唱与TA聊天互动";
						 break;
					case PLAYER_GIFT:
						 content = "领取礼物送给TA，快免费安装爱唱!";
						 break;
					case PLAYER_SHARE:
						 content = "分享歌曲给好友，快免费安装爱唱";
						 break;
					case PLAYER_SING:
						 content = "免费安装新爱唱，比比谁是K歌王!";
						 break;
					case PLAYER_FIX:
						 content = "免费安装爱唱，随时收听TA的歌声";
						 break;
					case PLAYER_HEAD:
						 content = "免费安装爱唱，随时收听TA的歌声";
						 break;
					
					default:
						break;
    			}
    		}
    		
			return content;
    	}
    }
    
    static public class ShareText {
    	public String title = "爱唱-音质最好伴奏最全的K歌神器";
    	public String content = "更多精彩好玩内容，快免费安装最新爱唱";
    	public String confirmText = "立即安装";
    	public String cancelText = "以后再说";
    }
    /**
     * Keyed by ShareScene.getKey() and filled lazily by getShareText, this cache is never cleared
     * here. One ShareText object therefore serves a scene for the life of the process.
     */
    public static HashMap<String, ShareText> shareInfoCache = new HashMap<String, ShareInfo.ShareText>();
    public static ShareText defaultShareInfo = new ShareText();
    public static boolean loaded = false;
    /**
     * scene must not be null, because its key is read before any check. The context argument is
     * not used. Callers receive the cached object itself, so changing its fields changes what
     * later calls return.
     */
    public static ShareText getShareText(Context context, ShareScene scene) {
    	ShareText info = shareInfoCache.get(scene.getKey());
    	if (info == null) {
    		info = new ShareText();
    		info.content = ShareScene.getContent(scene);
    		shareInfoCache.put(scene.getKey(), info);
    	}
    	return info;
    }
}
