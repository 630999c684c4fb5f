/*
 * Stand-in for the ring server's app services: part of StandInServer. The software list
 * (ring.php type=getsoftware, the maker's other apps) and the app files it, the update item of
 * config.xml, the wallpaper banner's 安装 and the app store (www.appstore.example, the live rooms' full
 * app) point at (/apk/<file> or the file's own path, a zip holding the app's package and version) come
 * from apps.txt; feedback posts (vlogc.php act=feedback, a base64 "content" form field) are decoded and
 * kept in received(); each app's icon (/icon/<file>.png) is a square drawn here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class AppServer {
	// apps.txt columns
	private static final int FILE = 0, NAME = 1, PACKAGE = 2, VERSION = 3, DESCRIPTION = 4;
	private static final List<String> FEEDBACK = new CopyOnWriteArrayList<String>();

	/** The feedback messages received so far, decoded. */
	public static List<String> received() {
		return FEEDBACK;
	}

	static byte[] answer(HttpExchange exchange, String path, Map<String, String> q) throws IOException {
		if (path.endsWith("/vlogc.php") && "feedback".equals(q.get("act"))) {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String content = StandInServer.query(form).get("content");
			if (content == null || content.isEmpty()) {
				return null;
			}
			FEEDBACK.add(new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8));
			return "ok".getBytes(StandardCharsets.UTF_8);
		}
		if ((path.endsWith("/ring.php") || path.endsWith("/cailing.php")) && "getsoftware".equals(q.get("type"))) {
			String host = exchange.getRequestHeaders().getFirst("Host");
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
			for (String[] app : StandInServer.records("apps.txt")) {
				if (app[PACKAGE].startsWith("com.melnodex.") && !app[PACKAGE].equals("com.melnodex.cailing")) { // the maker's other apps
					sb.append("<software name=\"").append(StandInServer.attr(app[NAME])).append("\" pic=\"http://").append(host)
							.append("/icon/").append(app[FILE]).append(".png\" url=\"http://").append(host).append("/apk/").append(app[FILE])
							.append("\">").append(StandInServer.attr(app[DESCRIPTION])).append("</software>");
				}
			}
			return sb.append("</list>").toString().getBytes(StandardCharsets.UTF_8);
		}
		if (path.startsWith("/icon/")) { // an app's icon: a square in a colour drawn from its file name
			BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = icon.createGraphics();
			g.setColor(new Color(path.hashCode() & 0x7f7f7f));
			g.fillRect(0, 0, 48, 48);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(icon, "png", png);
			return png.toByteArray();
		}
		if (path.endsWith(".apk")) {
			for (String[] app : StandInServer.records("apps.txt")) {
				if (path.equals("/apk/" + app[FILE]) || path.equals("/" + app[FILE])) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ZipOutputStream zip = new ZipOutputStream(bytes);
					zip.putNextEntry(new ZipEntry("package.txt"));
					zip.write(("package=" + app[PACKAGE] + "\nversion=" + app[VERSION] + "\n").getBytes(StandardCharsets.UTF_8));
					zip.close();
					return bytes.toByteArray();
				}
			}
		}
		return null;
	}
}
