/*
 * Stand-in for the live-room HTTP API (hosts api.songbar.example, android.songbar.example,
 * api.karaoke-app.example): part of StandInServer. The rooms, gifts, song posts and the rooms
 * screen's tabs come from the data files liverooms.txt, livegifts.txt, songposts.txt and
 * sdkconfig.txt. Paging, room info, a post's details and time, a post's song (a tone of the post's
 * length, RingAudio), a singer's pictures (one a post, drawn by CategoryServer), the
 * live server's address and signature (pointing at RoomSocketServer on this machine) and each
 * room's user count (the members RoomSocketServer has in it now) are computed from the request
 * and the rooms' state. A level's badge (level.php cmd=level_img) is a solid square, its size from
 * size, its colour from lid, a group's (type=group) paler and darker than a level's. The live
 * library the rooms download (libcheck2.php) is the data file livelib.txt: no native RTMP library
 * exists here, so the rooms' media stays off.
 * Replies are {"result":{...}}, errors {"error":..,"code":N,"errmsg":..}.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveRoomServer {
	// liverooms.txt columns
	static final int RID = 0, NAME = 1, TYPE = 2, MEDIA = 3, OWNER = 4, OWNER_NAME = 5, OWNER_GENDER = 6, OWNER_LEVEL = 7,
			PASSWORD = 8, WELCOME = 9;
	// livegifts.txt columns
	static final int GID = 0, GIFT_NAME = 1, PRICE = 2, EFFECT = 3;
	// songposts.txt columns
	private static final int TID = 0, LIST = 1, UID = 2, NICK = 3, GENDER = 4, LEVEL = 5, SONG = 6, ARTIST = 7, BZID = 8,
			FCID = 9, LISTENED = 10, NOTE = 11, SECONDS = 12, LIKED = 13, POSTED = 14;

	/** The live-room API's answer to a request; null for a path that is not the live-room API's. */
	static byte[] answer(String path, Map<String, String> q) throws IOException {
		Object body;
		if (path.endsWith("/url/getsdkconfigv2.php")) {
			body = result(sdkConfig());
		} else if (path.endsWith("/live/liveshow.php") && "hotroom".equals(q.get("cmd"))) {
			body = result(hotRooms(number(q.get("page"), 1), number(q.get("count"), 20)));
		} else if (path.endsWith("/live/liveroom.php") && "getroominfo".equals(q.get("cmd"))) {
			String[] room = room(q.get("rid"));
			body = room == null ? error(404, "房间不存在") : result(roomJson(room));
		} else if (path.endsWith("/live/liveserver.sig.php")) {
			body = room(q.get("rid")) == null ? error(404, "房间不存在") : result(liveServer(q.get("rid")));
		} else if (path.endsWith("/live/giftlist.php")) {
			body = result(gifts(q.get("cmd"), q.get("rid")));
		} else if (path.endsWith("/hot/hotvideo.php") || path.endsWith("/hot/hotmc.php") || path.endsWith("/hot/junior.php")) {
			String list = path.endsWith("hotvideo.php") ? "hot" : path.endsWith("hotmc.php") ? "hm" : "junior";
			body = result(songPosts(list, number(q.get("page"), 1), number(q.get("count"), 20)));
		} else if (path.endsWith("/topicserver/topicinfo.php") && "show".equals(q.get("cmd"))) { // a post's details
			String[] post = post(TID, q.get("id"));
			body = post == null ? error(404, "作品不存在") : result(postJson(post));
		} else if (path.endsWith("/album/view.php") || path.endsWith("/uppic/user.php") && "fc_album".equals(q.get("type"))) {
			body = result(album(q.get("uid"))); // a user's album; a song's (fc_album) is its singer's
		} else if (path.endsWith("/url/getsong.php") && "fcurl".equals(q.get("type"))) { // a post's song
			String[] post = post(FCID, q.get("fcid"));
			return post == null ? null : RingAudio.mp3(Integer.parseInt(post[FCID]), Integer.parseInt(post[SECONDS]));
		} else if (path.endsWith("/level/level.php") && "level_img".equals(q.get("cmd"))) { // a level's or a group's badge
			int side = "b".equals(q.get("size")) ? 48 : "m".equals(q.get("size")) ? 32 : 16;
			boolean group = "group".equals(q.get("type"));
			return WallpaperServer.png(Color.HSBtoRGB(number(q.get("lid"), 0) * 0.618f % 1, group ? 0.4f : 0.8f, group ? 0.6f : 0.9f), side, side);
		} else if (path.endsWith("/config/libcheck2.php")) {
			body = q.containsKey("cmd") ? result(json()) : libCheck();
		} else if (path.endsWith("/config/livelib")) {
			return StandInServer.text("livelib.txt").getBytes(StandardCharsets.UTF_8);
		} else {
			return null;
		}
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static JSONObject sdkConfig() {
		JSONArray entries = new JSONArray();
		for (String[] entry : StandInServer.records("sdkconfig.txt")) {
			entries.put(json("type", Integer.parseInt(entry[0]), "title", entry[1], "url", entry[2]));
		}
		return json("entrys", entries, "entrymarket", false);
	}

	/** One page of the rooms, in the data file's order. */
	private static JSONObject hotRooms(int page, int count) {
		List<String[]> rooms = StandInServer.records("liverooms.txt");
		JSONArray array = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < Math.min(rooms.size(), page * count); i++) {
			array.put(roomJson(rooms.get(i)));
		}
		return with(paging(rooms.size(), page, count), "rooms", array);
	}

	static JSONObject roomJson(String[] room) {
		return json("rid", room[RID], "name", room[NAME], "type", room[TYPE], "onmic_media_type", room[MEDIA],
				"needpwd", room[PASSWORD].isEmpty() ? "0" : "1", "usercount", RoomSocketServer.members(room[RID]),
				"maxuser", 500, "welcome", room[WELCOME], "isonline", "1", "owner", json("uid", room[OWNER],
						"name", room[OWNER_NAME], "gender", Integer.parseInt(room[OWNER_GENDER]),
						"level", Integer.parseInt(room[OWNER_LEVEL])));
	}

	static String[] room(String rid) {
		for (String[] room : StandInServer.records("liverooms.txt")) {
			if (room[RID].equals(rid)) {
				return room;
			}
		}
		return null;
	}

	private static JSONObject liveServer(String rid) {
		return json("addr", RoomSocketServer.HOST, "port", RoomSocketServer.start(), "livesig", RoomSocketServer.signature(rid));
	}

	/**
	 * giftlist: all gifts; roomgift: the room's top givers (RoomSocketServer); fctopgift: a song post's, of whom
	 * this stand-in has none (nothing gives to posts here).
	 */
	private static JSONObject gifts(String cmd, String rid) {
		JSONArray array = new JSONArray();
		List<String[]> gifts = "giftlist".equals(cmd) ? StandInServer.records("livegifts.txt") : new ArrayList<String[]>();
		for (String[] gift : gifts) {
			array.put(json("gid", gift[GID], "name", gift[GIFT_NAME], "price", gift[PRICE], "type", gift[EFFECT]));
		}
		for (JSONObject giver : "roomgift".equals(cmd) ? RoomSocketServer.givers(rid) : new ArrayList<JSONObject>()) {
			array.put(giver);
		}
		return with(paging(array.length(), 1, Math.max(1, array.length())), "gifts", array);
	}

	private static JSONObject songPosts(String list, int page, int count) {
		List<String[]> posts = new ArrayList<String[]>();
		for (String[] post : StandInServer.records("songposts.txt")) {
			if (post[LIST].equals(list)) {
				posts.add(post);
			}
		}
		JSONArray topics = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < Math.min(posts.size(), page * count); i++) {
			topics.put(postJson(posts.get(i)));
		}
		return with(paging(posts.size(), page, count), "topics", topics);
	}

	/** The song post whose column holds the value, or null. */
	private static String[] post(int column, String value) {
		for (String[] post : StandInServer.records("songposts.txt")) {
			if (post[column].equals(value)) {
				return post;
			}
		}
		return null;
	}

	private static JSONObject postJson(String[] post) {
		long posted;
		try {
			posted = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(post[POSTED]).getTime() / 1000;
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		return json("tid", post[TID], "uid", post[UID], "nickname", post[NICK], "type", "first", "gender", Integer.parseInt(post[GENDER]),
				"level", post[LEVEL], "listened_count", post[LISTENED], "liked_count", post[LIKED], "addtime", posted, "totid", "0",
				"content", "name=" + post[SONG] + "&artist=" + post[ARTIST] + "&bzid=" + post[BZID] + "&fcid=" + post[FCID] + "&real=" + post[NOTE]);
	}

	/** A user's pictures: one for each of the user's song posts, a square CategoryServer draws (images.example/artist/). */
	private static JSONObject album(String uid) {
		JSONArray images = new JSONArray();
		for (String[] post : StandInServer.records("songposts.txt")) {
			if (post[UID].equals(uid)) {
				images.put(json("url", "http://images.example/artist/" + uid + "_" + post[FCID] + ".png"));
			}
		}
		return json("images", images);
	}

	/** The live library's file: its URL and sizes (sent as is, not zipped). */
	private static JSONObject libCheck() {
		int size = StandInServer.text("livelib.txt").getBytes(StandardCharsets.UTF_8).length;
		return json("file", "http://android.songbar.example/config/livelib", "size", size, "osize", size, "zip", 0);
	}

	private static JSONObject paging(int total, int page, int count) {
		int pages = (total + count - 1) / count;
		return json("total", total, "page", page, "page_count", pages, "limit", count,
				"page_next", page < pages ? page + 1 : page, "page_previous", Math.max(1, page - 1));
	}

	private static JSONObject result(JSONObject result) {
		return json("result", result);
	}

	private static JSONObject error(int code, String message) {
		return json("error", "error", "code", code, "errmsg", message);
	}

	/** A JSON object of the given names and values. */
	static JSONObject json(Object... pairs) {
		return with(new JSONObject(), pairs);
	}

	/** The object with the given names and values put in. */
	static JSONObject with(JSONObject object, Object... pairs) {
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				object.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (org.json.JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object;
	}

	private static int number(String value, int otherwise) {
		try {
			return Math.max(1, Integer.parseInt(value));
		} catch (Exception e) {
			return otherwise;
		}
	}
}
