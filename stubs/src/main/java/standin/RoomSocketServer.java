/*
 * Stand-in for the live rooms' socket server (the address LiveRoomServer's liveserver.sig.php
 * hands out: HOST, which stubs/hosts maps to this machine, and PORT). It is not the real service:
 * a small room server on Apache MINA speaking the room protocol, one text line a message each way.
 * In: form-encoded pairs, cmd=<key>&uid=..&room=<rid> and the command's own fields. Out: one JSON
 * object a line whose "type" is the command; the sender's copy has flag "ack", "error" carries a
 * ContextError code. It keeps who is in which room (the rooms of liverooms.txt): join (signature of
 * the live server's reply, room password), the room's users, chat (talk to the room, stalk to one
 * member), gifts (livegifts.txt; "text" the gift's name, "content" the count) relayed to the room's
 * members and summed up for the room's top givers, and leave (also when a connection closes). No media: there is no RTMP server, so the rooms' rtmp urls are empty.
 */
package standin;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.LineDelimiter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RoomSocketServer extends IoHandlerAdapter {
	public static final String HOST = "live.karaoke-app.example";
	public static final int PORT = 7100;

	private static NioSocketAcceptor acceptor;
	/** The members of each room, in the order they joined. */
	private static final Map<String, List<IoSession>> ROOMS = new LinkedHashMap<String, List<IoSession>>();
	/** What each member has given in each room (the price of its gifts), by uid: the rooms' top givers. */
	private static final Map<String, Map<String, JSONObject>> GIVERS = new LinkedHashMap<String, Map<String, JSONObject>>();

	/** Starts the server once per process (a server already listening on the port is kept); its port. */
	public static synchronized int start() {
		if (acceptor == null) {
			NioSocketAcceptor server = new NioSocketAcceptor();
			TextLineCodecFactory codec = new TextLineCodecFactory(StandardCharsets.UTF_8, LineDelimiter.UNIX, LineDelimiter.UNIX);
			codec.setDecoderMaxLineLength(1024 * 1024);
			codec.setEncoderMaxLineLength(1024 * 1024);
			server.getFilterChain().addLast("codec", new ProtocolCodecFilter(codec));
			server.setHandler(new RoomSocketServer());
			server.setReuseAddress(true);
			try {
				server.bind(new InetSocketAddress("127.0.0.1", PORT));
			} catch (IOException e) {
				server.dispose();
				return PORT; // started by another class loader of this process
			}
			acceptor = server;
		}
		return PORT;
	}

	/** How many members the room has now. */
	public static synchronized int members(String rid) {
		List<IoSession> members = ROOMS.get(rid);
		return members == null ? 0 : members.size();
	}

	/** The signature the live server gives for a room, which joining it must show. */
	public static String signature(String rid) {
		return Integer.toHexString(("live:" + rid).hashCode());
	}

	@Override
	public void messageReceived(IoSession session, Object line) {
		Map<String, String> m = StandInServer.query(line.toString());
		String cmd = String.valueOf(m.get("cmd"));
		synchronized (RoomSocketServer.class) {
			if (cmd.equals("login")) {
				session.setAttribute("user", user(m));
				send(session, reply(cmd, session, true));
			} else if (cmd.equals("join")) {
				join(session, m);
			} else if (session.getAttribute("room") == null) {
				send(session, LiveRoomServer.with(reply(cmd, session, true), "error", 507)); // not in a room
			} else if (cmd.equals("talk") || cmd.equals("stalk")) {
				talk(session, cmd, m);
			} else if (cmd.equals("gift")) {
				gift(session, m);
			} else if (cmd.equals("getusers")) {
				users(session, m);
			} else if (cmd.equals("leave")) {
				send(session, reply(cmd, session, true));
				leave(session);
			} else {
				send(session, reply(cmd, session, true)); // heartbeat and what a room without media acknowledges
			}
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
		synchronized (RoomSocketServer.class) {
			leave(session);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.closeNow();
	}

	private static void join(IoSession session, Map<String, String> m) {
		String rid = m.get("room");
		String[] room = LiveRoomServer.room(rid);
		if (session.getAttribute("user") == null || !String.valueOf(m.get("uid")).equals(uid(session))) {
			session.setAttribute("user", user(m));
		}
		int error = room == null ? 501 : !signature(rid).equals(m.get("livesig")) ? 500
				: !room[LiveRoomServer.PASSWORD].isEmpty() && !room[LiveRoomServer.PASSWORD].equals(m.get("password")) ? 509
				: members(rid) >= 500 ? 514 : 0;
		if (error != 0) {
			send(session, LiveRoomServer.with(reply("join", session, true), "error", error));
			return;
		}
		leave(session);
		session.setAttribute("room", rid);
		if (!ROOMS.containsKey(rid)) {
			ROOMS.put(rid, new ArrayList<IoSession>());
		}
		ROOMS.get(rid).add(session);
		JSONObject roomJson = LiveRoomServer.roomJson(room);
		send(session, LiveRoomServer.with(reply("join", session, true), "room", roomJson,
				"rtmp", LiveRoomServer.json("urls", new JSONArray()), "escaped", 0));
		toOthers(session, LiveRoomServer.with(reply("join", session, false), "room", roomJson));
	}

	/** talk: to all members of the room; stalk: to the member touid only. The sender gets its copy as an ack. */
	private static void talk(IoSession session, String cmd, Map<String, String> m) {
		String text = m.get("msg");
		if (text == null || text.isEmpty()) {
			send(session, LiveRoomServer.with(reply(cmd, session, true), "error", 512));
			return;
		}
		IoSession to = member(session, m.get("touid"));
		if (cmd.equals("stalk") && to == null) {
			send(session, LiveRoomServer.with(reply(cmd, session, true), "error", 511));
			return;
		}
		Object[] fields = {"text", text, "touid", to == null ? "" : uid(to), "src", "ROOM",
				"cdata", m.get("cdata") == null ? "" : m.get("cdata"), "ts", System.currentTimeMillis() / 1000};
		send(session, withTo(LiveRoomServer.with(reply(cmd, session, true), fields), to));
		JSONObject message = withTo(LiveRoomServer.with(reply(cmd, session, false), fields), to);
		if (cmd.equals("stalk")) {
			send(to, message);
		} else {
			toOthers(session, message);
		}
	}

	/** A gift of livegifts.txt to a member (or to the room), shown to every member of the room. */
	private static void gift(IoSession session, Map<String, String> m) {
		String[] gift = null;
		for (String[] g : StandInServer.records("livegifts.txt")) {
			gift = g[LiveRoomServer.GID].equals(m.get("gift")) ? g : gift;
		}
		if (gift == null) {
			send(session, LiveRoomServer.with(reply("gift", session, true), "error", 520));
			return;
		}
		IoSession to = member(session, m.get("touid"));
		String count = m.get("count") == null ? "1" : m.get("count");
		Object[] fields = {"gid", gift[LiveRoomServer.GID], "giftname", gift[LiveRoomServer.GIFT_NAME],
				"subtype", gift[LiveRoomServer.EFFECT], "count", count, "text", gift[LiveRoomServer.GIFT_NAME],
				"content", count, "touid", to == null ? "" : uid(to)};
		send(session, withTo(LiveRoomServer.with(reply("gift", session, true), fields), to));
		toOthers(session, withTo(LiveRoomServer.with(reply("gift", session, false), fields), to));
		String rid = (String) session.getAttribute("room");
		if (!GIVERS.containsKey(rid)) {
			GIVERS.put(rid, new LinkedHashMap<String, JSONObject>());
		}
		JSONObject user = (JSONObject) session.getAttribute("user");
		JSONObject giver = GIVERS.get(rid).containsKey(uid(session)) ? GIVERS.get(rid).get(uid(session))
				: LiveRoomServer.json("uid", uid(session), "nickname", user.optString("name"), "giftvalue", 0);
		GIVERS.get(rid).put(uid(session), LiveRoomServer.with(giver, "giftvalue", giver.optInt("giftvalue")
				+ Integer.parseInt(gift[LiveRoomServer.PRICE]) * Math.max(1, number(m.get("count"), 1))));
	}

	/** The members who have given gifts in the room, those who gave most first. */
	static synchronized List<JSONObject> givers(String rid) {
		List<JSONObject> givers = new ArrayList<JSONObject>();
		if (GIVERS.containsKey(rid)) {
			givers.addAll(GIVERS.get(rid).values());
		}
		givers.sort((a, b) -> b.optInt("giftvalue") - a.optInt("giftvalue"));
		return givers;
	}

	/** One page (page, limit) of the room's users, in the order they joined. */
	private static void users(IoSession session, Map<String, String> m) {
		List<IoSession> members = ROOMS.get(session.getAttribute("room"));
		int limit = Math.max(1, number(m.get("limit"), 20));
		int page = Math.max(1, number(m.get("page"), 1));
		JSONArray users = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(members.size(), page * limit); i++) {
			users.put(members.get(i).getAttribute("user"));
		}
		send(session, LiveRoomServer.with(reply("getusers", session, true), "users", LiveRoomServer.json(
				"total", members.size(), "page", page, "limit", limit, "count", users.length(), "users", users)));
	}

	/** Takes the member out of its room; the others are told, with the room as it is now. */
	private static void leave(IoSession session) {
		String rid = (String) session.getAttribute("room");
		if (rid == null) {
			return;
		}
		ROOMS.get(rid).remove(session);
		session.removeAttribute("room");
		JSONObject message = LiveRoomServer.with(reply("leave", session, false), "rid", rid,
				"room", LiveRoomServer.roomJson(LiveRoomServer.room(rid)));
		for (IoSession member : ROOMS.get(rid)) {
			send(member, message);
		}
	}

	/** The message of a command as the room's members get it: type, the sender and its room; flag ack for the sender's copy. */
	private static JSONObject reply(String cmd, IoSession session, boolean ack) {
		JSONObject user = (JSONObject) session.getAttribute("user");
		Object rid = session.getAttribute("room");
		return LiveRoomServer.json("type", cmd, "flag", ack ? "ack" : "", "uid", uid(session), "rid", rid == null ? -1 : rid,
				"user", user == null ? new JSONObject() : user, "from", user == null ? new JSONObject() : user);
	}

	private static JSONObject withTo(JSONObject message, IoSession to) {
		return to == null ? message : LiveRoomServer.with(message, "to", to.getAttribute("user"));
	}

	private static JSONObject user(Map<String, String> m) {
		return LiveRoomServer.json("uid", String.valueOf(m.get("uid")), "name", m.get("name") == null ? "" : m.get("name"),
				"gender", number(m.get("gender"), 0), "face", m.get("face") == null ? "" : m.get("face"));
	}

	private static String uid(IoSession session) {
		JSONObject user = (JSONObject) session.getAttribute("user");
		return user == null ? "" : user.optString("uid");
	}

	/** The member of the sender's room with that uid, or null. */
	private static IoSession member(IoSession session, String uid) {
		for (IoSession member : ROOMS.get(session.getAttribute("room"))) {
			if (uid != null && !uid.isEmpty() && uid.equals(uid(member))) {
				return member;
			}
		}
		return null;
	}

	private static void toOthers(IoSession session, JSONObject message) {
		for (IoSession member : ROOMS.get(session.getAttribute("room"))) {
			if (member != session) {
				send(member, message);
			}
		}
	}

	private static void send(IoSession session, JSONObject message) {
		if (session.isConnected()) {
			session.write(message.toString());
		}
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return otherwise;
		}
	}
}
