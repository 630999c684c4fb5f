/*
 * Stand-in for the ring server (ring.php / cailing.php, plain query) and its CDN: part of
 * StandInServer. Lists, tabs, the config and the skins (skins.txt) come from the data files;
 * paging, areas, batches, links, the rings' audio (RingAudio) and the skins' pictures are computed
 * from the request. The favourites of logged-in users (adduserfavorite, deluserfavorite, getuserfavorite) are
 * kept in memory; the carriers' tones' audio (cailingurl, ctcailingurl, cucailingurl) is a ring's own for the
 * tone of a ring of a cailing list, and computed for a tone of a box in members.txt (/t/<tone id>.mp3).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class RingServer {
	// rings.txt columns
	static final int RID = 0, NAME = 1, ARTIST = 2, DURATION = 3, PLAYCNT = 4, LISTS = 5, AREA = 6;
	/** The carriers' cailing lists (China Mobile's, China Telecom's, China Unicom's): list id, the rings' tone id attribute, its prefix to the rid. */
	private static final String[][] CAILING_LISTS = {{"20", "cid", "6000"}, {"21", "ctcid", "6100"}, {"26", "cucid", "6200"}};
	/** Each logged-in user's favourite rids (uid → rids), and its sig, which each add or delete changes. */
	private static final Map<String, List<String>> FAVORITES = new ConcurrentHashMap<String, List<String>>();
	private static final Map<String, Integer> FAVORITE_SIGS = new ConcurrentHashMap<String, Integer>();

	static byte[] answer(String path, Map<String, String> q) throws IOException {
		if (path.endsWith("/ring.php") || path.endsWith("/cailing.php")) {
			String xml = api(q.get("type"), q);
			return xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith("/r/")) { // the CDN: a ring's audio, /r/<rid>.<format>
			String[] ring = ring(path.substring(3, Math.max(3, path.lastIndexOf('.'))));
			return ring == null ? null : RingAudio.mp3(Integer.parseInt(ring[RID]), Integer.parseInt(ring[DURATION]));
		}
		if (path.startsWith("/t/")) { // the CDN: a box tone's audio, /t/<tone id>.mp3, as long as members.txt gives
			String[] tone = boxTone(path.substring(3, Math.max(3, path.lastIndexOf('.'))));
			return tone == null ? null : RingAudio.mp3(tone[1].hashCode() & Integer.MAX_VALUE, Integer.parseInt(tone[5])); // its id, of any length, the seed
		}
		if (path.startsWith("/skin/") && path.endsWith(".png")) { // a skin's picture, /skin/<id>.png, or its thumbnail, <id>_s.png
			String id = path.substring(6, path.length() - 4).replace("_s", "");
			for (String[] skin : StandInServer.records("skins.txt")) {
				if (skin[0].equals(id)) {
					return WallpaperServer.png(skin[1], path.endsWith("_s.png") ? 1 : 4);
				}
			}
		}
		if (path.endsWith("/verify.dat")) {
			return "ok".getBytes(StandardCharsets.UTF_8);
		}
		if (path.endsWith("/log.php")) {
			return "ok".getBytes(StandardCharsets.UTF_8);
		}
		return null;
	}

	private static String api(String type, Map<String, String> q) {
		if ("getconfig".equals(type)) {
			return StandInServer.text("config.xml");
		}
		if ("gettabs".equals(type)) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
			for (String[] tab : StandInServer.records("tabs.txt")) {
				sb.append("<item name=\"").append(StandInServer.attr(tab[0])).append("\" type=\"").append(tab[1])
						.append("\" id=\"").append(tab[2]).append("\" url=\"").append(StandInServer.attr(tab[3]))
						.append("\"/>");
			}
			return sb.append("</root>").toString();
		}
		if ("getlist".equals(type)) {
			String listId = q.get("listid");
			String area = q.get("area");
			boolean known = false;
			List<String[]> rings = new ArrayList<String[]>();
			for (String[] ring : StandInServer.records("rings.txt")) {
				boolean inList = listId != null && ("," + ring[LISTS] + ",").contains("," + listId + ",");
				known |= inList;
				if (inList && (area == null || area.length() == 0 || area.equals(ring[AREA]))) {
					rings.add(ring);
				}
			}
			if (!known) {
				return null; // a list the data does not know: an HTTP error
			}
			if (q.get("ranid") != null) { // another batch: the list in an order drawn from ranid, the same for every page
				Collections.shuffle(rings, new Random(intParam(q.get("ranid"), 0)));
			}
			return page(rings, q, area);
		}
		if ("geturlv1".equals(type)) { // bitrate<TAB>format<TAB>url of the ring's audio on the CDN, in the format asked for
			String[] ring = ring(q.get("rid"));
			String cdn = q.get("cdn") == null || q.get("cdn").length() == 0 ? "127.0.0.1" : q.get("cdn");
			return ring == null ? null : RingAudio.BITRATE + "\t" + q.get("fmt") + "\thttp://" + cdn + "/r/" + ring[RID] + "." + q.get("fmt");
		}
		if ("vipskins".equals(type)) { // 启动画面's skins: a picture (img_b) and its thumbnail (img_s) each
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list hasmore=\"false\">");
			for (String[] skin : StandInServer.records("skins.txt")) {
				sb.append("<skin img_b=\"http://images.example/skin/").append(skin[0]).append(".png\" img_s=\"http://images.example/skin/")
						.append(skin[0]).append("_s.png\"/>");
			}
			return sb.append("</list>").toString();
		}
		if ("cailingurl".equals(type)) { // a China Mobile tone's audio: its address, as plain text
			return toneUrl("cid", q.get("cid"));
		}
		if ("ctcailingurl".equals(type) || "cucailingurl".equals(type)) { // a China Telecom or Unicom tone's audio
			String attribute = type.substring(0, 2) + "cid";
			String url = toneUrl(attribute, q.get(attribute));
			return url == null ? null : RingAudio.BITRATE + "\tmp3\t" + url;
		}
		if ("adduserfavorite".equals(type) || "deluserfavorite".equals(type)) { // one rid, or several joined by |
			String uid = q.getOrDefault("uid", "");
			List<String> rids = FAVORITES.computeIfAbsent(uid, u -> new ArrayList<String>());
			synchronized (rids) {
				for (String rid : q.getOrDefault("rid", "").split("\\|")) {
					rids.remove(rid);
					if ("adduserfavorite".equals(type) && ring(rid) != null) {
						rids.add(rid);
					}
				}
				FAVORITE_SIGS.merge(uid, 1, Integer::sum);
			}
			return "ok";
		}
		if ("getuserfavorite".equals(type)) { // the user's favourites as a ring list; "no change" for the current sig
			String uid = q.getOrDefault("uid", "");
			List<String> rids = FAVORITES.computeIfAbsent(uid, u -> new ArrayList<String>());
			synchronized (rids) {
				String sig = String.valueOf(FAVORITE_SIGS.getOrDefault(uid, 0));
				if (sig.equals(q.get("sig"))) {
					return "no change";
				}
				List<String[]> rings = new ArrayList<String[]>();
				for (String rid : rids) {
					rings.add(ring(rid));
				}
				return ringList(rings, "hasmore=\"false\" baseurl=\"\" sig=\"" + sig + "\"");
			}
		}
		if ("gethotkeyword".equals(type)) return SearchServer.hotWords();
		if ("search".equals(type)) {
			String word = q.get("keyword");
			List<String[]> rings = new ArrayList<String[]>();
			for (String[] ring : StandInServer.records("rings.txt")) {
				if (word != null && word.length() > 0 && (ring[NAME].contains(word) || ring[ARTIST].contains(word))) {
					rings.add(ring);
				}
			}
			return page(rings, q, null);
		}
		return null;
	}

	/** One page of rings: page is 0-based, pagesize defaults to 25. */
	static String page(List<String[]> rings, Map<String, String> q, String area) {
		int page = intParam(q.get("page"), 0);
		int size = intParam(q.get("pagesize"), 25);
		int from = Math.min(page * size, rings.size());
		int to = Math.min(from + size, rings.size());
		return ringList(rings.subList(from, to), "hasmore=\"" + (to < rings.size()) + "\" baseurl=\"\""
				+ (area == null ? "" : " area=\"" + StandInServer.attr(area) + "\""));
	}

	/** A ring list with these attributes on its root: each ring with its audio and, on a carrier's cailing list, its tone id there. */
	private static String ringList(List<String[]> rings, String rootAttributes) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list ").append(rootAttributes).append(">");
		for (String[] ring : rings) {
			sb.append("<ring rid=\"").append(ring[RID]).append("\" name=\"").append(StandInServer.attr(ring[NAME]))
					.append("\" artist=\"").append(StandInServer.attr(ring[ARTIST])).append("\" duration=\"")
					.append(ring[DURATION]).append("\" playcnt=\"").append(ring[PLAYCNT])
					.append("\" mp3br=\"").append(RingAudio.BITRATE).append("\" mp3url=\"/r/").append(ring[RID])
					.append(".mp3\"");
			for (String[] cailing : CAILING_LISTS) { // a carrier's cailing list: the ring's tone id there
				if (onList(ring, cailing[0])) {
					sb.append(" ").append(cailing[1]).append("=\"").append(cailing[2]).append(ring[RID]).append("\"");
				}
			}
			sb.append(" price=\"200\" ctvip=\"2\" cuvip=\"2\"/>"); // VIP-only cailing at China Telecom and Unicom
		}
		return sb.append("</list>").toString();
	}

	/** The ring of a carrier's cailing list whose tone id (attribute cid, ctcid or cucid) this is, or null. */
	static String[] cailingRing(String attribute, String toneId) {
		for (String[] cailing : CAILING_LISTS) {
			if (cailing[1].equals(attribute) && toneId != null && toneId.startsWith(cailing[2])) {
				String[] ring = ring(toneId.substring(cailing[2].length()));
				return ring != null && onList(ring, cailing[0]) ? ring : null;
			}
		}
		return null;
	}

	/**
	 * The address of a carrier's tone's audio: the ring's own on the CDN for the tone of a ring of a cailing list,
	 * /t/<tone id>.mp3 for a tone of a box in members.txt; null for another id.
	 */
	static String toneUrl(String attribute, String toneId) {
		String[] ring = cailingRing(attribute, toneId);
		if (ring != null) {
			return "http://127.0.0.1/r/" + ring[RID] + ".mp3";
		}
		return boxTone(toneId) == null ? null : "http://127.0.0.1/t/" + toneId + ".mp3";
	}

	/** The line of members.txt of this tone id, or null. */
	static String[] boxTone(String toneId) {
		for (String[] tone : StandInServer.records("members.txt")) {
			if (tone[1].equals(toneId)) {
				return tone;
			}
		}
		return null;
	}

	private static boolean onList(String[] ring, String listId) {
		return ("," + ring[LISTS] + ",").contains("," + listId + ",");
	}

	static String[] ring(String rid) {
		for (String[] ring : StandInServer.records("rings.txt")) {
			if (ring[RID].equals(rid)) {
				return ring;
			}
		}
		return null;
	}

	private static int intParam(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return def;
		}
	}
}
