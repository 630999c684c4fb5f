/*
 * Represents one post and fills it from server JSON. fromJson picks which fields to read from the
 * current apiKey. It builds replyTo and combinedTo by calling fromJson on nested objects, then
 * runs parseContentParams to get song data and URLs from the content string. getTypeCode sorts the
 * post into a code from 0 to 9 using type, isInvite, replyTo and combinedTo. getKind,
 * getBaseWeibo, getCombinedWeibo and buildSong all decide their results from that code or from
 * those same links.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;
import cn.symetix.aichang.utils.ULog;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeiboItem extends BaseRequest implements Serializable, Cloneable {

	public static enum WeiboKind {
		NORMARE, // 正常微博
		INVITE, // 邀你唱
		HECHANG, // 合唱
		NONE
	};

	public static enum MediaType {
		Audio,
		Video,
		Both
	}

	/**
	 * Expected to hold a positive integer as text; isTidInvalid and equals both rely on it.
	 */
	public String tid = "";
	public String userId = "";
	public String userName = "";
	public String content = "";
	public String type = ""; // first/reply/forward/both
	public String replys = "0"; // 评论数
	public String forwards = "0"; // 转发数
	/**
	 * fromJson treats "0" as having no parent and then clears replyTo; any other value, including
	 * an empty string, makes it look for "to_topics".
	 */
	public String toTid = "-1"; // 转发或者评论的主微博id
	public String nickname = "";
	public String addTime = "";
	public String fromString = "";
	public String isVote = "";
	public String faceUrl = "";
	public String face = ""; // 头像地址
	public String validate = "";
	public String level = "0"; // 等级
	public String levelName = "";
	public String faceOriginal = "";
	public String faceSmall = "";
	public String coverUrl = "";
	public String coverDataUrl = "";
	public String genderTa = "";
	public int gender = 0;
	public String artist = ""; // 歌手名
	public String fcid = "";
	public String bzid = "";
	public String songName = ""; // 歌曲名
	public String realContent = "";
	public WeiboItem replyTo = null;
	public boolean flagged = false;
	public String songUrl = "";
	public String picUrl = "";
	public String lyricUrl = "";
	public String fanchangUrl = "";
	public String listenedCount = "0";// 微博点唱数
	public String likedCount = "0";// 微博喜欢数
	public String isInvite = "";// 0 分享唱词 1 邀请唱词
	public String hcCount = ""; // 微博合唱数
	public String yqid = "";
	public WeiboItem combinedTo = null;
	public int index = 0;
	public boolean dirty = false;
	public String signature = "";// 个性签名
	public String fansCount = "0"; // 被关注数
	public Account sourceInfo = new Account();
	public WriteAction writeAction = WriteAction.Default;
	public ResultWrapper.StatusCodeInfo listener2 = null;

	public String auth = "";
	/**
	 * parseContentParams can set this to null when the content has no "media" key; getMediaType
	 * then reports Audio.
	 */
	public String media = "a";//a: audio; v: video; b: audio&video;
	
	/**
	 * Compares without regard to case, so "V" gives Video; empty, null and unknown values all give
	 * Audio.
	 */
	public MediaType getMediaType(){
		if (TextUtils.isEmpty(media) || media.equalsIgnoreCase("a")) {
			return MediaType.Audio;
		}
		if (media.equalsIgnoreCase("v")) {
			return MediaType.Video;
		}
		if (media.equalsIgnoreCase("b")) {
			return MediaType.Both;
		}
		return MediaType.Audio;
	}

	private String fullName = "";

	/**
	 * fromJson passes nickname as the default for "full", so this usually matches nickname unless
	 * the server sends a distinct full name.
	 */
	public String getFullName() {
		return TextUtils.isEmpty(fullName) ? nickname : fullName;
	}

	public void setFullName(String full) {
		this.fullName = full;
	}

	public static enum WriteAction {
		Default, // unknown action
		writeWeibo, // just write weibo
		WriteComment, // write weibo and comment
		WriteForward, // write weibo and forward
		WriteBoth, // write weibo and forward to user and comment to origin
					// topic
		InfoItem, // write info item
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (WeiboItem) super.clone();
	}

	/**
	 * "12" is valid, while "0", "-1", "", "abc" and values too large for an int such as
	 * "99999999999" all throw or fail the check and count as invalid.
	 */
	public boolean isTidInvalid() {
		boolean invalid = true;
		try {
			int t = Integer.parseInt(tid);
			if (t > 0) {
				invalid = false;
			}
		} catch (Exception e) {
			invalid = true;
		}
		return invalid;
	}

	/**
	 * Codes 0/3/6 are normal posts, 1/4/7 are invites and 2/5/8 are choruses; code 9, a nested
	 * reply, gives NONE.
	 */
	public WeiboKind getKind() {
		WeiboKind kind = WeiboKind.NONE;
		switch (getTypeCode()) {
		case 0:
		case 3:
		case 6:
			kind = WeiboKind.NORMARE;
			break;
		case 1:
		case 4:
		case 7:
			kind = WeiboKind.INVITE;
			break;
		case 2:
		case 5:
		case 8:
			kind = WeiboKind.HECHANG;
			break;
		default:
			kind = WeiboKind.NONE;
			break;
		}
		return kind;
	}

	/**
	 * The order of the checks matters: a "first" post with isInvite "1" gives 1 even if combinedTo
	 * is set. Any unrecognised type gives 0. For example, type "reply" whose replyTo has type
	 * "first" and isInvite "1" gives 7.
	 */
	public int getTypeCode() {
		int typeCode = 0;
		if (this.type.equalsIgnoreCase("first")) {
			if (isInvite.equalsIgnoreCase("1")) {
				// 0第一次分享唱词(不是邀你唱)
				// 1第一次发的邀你唱微博
				// 2第一次发的合唱微博
				// 3转发/评论普通微博
				// 4转发/评论(邀你唱)微博
				// 5转发/评论(合唱)微博
				// 6引用普通微博再回复或者转发
				// 7引用(邀你唱)微博再回复或者转发
				// 8引用(合唱)微博再回复或者转发
				// 9 子回复
				typeCode = 1;
			} else {
				if (combinedTo != null) {
					typeCode = 2;
				} else {
					typeCode = 0;
				}
			}
		} else if (this.type.equalsIgnoreCase("forward")
				|| this.type.equalsIgnoreCase("both")) {
			// For forwards, the invite flag is read from the parent post, not from this post.
			if (replyTo != null && replyTo.isInvite.equalsIgnoreCase("1")) {
				// 转发邀你唱
				typeCode = 4;
			} else {
				if (combinedTo != null) {
					typeCode = 5;
				} else {
					typeCode = 3;
				}
			}
		} else if (this.type.equalsIgnoreCase("reply")) {
			// A reply to a reply or to a "both" post is caught first as code 9, before the
			// parent's invite flag is checked.
			if (replyTo != null
					&& (replyTo.type.equalsIgnoreCase("reply") || replyTo.type
							.equalsIgnoreCase("both"))) {
				// 评论回复唱词
				typeCode = 9;
			} else if (replyTo != null && replyTo.isInvite.equalsIgnoreCase("1")) {
				// 回复邀你唱
				typeCode = 7;
			} else {
				if (combinedTo != null) {
					typeCode = 8;
				} else {
					typeCode = 6;
				}
			}
		}
		return typeCode;
	}

	/**
	 * Returns the post the song comes from: this post for first posts (0-2), replyTo for codes 3-8
	 * (null if "to_topics" was missing), and null for code 9.
	 */
	public WeiboItem getBaseWeibo() {
		WeiboItem weibo = null;
		switch (getTypeCode()) {
		case 3:
		case 4:
		case 5:
			weibo = replyTo;
			break;
		case 6:
		case 7:
		case 8:
			weibo = replyTo;
			break;
		case 0:
		case 1:
		case 2:
			weibo = this;
			break;
		case 9:
			weibo = null;
		default:
			weibo = null;
			break;
		}
		return weibo;
	}

	/**
	 * Returns the post that carries the invite or chorus: this post for code 1, replyTo for codes
	 * 4 and 7, combinedTo for 2, 5 and 8, and null for 0, 3, 6 and 9.
	 */
	public WeiboItem getCombinedWeibo() {
		WeiboItem weibo = null;
		switch (getTypeCode()) {
		case 1:
			weibo = this;
			break;
		case 2:
		case 5:
		case 8:
			weibo = combinedTo;
			break;
		case 4: // 邀你唱的转发/评论微博
		case 7: // 邀你唱的引用回复
			weibo = replyTo;
			break;
		default:
			weibo = null;
			break;
		}
		return weibo;
	}

	/**
	 * Built on the first call to getSong and kept afterwards; set it back to null to rebuild it
	 * after the fields change.
	 */
	public Song cachedSong;

	public Song getSong() {
		if (cachedSong == null) {
			cachedSong = buildSong();
		}
		return cachedSong;
	}

	/**
	 * Song fields come from replyTo when one exists, otherwise from this post. songId and fileId
	 * both copy fcid. The url uses this post's own songUrl first and falls back to the parent's.
	 * isCombined is true whenever getCombinedWeibo finds a post.
	 */
	public Song buildSong() {
		Song song = new Song();
		WeiboItem base_weibo = replyTo != null ? replyTo : this;
		song.bzid = base_weibo.bzid;
		song.lyricUrl = base_weibo.lyricUrl;
		song.songUrl = base_weibo.songUrl;
		song.name = base_weibo.songName;
		song.singer = base_weibo.artist;
		if (getCombinedWeibo() != null)// 微博点唱该歌曲
		{
			song.isCombined = true;
		} else {
			song.isCombined = false;
		}
		song.fcid = base_weibo.fcid;
		song.songId = song.fcid;
		song.fileId = song.songId;
		if (TextUtils.isEmpty(songUrl)) {
			song.url = base_weibo.getSongUrl();
		} else {
			song.url = songUrl;
		}

		return song;
	}

	public String getSongUrl() {
		return songUrl;
	}

	/**
	 * Sends only "id" set to tid; the writeAction switch adds no parameters.
	 */
	public void requestWeiboShow() {
		KURL url = new KURL();
		Map<String, String> params = new HashMap<String, String>();
		switch (writeAction) {
		default:
			break;
		}

		url.baseURL = ApiUrls.getUrl(APIKey.APIKey_Weibo_Show);
		params.put("id", tid);
		url.getParameter.putAll(params);
		request(url, this.listener, APIKey.APIKey_Weibo_Show);
	}

	@Override
	public String toString() {
		String str = "tid: " + tid + "; type: " + type + "; totid: " + toTid
				+ "; content: " + content;
		if (replyTo != null) {
			str += "reply_tid: " + replyTo.tid
					+ "; reply_type: " + replyTo.type;
		}
		return str;
	}

	@Override
	public boolean equals(Object o) {
		// Two items count as equal when their tid strings match, whatever their other fields hold.
		if (o != null && o instanceof WeiboItem) {
			if (this.tid.equals(((WeiboItem) o).tid)) {
				ULog.d("WeiBo", "add repeat weibo");
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return tid == null ? 0 : tid.hashCode();
	}

	/**
	 * For "first" posts, content is expected to be a list of key=value pairs joined by &. For
	 * example, "name=A&artist=B&bzid=1&fcid=2&real=hi" splits into five parts, so songName becomes
	 * "A" and realContent becomes "hi". Only the text between the first and second "=" is kept as
	 * the value.
	 */
	private void parseContentParams() {
		if (!type.equalsIgnoreCase("first")) { // 不是第一次分享管你唱
			realContent = content;
			return;
		}

		String[] paramList = content.split("&");
		// Four or fewer segments are treated as plain text.
		if (paramList.length <= 4) {
			realContent = content;
			return;
		}

		Map<String, String> kvMap = new HashMap<String, String>();
		for (String param : paramList) {
			String[] keyValue = param.split("=");
			if (keyValue.length > 1) {
				kvMap.put(keyValue[0], keyValue[1]);
			}
		}

		if (kvMap.size() > 0) {
			songName = kvMap.get("name");
			artist = kvMap.get("artist");
			bzid = kvMap.get("bzid");
			fcid = kvMap.get("fcid");
			realContent = kvMap.get("real");
			media = kvMap.get("media");

			if (realContent == null) {
				realContent = "";
			}
			// The fields read from the map above stay assigned, possibly as null, even when this
			// check sends realContent back to the raw content.
			if (songName == null || artist == null || bzid == null
					|| fcid == null) {
				realContent = content;
				return;
			}

			Map<String, String> map = new HashMap<String, String>();
			map.clear();
			map.put("type", "fcurl");
			map.put("fcid", fcid);
			songUrl = KURL.urlEncode(ApiUrls.getUrl(APIKey.APIKey_GetSongURL),
					map, true);

			map.clear();
			map.put("size", "m");
			map.put("artist", URLEncoder.encode(artist));
			picUrl = KURL.urlEncode(
					ApiUrls.getUrl(APIKey.APIKey_GetSongPicURL), map, true);

			map.clear();
			map.put("bzid", bzid);
			lyricUrl = KURL.urlEncode(
					ApiUrls.getUrl(APIKey.APIKey_GetLyrcURL), map, true);

			map.clear();
			map.put("type", "fcurl");
			map.put("fcid", fcid);
			fanchangUrl = KURL.urlEncode(
					ApiUrls.getUrl(APIKey.APIKey_GetFanChangURL), map, true);

			// Built as a raw query string, unlike the map-based URLs above; show_user is "1" only
			// when this post has a parent.
			String coverParam = "uid=" + userId + "&fcid=" + fcid + "&artist="
					+ URLEncoder.encode(artist) + "&show_user="
					+ (replyTo == null ? "0" : "1");
			coverUrl = KURL.urlEncode(
					ApiUrls.getUrl(APIKey.APIKey_FanChang_Cover), coverParam);
			coverDataUrl = KURL.urlEncode(
					ApiUrls.getUrl(APIKey.APIKey_FanChang_Cover_Data),
					coverParam);

		} else {
			realContent = content;
		}
	}

	public void fromJson(JSONObject json) {
		if (json == null || parseError(json)) {
			return;
		}

		// When the object has a "result" key, json is replaced by that value. It becomes null if
		// the value is not an object, which the branches below check for.
		JSONObject jResult = json.optJSONObject("result");
		if (json.has("result")) {
			json = jResult;
		}
		
		switch (apiKey) {
			case APIKey_Weibo_Show_Item:
			case APIKey_Weibo_Refresh:
			case APIKey_Song_Upload_Slice:
			{
				// A missing object here sets fcid to "-1" as the "post not found" marker.
				if (json == null) {
					fcid = "-1"; // 判断没有当前微博的错误
					return;
				}
				// These counters run first, but the full parse reached by falling through
				// overwrites most of them. Only likedCount and listenedCount keep these values
				// when the keys are absent.
				replys = json.optString("replys", replys);
				forwards = json.optString("forwards", forwards);
				likedCount = json.optString("liked_count", likedCount);
				listenedCount = json.optString("listened_count", listenedCount);
				auth = json.optString("auth", auth);
				level = json.optString("level", level);
				levelName = json.optString("levelname", levelName);
			}
			// continues with the full parse below
			case APIKey_WeiboList_Post:
			case APIKey_WeiboList_CommentMe:
			case APIKey_WeiboList_AtMe:
			case APIKey_WeiboList_Friends:
			case APIKey_WeiboList_Friends_Original:
			case APIKey_WeiboList_Favorite:
			case APIKey_WeiboList_Reply:
			case APIKey_WeiboList_Forward:
			case APIKey_HotWeiBoSelect:
			case APIKey_HotHMWeiBoSelect:
			case APIKey_New_PeopleSong: // 新人频道微博列表
			case APIKey_WeiboList_Public:
			case APIKey_WeiboList_Top:
			case APIKey_WeiboList_HotRecordToday:
			case APIKey_WeiboList_HotRecordHistory:
			case APIkey_ListHeChang:
			case APIKey_ListPeopleHeChang:
			case APIKey_WeiBoRank:
			case APIKey_Hot_Today_Selected: {
				// Full parse shared by the list keys and, by falling through, the single-item keys
				// above.
				tid = json.optString("tid");
				userId = json.optString("uid", "-1");
				userName = json.optString("username");
				content = json.optString("content");
				type = json.optString("type");
				replys = json.optString("replys", "0");
				forwards = json.optString("forwards", "0");
				likedCount = json.optString("liked_count", likedCount);
				listenedCount = json.optString("listened_count", listenedCount);
				toTid = json.optString("totid");
				nickname = json.optString("nickname");
				setFullName(json.optString("full", nickname));
				addTime = json.optString("addtime");
				fromString = json.optString("from_string");
				isVote = json.optString("is_vote");
				faceUrl = json.optString("face_url");
				face = json.optString("face");
				// "cover_url" replaces the "face" value when it is present.
				face = json.optString("cover_url", face);
				validate = json.optString("validate");
				level = json.optString("level", "0");
				levelName = json.optString("levelname");
				faceOriginal = json.optString("face_original");
				faceSmall = json.optString("face_small");
				genderTa = json.optString("gender_ta");
				gender = json.optInt("gender");
				signature = json.optString("signature");
				fansCount = json.optString("fans_count");

				if (toTid.equals("0")) {
					replyTo = null;
				} else {
					JSONObject toJson = json.optJSONObject("to_topics");
					if (toJson != null && toJson instanceof JSONObject) {
						replyTo = new WeiboItem();
						// The nested item is given the same apiKey so it goes through the same
						// branch; replyTo must be parsed before parseContentParams, which reads it
						// for show_user.
						replyTo.apiKey = apiKey;
						replyTo.fromJson(toJson);
					}
				}
				// Runs before is_invite and combined_topics are read, so it works only from type,
				// content and replyTo.
				parseContentParams();

				if (json.has("is_invite")) {
					isInvite = json.optString("is_invite");
				}
				if (json.has("hc_count")) {
					hcCount = json.optString("hc_count");
				}
				if (json.has("yqid")) {
					yqid = json.optString("yqid");
				}
				// combinedTo is cleared when the key is missing, so an item parsed again does not
				// keep a stale link.
				if (json.has("combined_topics")) {
					JSONObject comTopicsJson = json
							.optJSONObject("combined_topics");
					if (comTopicsJson != null
							&& comTopicsJson instanceof JSONObject) {
						combinedTo = new WeiboItem();
						combinedTo.apiKey = apiKey;
						combinedTo.fromJson(comTopicsJson);
					}
				} else {
					combinedTo = null;
				}
				
				auth = json.optString("auth", "");
				icon = json.optString("icon", icon);
			}
				break;
			// Updates only the counters, auth, level and vip, leaving the rest of an already
			// parsed post as it was.
			case APIKey_Weibo_Show:
			{
				if (json != null) {
					replys = json.optString("replys", replys);
					forwards = json.optString("forwards", forwards);
					likedCount = json.optString("liked_count", likedCount);
					listenedCount = json
							.optString("listened_count", listenedCount);
					auth = json.optString("auth", auth);
					level = json.optString("level", level);
					levelName = json.optString("levelname", levelName);
					vip = json.optString("vip", vip);
				} else {
					fcid = "-1"; // 判断没有当前微博的错误
				}
			}
			break;
			// Only likedCount changes here, taken from "count".
			case APIKey_LikeFanchang : {
				likedCount = json.optString("count", likedCount);
			}
				break;
			default:
				break;
		}
	}

	/**
	 * icon and vip keep their previous values when the JSON lacks them.
	 */
	public String icon = "";
	public String vip = "";
}
