/*
 * Holds one accompaniment track's id, title, singer and duration, filled from JSON by parseBanzou;
 * the parse never sets bzhasTime.
 */
package cn.symetix.aichang.room.message;

import android.text.TextUtils;

import cn.symetix.aichang.utils.StringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Banzou implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String bzid = "";
	public String name = "";
	public String singer = "";
	public long bztime = 0;
	public long bzhasTime = 0;

	public void parseBanzou(JSONObject json) {
		if (null == json)
			return;
		bzid = json.optString("bzid", "");
		name = StringUtil.optStringFromJson(json, "name", "");
		singer = StringUtil.optStringFromJson(json, "singer", "");
		bztime = Long.valueOf(json.optLong("bztime", 0));
	}
	
	public boolean isLocalSong() {
		// Empty ids and numeric ids of zero or below count as local. An id that is not an int,
		// such as "abc" or one beyond int range, returns false.
		if (TextUtils.isEmpty(bzid)) return true;
		try {
			if (Integer.parseInt(bzid) <= 0) return true;
		} catch (Exception e) {}
		return false;
	}
}
