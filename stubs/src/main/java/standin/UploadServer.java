/*
 * Stand-in for the cloud storage the app uploads made rings to (BcsUploader: PUT
 * /melnodex-ring-user-upload/{record-ring|edit-ring}/<rid>.<ext>, GET gives the file back) and for the
 * ring server's calls around it (ring.php type=genrid, uploadsucc, userringlist, userringdel): part of
 * StandInServer. The files and each user's uploaded rings are kept in memory while the server runs; an
 * upload report is accepted only for a file the storage holds, of the length reported.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadServer {
	private static final String STORAGE = "/melnodex-ring-user-upload/";
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** uid → the user's uploaded rings: rid, name, artist, duration (s), date, url */
	private static final Map<String, List<String[]>> userRings = new ConcurrentHashMap<String, List<String[]>>();
	private static final AtomicInteger nextRid = new AtomicInteger(900001);

	/** The file the storage holds under this path, or null. */
	public static byte[] stored(String path) {
		return files.get(path);
	}

	static byte[] answer(String method, String path, Map<String, String> q, InputStream request) throws IOException {
		if (path.startsWith(STORAGE)) {
			if ("PUT".equals(method)) {
				files.put(path, readAll(request));
				return "ok".getBytes(StandardCharsets.UTF_8);
			}
			return files.get(path);
		}
		if (!path.endsWith("/ring.php") && !path.endsWith("/cailing.php")) {
			return null;
		}
		String type = q.get("type"), uid = q.get("uid") == null ? "" : q.get("uid");
		String reply = null;
		if ("genrid".equals(type)) {
			reply = String.valueOf(nextRid.getAndIncrement());
		} else if ("uploadsucc".equals(type)) {
			byte[] file = q.get("url") == null ? null : files.get(URI.create(q.get("url")).getPath());
			boolean ok = file != null && String.valueOf(file.length).equals(q.get("length"))
					&& q.get("url").contains("/" + q.get("rid") + ".");
			if (ok) {
				rings(uid).add(new String[] {q.get("rid"), q.get("name"), q.get("artist"),
						String.valueOf(Integer.parseInt(q.get("duration")) / 1000), q.get("date"), q.get("url")});
			}
			reply = ok ? "0" : "1";
		} else if ("userringdel".equals(type)) {
			List<String> rids = Arrays.asList(String.valueOf(q.get("rid")).split("\\|"));
			List<String[]> rings = rings(uid);
			synchronized (rings) {
				for (int i = rings.size() - 1; i >= 0; i--) {
					if (rids.contains(rings.get(i)[0])) {
						rings.remove(i);
					}
				}
			}
			reply = "0";
		} else if ("userringlist".equals(type)) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list hasmore=\"false\" baseurl=\"\">");
			for (String[] ring : new ArrayList<String[]>(rings(uid))) {
				sb.append("<ring rid=\"").append(ring[0]).append("\" name=\"").append(StandInServer.attr(ring[1]))
						.append("\" artist=\"").append(StandInServer.attr(ring[2])).append("\" duration=\"").append(ring[3])
						.append("\" date=\"").append(StandInServer.attr(ring[4])).append("\" upload=\"1\" url=\"")
						.append(StandInServer.attr(ring[5])).append("\"/>");
			}
			reply = sb.append("</list>").toString();
		}
		return reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
	}

	private static List<String[]> rings(String uid) {
		List<String[]> rings = userRings.get(uid);
		if (rings == null) {
			userRings.putIfAbsent(uid, java.util.Collections.synchronizedList(new ArrayList<String[]>()));
			rings = userRings.get(uid);
		}
		return rings;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
