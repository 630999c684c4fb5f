/*
 * Stand-in for the wallpaper server (api.wallpaper.example/wallpaper/wplist.php): part of
 * StandInServer. Its answers are computed from the data files wallpapers.txt and
 * wallpaper_categories.txt: the categories (type=getcate), a list page (type=getlist: listid, st =
 * SORT_BY_HOT / SORT_BY_NEW / SORT_NO_USE, pg, pc), a keyword search (type=search; with
 * src=similar_pic the keyword is a wallpaper id, and the answer its look-alikes), the hot
 * keywords (type=gethotkeyword, ranked by the downloads of the wallpapers carrying them) and the
 * logs (type=log*). It also stands in for the Baidu image search page the wallpaper search ends
 * with (/bdimg/search?word=: each word but 壁纸 searched, the pictures as links). The images
 * (/wallpaper/img/ID.png, /wallpaper/thumb/ID.png) are solid-colour PNGs made here in the
 * wallpaper's colour.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class WallpaperServer {
	// wallpapers.txt columns
	private static final int ID = 0, NAME = 1, LISTS = 2, DOWNLOADS = 3, DATE = 4, KEYWORDS = 5, COLOUR = 6;
	private static final String BASE = "http://api.wallpaper.example/wallpaper/";
	private static final int ALBUM_BASE = 800000000;

	/** The wallpaper server's paths; null for any other. */
	static byte[] answer(String path, Map<String, String> q) throws IOException {
		if (path.startsWith("/wallpaper/img/") || path.startsWith("/wallpaper/thumb/")) {
			String[] w = wallpaper(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
			return w == null ? null : png(w[COLOUR], path.contains("/thumb/") ? 1 : 4);
		}
		if (path.equals("/bdimg/search")) {
			return imageSearchPage(String.valueOf(q.get("word"))).getBytes(StandardCharsets.UTF_8);
		}
		if (!path.equals("/wallpaper/wplist.php")) {
			return null;
		}
		String type = String.valueOf(q.get("type"));
		String body;
		if (type.equals("getcate")) {
			body = categories();
		} else if (type.equals("getlist")) {
			body = list(Integer.parseInt(q.get("listid")), q.get("st"), number(q.get("pg")), number(q.get("pc")));
		} else if (type.equals("search")) {
			String keyword = String.valueOf(q.get("keyword"));
			body = page("similar_pic".equals(q.get("src")) ? similar(keyword) : matches(keyword), number(q.get("pg")), number(q.get("pc")));
		} else if (type.equals("gethotkeyword")) {
			body = hotKeywords();
		} else if (type.startsWith("log")) {
			body = "<root result=\"ok\"/>";
		} else {
			return null;
		}
		return body.getBytes(StandardCharsets.UTF_8);
	}

	private static int number(String s) {
		return s == null ? 0 : Integer.parseInt(s);
	}

	private static String[] wallpaper(String id) {
		for (String[] w : StandInServer.records("wallpapers.txt")) {
			if (w[ID].equals(id)) {
				return w;
			}
		}
		return null;
	}

	private static String categories() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		for (String[] c : StandInServer.records("wallpaper_categories.txt")) {
			List<String[]> ws = onList(c[0]);
			sort(ws, "SORT_BY_NEW");
			int updates = 0;
			for (String[] w : ws) {
				updates += w[DATE].equals(ws.get(0)[DATE]) ? 1 : 0;
			}
			sb.append("<category id=\"").append(c[0]).append("\" name=\"").append(StandInServer.attr(c[1]))
					.append("\" thumb=\"").append(BASE).append("thumb/").append(ws.get(0)[ID]).append(".png\" update_num=\"")
					.append(updates).append("\"/>");
		}
		return sb.append("</root>").toString();
	}

	/** The wallpapers on a list id; home lists 0 and 1 hold them all. */
	private static List<String[]> onList(String listId) {
		List<String[]> ws = new ArrayList<String[]>();
		for (String[] w : StandInServer.records("wallpapers.txt")) {
			if (listId.equals("0") || listId.equals("1") || ("," + w[LISTS] + ",").contains("," + listId + ",")) {
				ws.add(w);
			}
		}
		return ws;
	}

	private static void sort(List<String[]> ws, String sort) {
		if ("SORT_BY_NEW".equals(sort)) {
			ws.sort(Comparator.comparing((String[] w) -> w[DATE]).reversed());
		} else {
			ws.sort(Comparator.comparing((String[] w) -> Integer.parseInt(w[DOWNLOADS])).reversed());
		}
	}

	private static String list(int listId, String sort, int pg, int pc) {
		if (listId == 5 || listId == 6) {
			return albums(listId == 5 ? "SORT_BY_NEW" : "SORT_BY_HOT");
		}
		List<String[]> ws = onList(String.valueOf(listId > ALBUM_BASE ? listId - ALBUM_BASE : listId));
		sort(ws, "SORT_NO_USE".equals(sort) || sort == null ? (listId == 1 ? "SORT_BY_NEW" : "SORT_BY_HOT") : sort);
		return page(ws, pg, pc);
	}

	private static List<String[]> matches(String keyword) {
		List<String[]> ws = new ArrayList<String[]>();
		for (String[] w : StandInServer.records("wallpapers.txt")) {
			if (w[NAME].contains(keyword) || (" " + w[KEYWORDS] + " ").contains(" " + keyword + " ")) {
				ws.add(w);
			}
		}
		sort(ws, "SORT_BY_HOT");
		return ws;
	}

	private static String imageSearchPage(String words) {
		StringBuilder sb = new StringBuilder("<html><body>");
		for (String word : words.split(" ")) {
			for (String[] w : word.isEmpty() || word.equals("壁纸") ? new ArrayList<String[]>() : matches(word)) {
				sb.append("<a href=\"").append(BASE).append("img/").append(w[ID]).append(".png\"><img src=\"").append(BASE)
						.append("thumb/").append(w[ID]).append(".png\"></a>\n");
			}
		}
		return sb.append("</body></html>").toString();
	}

	/** The wallpapers sharing a keyword with the one of the given id, hottest first. */
	private static List<String[]> similar(String id) {
		String[] of = wallpaper(id);
		List<String[]> ws = new ArrayList<String[]>();
		for (String[] w : StandInServer.records("wallpapers.txt")) {
			for (String k : of == null || w[ID].equals(id) ? new String[0] : of[KEYWORDS].split(" ")) {
				if ((" " + w[KEYWORDS] + " ").contains(" " + k + " ")) {
					ws.add(w);
					break;
				}
			}
		}
		sort(ws, "SORT_BY_HOT");
		return ws;
	}

	private static String page(List<String[]> ws, int pg, int pc) {
		int from = Math.min(pg * pc, ws.size()), to = Math.min(from + pc, ws.size());
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list hasmore=\"")
				.append(to < ws.size()).append("\" baseurl=\"").append(BASE).append("\">");
		for (String[] w : ws.subList(from, to)) {
			sb.append("<img id=\"").append(w[ID]).append("\" name=\"").append(StandInServer.attr(w[NAME]))
					.append("\" author=\"\" uploader=\"示例图库\" downnum=\"").append(w[DOWNLOADS])
					.append("\" thumblink=\"thumb/").append(w[ID]).append(".png\" link=\"img/").append(w[ID])
					.append(".png\" isnew=\"").append(w[DATE].equals(newest()) ? "true" : "false").append("\"/>");
		}
		return sb.append("</list>").toString();
	}

	private static String newest() {
		List<String[]> ws = onList("1");
		sort(ws, "SORT_BY_NEW");
		return ws.get(0)[DATE];
	}

	/** One album per category: its wallpapers, four thumbnails, the newest date. */
	private static String albums(String sort) {
		List<String[]> albums = new ArrayList<String[]>();
		Map<String, List<String[]>> content = new LinkedHashMap<String, List<String[]>>();
		for (String[] c : StandInServer.records("wallpaper_categories.txt")) {
			List<String[]> ws = onList(c[0]);
			sort(ws, "SORT_BY_NEW");
			int downloads = 0;
			for (String[] w : ws) {
				downloads += Integer.parseInt(w[DOWNLOADS]);
			}
			albums.add(new String[] {c[0], c[1], "", String.valueOf(downloads), ws.get(0)[DATE]});
			content.put(c[0], ws);
		}
		sort(albums, sort);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list hasmore=\"false\" baseurl=\"")
				.append(BASE).append("\">");
		for (String[] a : albums) {
			List<String[]> ws = content.get(a[0]);
			sb.append("<album id=\"").append(ALBUM_BASE + Integer.parseInt(a[0])).append("\" name=\"")
					.append(StandInServer.attr(a[1])).append("\" author=\"\" uploader=\"示例图库\" count=\"").append(ws.size())
					.append("\" date=\"").append(a[DATE]).append('"');
			for (int i = 0; i < 4; i++) {
				sb.append(" thumb").append(i + 1).append("=\"thumb/").append(ws.get(i % ws.size())[ID]).append(".png\"");
			}
			sb.append(">").append(StandInServer.attr(a[1])).append("壁纸合集</album>");
		}
		return sb.append("</list>").toString();
	}

	private static String hotKeywords() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String[] w : StandInServer.records("wallpapers.txt")) {
			for (String k : w[KEYWORDS].split(" ")) {
				counts.merge(k, Integer.parseInt(w[DOWNLOADS]), Integer::sum);
			}
		}
		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		ranked.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		for (Map.Entry<String, Integer> e : ranked) {
			sb.append("<key txt=\"").append(StandInServer.attr(e.getKey())).append("\"/>");
		}
		return sb.append("</root>").toString();
	}

	/** A solid-colour portrait PNG, 9 by 16 pixels times the scale times 10. */
	static byte[] png(String colour, int scale) throws IOException {
		return png(new Color(Integer.parseInt(colour, 16)).getRGB(), 90 * scale, 160 * scale);
	}

	/** A solid-colour PNG of the given size. */
	static byte[] png(int rgb, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
