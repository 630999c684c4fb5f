/*
 * Stand-in for the news server the news module (com.melnodex.duonewslib) reads: part of StandInServer,
 * on the host open.snssdk.com. Its articles are the data file news.txt, its hot words newshotwords.txt;
 * each answer is computed from them and the request:
 *   /data/stream/v3/?category=&page=  the channel's articles (__all__: all of them), newest first, PAGE_SIZE
 *                                     a request; page counts the channel's requests (each gives the next batch)
 *   /data/search/v1/?keyword=&offset= the articles whose title or source holds the keyword, newest first
 *   /data/hot_words/v1/               the hot words in rank order
 *   /article/ID/                      the article's page (HTML)
 *   /image/ID_N.png                   the article's Nth picture (of its image_list): a solid landscape picture
 *                                     in the article's colour, drawn from its id
 * A channel without articles answers ret 1.
 */
package standin;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class NewsServer {
	static final int PAGE_SIZE = 8;
	static final String HOST = "http://open.snssdk.com";
	// news.txt columns
	private static final int ID = 0, CATEGORY = 1, TYPE = 2, BEHOT = 3, DURATION = 4, COMMENTS = 5, SOURCE = 6, TITLE = 7, BODY = 8;

	/** The news paths; null for any other path. */
	static byte[] answer(String path, Map<String, String> q) throws IOException {
		String body = null;
		if (path.equals("/data/stream/v3/")) {
			body = stream(q.get("category"), number(q.get("page")));
		} else if (path.equals("/data/search/v1/")) {
			body = search(q.get("keyword"), number(q.get("offset")));
		} else if (path.equals("/data/hot_words/v1/")) {
			body = hotWords();
		} else if (path.matches("/article/\\d+/")) {
			body = article(path.split("/")[2]);
		} else if (path.matches("/image/\\d+_\\d+\\.png")) {
			String[] picture = path.substring(7, path.length() - 4).split("_");
			return image(picture[0], Integer.parseInt(picture[1]));
		}
		return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
	}

	private static int number(String value) {
		try {
			return Math.max(0, Integer.parseInt(value));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The articles, newest first. */
	private static List<String[]> articles() {
		List<String[]> list = new ArrayList<String[]>(StandInServer.records("news.txt"));
		Collections.sort(list, (a, b) -> Long.compare(Long.parseLong(b[BEHOT]), Long.parseLong(a[BEHOT])));
		return list;
	}

	private static String stream(String category, int page) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] a : articles()) {
			if ("__all__".equals(category) || a[CATEGORY].equals(category)) {
				list.add(a);
			}
		}
		if (list.isEmpty()) {
			return "{\"ret\":1,\"message\":\"unknown category\"}";
		}
		return items(list, page * PAGE_SIZE);
	}

	private static String search(String keyword, int offset) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] a : articles()) {
			if (keyword != null && keyword.trim().length() > 0
					&& (a[TITLE].contains(keyword.trim()) || a[SOURCE].contains(keyword.trim()))) {
				list.add(a);
			}
		}
		return items(list, offset);
	}

	/** PAGE_SIZE articles of the list from the offset on, and whether more follow. */
	private static String items(List<String[]> list, int offset) {
		StringBuilder sb = new StringBuilder("{\"ret\":0,\"data\":[");
		int end = Math.min(list.size(), offset + PAGE_SIZE);
		for (int i = offset; i < end; i++) {
			String[] a = list.get(i);
			int type = Integer.parseInt(a[TYPE]);
			String url = HOST + "/article/" + a[ID] + "/";
			sb.append(i > offset ? "," : "").append("{\"id\":").append(a[ID]).append(",\"type\":").append(type)
					.append(",\"title\":").append(json(a[TITLE])).append(",\"source\":").append(json(a[SOURCE]))
					.append(",\"comment_count\":").append(a[COMMENTS]).append(",\"behot_time\":").append(a[BEHOT])
					.append(",\"publish_time\":").append(a[BEHOT]).append(",\"article_url\":\"").append(url)
					.append("\",\"share_url\":\"").append(url).append("\",\"image_list\":[");
			int images = images(type);
			for (int n = 1; n <= images; n++) {
				sb.append(n > 1 ? "," : "").append("{\"url\":\"").append(HOST).append("/image/").append(a[ID]).append('_').append(n).append(".png\"}");
			}
			sb.append(']');
			if (Integer.parseInt(a[DURATION]) > 0) {
				sb.append(",\"has_video\":true,\"video_duration\":").append(a[DURATION]);
			}
			sb.append('}');
		}
		return sb.append("],\"has_more\":").append(end < list.size()).append('}').toString();
	}

	/** How many pictures an article of this type has: three for type 2, none for type 0, else one. */
	private static int images(int type) {
		return type == 2 ? 3 : type == 0 ? 0 : 1;
	}

	/** The article's nth picture, in a colour drawn from its id; null where the article has no such picture. */
	private static byte[] image(String id, int n) throws IOException {
		for (String[] a : StandInServer.records("news.txt")) {
			if (a[ID].equals(id) && n >= 1 && n <= images(Integer.parseInt(a[TYPE]))) {
				return WallpaperServer.png(Color.HSBtoRGB(Integer.parseInt(id) * 0.618f % 1, 0.5f, 0.75f), 228, 150);
			}
		}
		return null;
	}

	private static String hotWords() {
		StringBuilder sb = new StringBuilder("{\"ret\":0,\"data\":[");
		List<String[]> words = StandInServer.records("newshotwords.txt");
		for (int i = 0; i < words.size(); i++) {
			String[] w = words.get(i);
			sb.append(i > 0 ? "," : "").append("{\"keyword\":").append(json(w[0])).append(",\"trend\":").append(w[1])
					.append(",\"new\":").append(w[2]).append('}');
		}
		return sb.append("]}").toString();
	}

	private static String article(String id) {
		for (String[] a : StandInServer.records("news.txt")) {
			if (a[ID].equals(id)) {
				StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
						.append(StandInServer.attr(a[TITLE])).append("</title></head><body><h1>")
						.append(StandInServer.attr(a[TITLE])).append("</h1><p>").append(StandInServer.attr(a[SOURCE])).append("</p>");
				for (String paragraph : a[BODY].split("\\|")) {
					sb.append("<p>").append(StandInServer.attr(paragraph)).append("</p>");
				}
				return sb.append("</body></html>").toString();
			}
		}
		return null;
	}

	private static String json(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
