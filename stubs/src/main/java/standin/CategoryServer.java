/*
 * Stand-in for the ring server's category page: part of StandInServer. The categories
 * (ring.php type=getcategory) and the banners above them (type=getbanner) come from the data files
 * categories.txt and banners.txt; their pictures (images.example, *.png) are plain solid squares in
 * a colour drawn from the picture's name, and a banner's app (/banner/<name>.apk) is a small zip
 * that names the app, made on request. The collections (type=getcollects) and their rings come from
 * collects.txt; the hot artists (type=hotartist) are computed from rings.txt: each artist of its rings,
 * most played first, with the rings they sing (getlist artistid=).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class CategoryServer {
	// banners.txt columns
	private static final String[] BANNER = {"method", "title", "keyword", "pic", "url", "tips", "listid"};

	static byte[] answer(String path, Map<String, String> q) throws IOException {
		String type = q.get("type");
		if ((path.endsWith("/ring.php") || path.endsWith("/cailing.php")) && "getcategory".equals(type)) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
			for (String[] c : StandInServer.records("categories.txt")) {
				sb.append("<list id=\"").append(c[0]).append("\" name=\"").append(StandInServer.attr(c[1]))
						.append("\" picprefix=\"").append(StandInServer.attr(c[2])).append("\"/>");
			}
			return sb.append("</root>").toString().getBytes(StandardCharsets.UTF_8);
		}
		if ((path.endsWith("/ring.php") || path.endsWith("/cailing.php")) && "getbanner".equals(type)) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root height=\"100\">");
			for (String[] b : StandInServer.records("banners.txt")) {
				sb.append("<banner");
				for (int i = 0; i < BANNER.length; i++) {
					sb.append(' ').append(BANNER[i]).append("=\"").append(StandInServer.attr(b[i])).append('"');
				}
				sb.append("/>");
			}
			return sb.append("</root>").toString().getBytes(StandardCharsets.UTF_8);
		}
		if ((path.endsWith("/ring.php") || path.endsWith("/cailing.php")) && "getcollects".equals(type)) {
			List<String> items = new ArrayList<String>();
			for (String[] c : StandInServer.records("collects.txt")) {
				items.add("<collect id=\"" + c[0] + "\" title=\"" + StandInServer.attr(c[1]) + "\" artist=\""
						+ StandInServer.attr(c[2]) + "\" content=\"" + StandInServer.attr(c[3]) + "\" time=\"" + c[4]
						+ "\" fav=\"" + c[5] + "\" pic=\"http://images.example/collect/" + c[0] + ".png\"/>");
			}
			return page(items, q);
		}
		if ((path.endsWith("/ring.php") || path.endsWith("/cailing.php")) && "hotartist".equals(type)) {
			List<String> items = new ArrayList<String>();
			for (Map.Entry<String, List<String[]>> a : artists().entrySet()) {
				items.add("<artist id=\"" + (ARTIST_IDS + items.size()) + "\" name=\"" + StandInServer.attr(a.getKey())
						+ "\" work=\"" + StandInServer.attr(a.getValue().get(0)[1]) + "\" sale=\"" + a.getValue().size()
						+ "\" pic=\"http://images.example/artist/" + (ARTIST_IDS + items.size()) + ".png\"/>");
			}
			return page(items, q);
		}
		if ((path.endsWith("/ring.php") || path.endsWith("/cailing.php")) && "getlist".equals(type)) {
			List<String[]> rings = new ArrayList<String[]>();
			if ("1".equals(q.get("iscol"))) {
				for (String[] c : StandInServer.records("collects.txt")) {
					if (c[0].equals(q.get("listid"))) {
						for (String rid : c[6].split(",")) {
							rings.add(RingServer.ring(rid));
						}
					}
				}
			} else if (q.get("artistid") != null) {
				int i = ARTIST_IDS;
				for (List<String[]> sung : artists().values()) {
					if (String.valueOf(i++).equals(q.get("artistid"))) {
						rings.addAll(sung);
					}
				}
			}
			return rings.isEmpty() ? null : RingServer.page(rings, q, null).getBytes(StandardCharsets.UTF_8);
		}
		if ((path.startsWith("/tones/pic/") || path.startsWith("/banner/") || path.startsWith("/collect/")
				|| path.startsWith("/artist/")) && path.endsWith(".png")) {
			return WallpaperServer.png(path.hashCode() & 0x7f7f7f, 96, 96); // dark enough for white text on it
		}
		if (path.startsWith("/banner/") && path.endsWith(".apk")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("app.txt"));
			zip.write(path.substring(8, path.length() - 4).getBytes(StandardCharsets.UTF_8));
			zip.close();
			return out.toByteArray();
		}
		return null;
	}

	private static final int ARTIST_IDS = 301;

	/** The artists of rings.txt, most played first, each with their rings, most played first. */
	private static Map<String, List<String[]>> artists() {
		List<String[]> rings = StandInServer.records("rings.txt");
		rings.sort((a, b) -> Integer.parseInt(b[4]) - Integer.parseInt(a[4]));
		final Map<String, Integer> plays = new HashMap<String, Integer>();
		Map<String, List<String[]>> artists = new LinkedHashMap<String, List<String[]>>();
		for (String[] ring : rings) {
			plays.merge(ring[2], Integer.parseInt(ring[4]), Integer::sum);
			artists.computeIfAbsent(ring[2], k -> new ArrayList<String[]>()).add(ring);
		}
		List<String> names = new ArrayList<String>(artists.keySet());
		names.sort((a, b) -> plays.get(b) - plays.get(a));
		Map<String, List<String[]>> sorted = new LinkedHashMap<String, List<String[]>>();
		for (String name : names) {
			sorted.put(name, artists.get(name));
		}
		return sorted;
	}

	/** One page (page, 0-based; pagesize, default 25) of the items, in a root that says whether more follow. */
	private static byte[] page(List<String> items, Map<String, String> q) {
		int size = q.get("pagesize") == null ? 25 : Integer.parseInt(q.get("pagesize"));
		int from = Math.min(items.size(), (q.get("page") == null ? 0 : Integer.parseInt(q.get("page"))) * size);
		int to = Math.min(items.size(), from + size);
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root hasmore=\"" + (to < items.size()) + "\">"
				+ String.join("", items.subList(from, to)) + "</root>").getBytes(StandardCharsets.UTF_8);
	}
}
