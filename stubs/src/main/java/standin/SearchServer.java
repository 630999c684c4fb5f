/*
 * Stand-in for the ring server's search helpers: part of StandInServer. The hot words
 * (ring.php type=gethotkeyword) and the keyword ads (/ringv1/keywordad.xml) come from the data
 * files hotwords.txt and searchads.txt; the suggestions (/ringv1/suggest.php?word=&count=) are
 * computed from the names and artists of the rings in rings.txt. The search itself is RingServer's.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SearchServer {
	// rings.txt columns
	private static final int NAME = 1, ARTIST = 2, PLAYCNT = 4;

	/** The /ringv1/ files on the cailing host; null for any other path. */
	static byte[] answer(String path, Map<String, String> q) {
		String body = null;
		if (path.equals("/ringv1/suggest.php")) {
			body = suggest(q.get("word"), count(q.get("count")));
		} else if (path.equals("/ringv1/keywordad.xml")) {
			body = keywordAds();
		}
		return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
	}

	/** type=gethotkeyword: the hot words in rank order. */
	static String hotWords() {
		List<String[]> words = StandInServer.records("hotwords.txt");
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root num=\"")
				.append(words.size()).append("\">");
		for (String[] word : words) {
			sb.append("<key txt=\"").append(StandInServer.attr(word[0])).append("\" new=\"").append(word[1])
					.append("\" trend=\"").append(word[2]).append("\"/>");
		}
		return sb.append("</root>").toString();
	}

	/**
	 * A JSON array of at most count ring names and artists that hold the word: those that begin with
	 * it first, each group from the most played ring down; no name twice.
	 */
	private static String suggest(String word, int count) {
		if (word == null || word.trim().length() == 0) {
			return "[]";
		}
		word = word.trim();
		List<String[]> rings = new ArrayList<String[]>(StandInServer.records("rings.txt"));
		Collections.sort(rings, (a, b) -> Long.compare(Long.parseLong(b[PLAYCNT]), Long.parseLong(a[PLAYCNT])));
		Set<String> first = new LinkedHashSet<String>();
		Set<String> rest = new LinkedHashSet<String>();
		for (String[] ring : rings) {
			for (String text : new String[] {ring[NAME], ring[ARTIST]}) {
				if (text.startsWith(word)) {
					first.add(text);
				} else if (text.contains(word)) {
					rest.add(text);
				}
			}
		}
		first.addAll(rest);
		StringBuilder sb = new StringBuilder("[");
		int n = 0;
		for (String text : first) {
			if (n++ == count) {
				break;
			}
			sb.append(n > 1 ? "," : "").append('"').append(text.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append("]").toString();
	}

	private static String keywordAds() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		for (String[] ad : StandInServer.records("searchads.txt")) {
			sb.append("<item app=\"").append(StandInServer.attr(ad[0])).append("\" packagename=\"").append(ad[1])
					.append("\" des=\"").append(StandInServer.attr(ad[2])).append("\" icon=\"").append(StandInServer.attr(ad[3]))
					.append("\" key=\"").append(StandInServer.attr(ad[4])).append("\" download=\"")
					.append(StandInServer.attr(ad[5])).append("\"/>");
		}
		return sb.append("</root>").toString();
	}

	private static int count(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 10;
		}
	}
}
