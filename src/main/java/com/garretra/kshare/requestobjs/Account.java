/*
 * A user account of the live rooms: the identity the room sends for the current user (Session
 * holds one) or for another user, plus that user's picture album. load() asks the album endpoint
 * for the pictures of userId, or of the song fcid when one is set, and fills albums before the
 * reply is handed on to the listener set with setListener.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Account extends BaseRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The uid of an account that is not logged in, as User.isAnonymous also tests it.
	 */
	public static final String ANONYMOUS_UID = "-1";

	public String userId = "";
	public String userName = "";
	public String nickname = "";
	private String fullName = "";
	public int gender = 0;
	public String face = "";
	public String signature = "";
	public RoomInfo room = null;
	// 认证信息
	public String authInfo = "";
	public String authIcon = "";
	public String vip = null;

	/**
	 * When set, load() asks for the pictures of this song instead of the user's album.
	 */
	public String fcid = "";
	public List<AlbumImage> albums = new ArrayList<AlbumImage>();

	public Account() {
	}

	public Account(String userName) {
		this.userName = userName;
	}

	/**
	 * Falls back to nickname when no full name is set.
	 */
	public String getFullName() {
		return TextUtils.isEmpty(fullName) ? nickname : fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public boolean isAnonymous() {
		return ANONYMOUS_UID.equals(userId);
	}

	public void load() {
		KURL url = new KURL();
		Map<String, String> params = new HashMap<String, String>();
		APIKey key;
		if (TextUtils.isEmpty(fcid)) {
			key = APIKey.APIKEY_GetUserAlbums;
		} else {
			key = APIKey.APIKey_Song_Albums;
			params.put("fcid", fcid);
		}
		params.put("uid", userId);
		url.baseURL = ApiUrls.getUrl(key);
		url.getParameter.putAll(params);

		final ToastErrorListener target = listener;
		request(url, new ToastErrorListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onResponse(JSONObject response) {
				parseAlbums(response);
				if (target != null) {
					target.onResponse(response);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (target != null) {
					target.onErrorResponse(error);
				} else {
					super.onErrorResponse(error);
				}
			}
		}, key);
	}

	/**
	 * An error reply leaves the pictures of an earlier load in place.
	 */
	private void parseAlbums(JSONObject json) {
		if (json == null || parseError(json)) {
			return;
		}
		albums.clear();
		albums.addAll(AlbumImage.parseImages(json.optJSONObject("result")));
	}
}
