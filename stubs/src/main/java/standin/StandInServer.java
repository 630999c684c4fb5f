/*
 * Stand-in for the servers the app talks to (the ring server and its CDN so far). It is not the
 * real service: one small HTTP server on port 80 of this machine that answers every host name the
 * hosts file (stubs/hosts, given to the JVM as -Djdk.net.hosts.file) maps to 127.0.0.1. Its answers
 * are computed from the request and from the data files beside it in standin/ (config.xml,
 * tabs.txt, rings.txt).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
	public static final int PORT = 80;

	private static HttpServer server;

	/** Starts the server once per process; a server already listening on the port is kept. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (BindException e) {
			return; // started by another class loader of this process
		}
		server.createContext("/", StandInServer::handle);
		server.start();
		startTls();
	}

	/**
	 * The https hosts (api.ringtone.example, vip.ringapp.example) on port 443, with the certificate of
	 * standin/tls.p12, which this process is then told to trust (javax.net.ssl.trustStore).
	 */
	private static void startTls() throws IOException {
		try {
			java.nio.file.Path store = java.nio.file.Files.createTempFile("standin", ".p12");
			java.nio.file.Files.copy(StandInServer.class.getResourceAsStream("/standin/tls.p12"), store,
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			char[] password = "standin".toCharArray();
			java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
			keys.load(java.nio.file.Files.newInputStream(store), password);
			javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
			kmf.init(keys, password);
			javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			tls.createSSLEngine(); // sets up the JDK's TLS now, while its own providers come first: a later one (Robolectric's Conscrypt) fails its set-up
			com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
			https.createContext("/", StandInServer::handle);
			https.start();
			System.setProperty("javax.net.ssl.trustStore", store.toString());
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		} catch (BindException e) {
			// started by another class loader of this process
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server listening on 127.0.0.1:" + PORT);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		int status = 200;
		try {
			body = RingServer.answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
			body = body != null ? body : SearchServer.answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())); // /ringv1/ (suggest, keyword ads)
			body = body != null ? body : UploadServer.answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
					query(exchange.getRequestURI().getRawQuery()), exchange.getRequestBody()); // made rings: cloud storage, upload reports
			body = body != null ? body : CategoryServer.answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())); // categories, banners, their pictures and apps
			body = body != null ? body : AppServer.answer(exchange, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())); // software list, app files, feedback
			body = body != null ? body : NewsServer.answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())); // news (open.snssdk.com)
			body = body != null ? body : LiveRoomServer.answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())); // live rooms
			body = body != null ? body : WallpaperServer.answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery())); // /wallpaper/ (lists, categories, search, images)
			body = body != null ? body : CarrierServer.answer(exchange); // the carriers' cailing/VIP APIs, text messages
		} catch (RuntimeException | org.json.JSONException e) {
			e.printStackTrace();
			body = null;
		}
		if (body == null) {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		String range = exchange.getRequestHeaders().getFirst("Range"); // "bytes=N-": the rest of a file from N on
		int from = range == null || !range.matches("bytes=\\d+-") ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
		if (status == 200 && from > 0 && from < body.length) {
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
			body = java.util.Arrays.copyOfRange(body, from, body.length);
		}
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Parses a raw query; values are UTF-8 or, where the app sends GBK, decoded as GBK. */
	static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String value = pair.substring(eq + 1);
			try {
				String utf8 = URLDecoder.decode(value, "UTF-8");
				value = utf8.indexOf('\uFFFD') >= 0 ? URLDecoder.decode(value, "GBK") : utf8;
			} catch (Exception e) {
				// keep the raw value
			}
			map.put(pair.substring(0, eq), value);
		}
		return map;
	}

	/** Reads a data file of this stand-in: one record a line, fields split by tabs, # comments. */
	static List<String[]> records(String name) {
		List<String[]> list = new ArrayList<String[]>();
		for (String line : text(name).split("\n")) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				list.add(line.split("\t", -1));
			}
		}
		return list;
	}

	static String text(String name) {
		InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
		if (in == null) {
			throw new IllegalStateException("missing data file " + name);
		}
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	static String attr(String value) {
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
