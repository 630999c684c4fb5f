/*
 * Stand-in for the carriers' cailing (ring-back tone) and VIP services, part of StandInServer: the China
 * Telecom API (ct_v1.php?cmd=<path>.json&param=<k=v&...>), the China Unicom API (/v1/..., /v2/...,
 * /secondConfirm/..., /fusionManagement/...), China Mobile's status as the app's own server relays it
 * (mm/mm.php and mm/mmweb.php, cmd=/crbt/open/check and /crbt/querymonth, the number in the body's
 * <MSISDN>) and the text messages the ring server sends (ring.php?type=send). China Unicom's number lookup
 * (genUnikey, then qryUserMobile with its unikey) gives the number that the mobile network gives this
 * machine's connection: connectionNumber, which a test sets; with none, this machine is on no China Unicom
 * network and is refused.
 * These are billing and sign-in services: a number is neither a cailing user nor a paying VIP member here,
 * and every order, opening or subscription is refused as unpaid; only a member a test has set paid gets its
 * VIP orders: a ring's tone (the id the ring server gives the rings of the carrier's cailing list) joins its
 * box. Verification codes are made here (or, for the codes the app makes itself, taken from the request)
 * and "sent" into sms, where the phone's owner reads them. A member's box holds the tones that members.txt
 * lists for the number; setting the default and deleting change it in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CarrierServer {
	/** A number at its carrier: a cailing user or not, a VIP member or not, and the tones of its box. */
	public static class Member {
		public boolean cailingOpen;
		public boolean vip;
		/** toneId, name, singer, valid date */
		public final List<String[]> tones = new ArrayList<String[]>();
		public String defaultTone = "";
	}

	private static final Map<String, Member> MEMBERS = new ConcurrentHashMap<String, Member>();
	/** The last text message sent to each number. */
	public static final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private static final Random RANDOM = new Random();
	/** The number the mobile network gives this machine's connection, or null: on no carrier's network. */
	public static volatile String connectionNumber;
	/** The unikeys genUnikey handed out, and the number of each. */
	private static final Map<String, String> unikeys = new ConcurrentHashMap<String, String>();

	/** The number's record; a number first seen is not open and unpaid, with the tones members.txt gives it. */
	public static Member member(String phone) {
		return MEMBERS.computeIfAbsent(phone, p -> {
			Member m = new Member();
			for (String[] tone : StandInServer.records("members.txt")) {
				if (tone[0].equals(p)) {
					m.tones.add(new String[] {tone[1], tone[2], tone[3], tone[4]});
				}
			}
			m.defaultTone = m.tones.isEmpty() ? "" : m.tones.get(0)[0];
			return m;
		});
	}

	/** Forgets every number's state and messages: as a fresh start of the service. */
	public static void reset() {
		MEMBERS.clear();
		sms.clear();
		codes.clear();
		unikeys.clear();
		connectionNumber = null;
	}

	static byte[] answer(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = StandInServer.query(exchange.getRequestURI().getRawQuery());
		String reply = null;
		if (path.endsWith("/ct_v1.php")) {
			String cmd = q.getOrDefault("cmd", "");
			reply = telecom(cmd.replaceFirst("^/openapi/services/v[23]", "").replaceFirst("\\.json$", ""),
					StandInServer.query(q.get("param")));
		} else if (path.matches("/(v[12]|secondConfirm|fusionManagement)/.*")) {
			String body = read(exchange.getRequestBody());
			if (body.startsWith("setting=")) {
				q.put("setting", body.substring(8));
			} else if (body.startsWith("{")) {
				JSONObject fields = new JSONObject(body);
				for (String key : (Iterable<String>) fields::keys) {
					q.put(key, fields.getString(key));
				}
			} else if (body.length() > 0) {
				q.putAll(StandInServer.query(body));
			}
			reply = unicom(path.replaceFirst("^/v[12]/", "/"), q);
		} else if (path.matches("/mm/mm(web)?\\.php")) { // China Mobile's status, through the app's server
			Matcher number = Pattern.compile("<MSISDN>(\\d*)</MSISDN>").matcher(read(exchange.getRequestBody()));
			Member m = member(number.find() ? number.group(1) : "");
			String cmd = q.getOrDefault("cmd", "");
			if ("/crbt/open/check".equals(cmd) || "/crbt/querymonth".equals(cmd)) {
				boolean open = "/crbt/open/check".equals(cmd) ? m.cailingOpen : m.vip;
				reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><resCode>" + (open ? "000000" : "301001")
						+ "</resCode><resMsg>" + (open ? "成功" : "用户未开通彩铃功能") + "</resMsg></response>";
			}
		} else if (path.endsWith("/ring.php") && "send".equals(q.get("type"))) {
			sms.put(q.getOrDefault("phone", ""), "验证码：" + q.get("code"));
			reply = "{\"Message\":\"OK\"}";
		}
		return reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
	}

	private static String telecom(String cmd, Map<String, String> p) throws JSONException {
		String mdn = p.getOrDefault("mdn", "");
		Member m = member(mdn);
		if (p.containsKey("random_key") && !p.get("random_key").equals(codes.get(mdn))) {
			return ct("0412", "随机码错误");
		}
		switch (cmd) {
			case "/sms/sms/sendsmstemplatewithport":
				sms.put(mdn, "验证码：" + p.get("template_params"));
				return ct("0000", "成功");
			case "/music/crbtservice/sendrandom":
				return ct("0000", "随机码已下发：" + sendCode(mdn));
			case "/music/crbtservice/iscrbtuser":
				return m.cailingOpen ? ct("0000", "彩铃用户") : ct("0003", "非彩铃用户");
			case "/package/packageservice/querypackagelist": {
				boolean open = m.vip && "135999999999999000019".equals(p.get("package_id"));
				JSONObject list = new JSONObject();
				if (open) {
					list.put("user_package", new JSONObject().put("package_id", p.get("package_id")).put("status", "0"));
				}
				return new JSONObject().put("UserPackageListResp", new JSONObject().put("res_code", "0000")
						.put("res_message", "成功").put("user_package_list", list)).toString();
			}
			case "/music/crbtservice/queryring": {
				if (!m.cailingOpen) {
					return ct("0003", "非彩铃用户");
				}
				JSONArray items = new JSONArray();
				for (String[] t : m.tones) {
					items.put(new JSONObject().put("ringId", t[0]).put("ringName", t[1]).put("author", t[2])
							.put("validDate", t[3]).put("price", "0"));
				}
				return new JSONObject().put("queryRingResponse", new JSONObject().put("res_code", "0000")
						.put("res_message", "成功").put("ring_item", items)).toString();
			}
			case "/music/crbtservice/querydefaultring":
				return new JSONObject().put("defaultRingResponse", new JSONObject().put("res_code", "0000")
						.put("res_message", "成功").put("crbt_id_list", new JSONObject().put("crbt_id", m.defaultTone))).toString();
			case "/music/crbtservice/setring":
				return setDefault(m, p.get("crbt_id")) ? ct("0000", "成功") : ct("0301", "铃音不在铃音库中");
			case "/music/crbtservice/deletecrbtring":
			case "/ivr/ivrservice/deletecrbtring":
				return delete(m, p.get("crbt_id")) ? ct("0000", "成功") : ct("0301", "铃音不在铃音库中");
			case "/music/customcrbtservice/order_nofee": // a VIP member's order of a ring's tone
				if (m.vip && m.cailingOpen) {
					return order(m, p.get("crbt_id"), RingServer.cailingRing("ctcid", p.get("crbt_id")))
							? ct("0000", "成功") : ct("0302", "铃音不存在");
				}
				break;
		}
		// opening, orders and subscriptions: billing, refused
		return cmd.startsWith("/music/") || cmd.startsWith("/package/") ? ct("0536", "账户余额不足，订购失败") : null;
	}

	private static String unicom(String path, Map<String, String> p) throws JSONException {
		String phone = p.getOrDefault("callNumber", p.getOrDefault("phoneNumber", ""));
		Member m = member(phone);
		switch (path) {
			case "/uerNetInfo/genUnikey": { // a key to the number of the connection the request comes over
				String number = connectionNumber;
				if (number == null) {
					return cu("100010", "非联通移动网络用户，无法获取手机号码");
				}
				String unikey = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
				unikeys.put(unikey, number);
				return new JSONObject(cu("000000", "成功")).put("unikey", unikey).toString();
			}
			case "/uerNetInfo/qryUserMobile": {
				String number = unikeys.get(p.getOrDefault("unikey", ""));
				if (number == null) {
					return cu("100011", "unikey无效");
				}
				return new JSONObject(cu("000000", "成功")).put("mobile", number).put("imsi", "46001" + number.substring(1))
						.put("rateType", "4G").put("APN", "3gnet").toString();
			}
			case "/verifyCode/sendLoginCode":
				sendCode(phone);
				return cu("000000", "验证码已发送");
			case "/verifyCode/codeLogin": {
				String code = codes.get(phone);
				if (code == null || !code.equals(p.get("verifyCode"))) {
					return cu("100003", "验证码错误或已失效");
				}
				codes.remove(phone);
				return cu("000000", "成功");
			}
			case "/unicomAccount/qryUserLocation":
				return new JSONObject(cu("000000", "成功")).put("provinceId", "11").put("provinceName", "北京").toString();
			case "/unicomAccount/queryUserInfo":
				return new JSONObject(cu("000000", "成功")).put("netType", "3").toString();
			case "/ring/qryUserBasInfo":
				return new JSONObject(cu("000000", "成功"))
						.put("userInfo", new JSONObject().put("userStatus", m.cailingOpen ? "0" : "1")).toString();
			case "/product/qrySubedProducts":
			case "/product/qrySubedProductsNoToken": {
				JSONArray products = new JSONArray();
				if (m.vip) {
					products.put(new JSONObject().put("productId", "0000001599").put("productName", "VIP"));
				}
				return new JSONObject(cu("000000", "成功")).put("subedProducts", products).toString();
			}
			case "/ring/qryUserTone": {
				if (!m.cailingOpen) {
					return cu("300002", "非彩铃用户");
				}
				JSONArray tones = new JSONArray();
				for (String[] t : m.tones) {
					tones.put(new JSONObject().put("ringID", t[0]).put("ringName", t[1]).put("ringSinger", t[2]).put("validDate", t[3]));
				}
				return new JSONObject(cu("000000", "成功")).put("totalCount", tones.length()).put("ringConciseInfos", tones).toString();
			}
			case "/ringSetting/qryToneSet": {
				JSONArray settings = new JSONArray();
				if (m.cailingOpen && m.defaultTone.length() > 0) {
					settings.put(new JSONObject().put("settingID", "S" + m.defaultTone).put("toneID", m.defaultTone).put("toneType", "0"));
				}
				return new JSONObject(cu("000000", "成功")).put("userToneSettingInfos", settings).toString();
			}
			case "/ringSetting/setTone":
				return setDefault(m, new JSONObject(p.getOrDefault("setting", "{}")).optString("toneID"))
						? cu("000000", "成功") : cu("300005", "铃音不在铃音库中");
			case "/ring/qryRingById": { // a tone's details: a ring's of China Unicom's cailing list, or a box's
				String id = p.getOrDefault("ringId", "");
				String[] ring = RingServer.cailingRing("cucid", id);
				String[] line = RingServer.boxTone(id);
				String[] tone = ring != null ? tone(id, ring) : line != null ? Arrays.copyOfRange(line, 1, 5) : null;
				if (tone == null) {
					return cu("300006", "铃音不存在");
				}
				return new JSONObject(cu("000000", "成功")).put("ring", new JSONObject().put("ringId", id)
						.put("ringName", tone[1]).put("singerName", tone[2]).put("ringPrice", "200").put("ringValidDate", tone[3])
						.put("ringValidDays", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(tone[3]))))
						.put("songId", ring != null ? ring[RingServer.RID] : "").put("url", RingServer.toneUrl("cucid", id))).toString();
			}
			case "/ring/delTone":
				return delete(m, p.get("toneID")) ? cu("000000", "成功") : cu("300005", "铃音不在铃音库中");
			case "/secondConfirm/order": // the VIP order, confirmed on the page at confirmUrl; its id names the number
				if (m.vip) {
					String orderId = "CO" + phone;
					return new JSONObject(cu("000000", "成功")).put("orderId", orderId)
							.put("confirmUrl", p.getOrDefault("redirectUrl", "") + "?orderId=" + orderId).toString();
				}
				break;
			case "/secondConfirm/qryOrder":
				return member(p.getOrDefault("orderId", "").replaceFirst("^CO", "")).vip
						? cu("000000", "成功") : cu("300010", "订单不存在");
			case "/fusionManagement/orderRingOnePointMon": // a VIP member's order of a ring's tone
				if (m.vip && m.cailingOpen) {
					return order(m, p.get("ringId"), RingServer.cailingRing("cucid", p.get("ringId")))
							? cu("000000", "成功") : cu("300006", "铃音不存在");
				}
				break;
		}
		// opening, orders and subscriptions: billing, refused
		return path.matches("/(ring|product|secondConfirm|fusionManagement)/.*") ? cu("300009", "账户余额不足，订购失败") : null;
	}

	/** A paid member's order of the tone of a ring of the carrier's cailing list: it joins the box for a year, as the default. */
	private static boolean order(Member m, String toneId, String[] ring) {
		if (ring == null) {
			return false;
		}
		if (m.tones.stream().noneMatch(t -> t[0].equals(toneId))) {
			m.tones.add(tone(toneId, ring));
		}
		m.defaultTone = toneId;
		return true;
	}

	/** The tone of a ring of a cailing list, as a box holds it (toneId, name, singer, valid date): valid for a year. */
	private static String[] tone(String toneId, String[] ring) {
		return new String[] {toneId, ring[RingServer.NAME], ring[RingServer.ARTIST], LocalDate.now().plusYears(1).toString()};
	}

	public static boolean setDefault(Member m, String toneId) {
		for (String[] t : m.tones) {
			if (m.cailingOpen && t[0].equals(toneId)) {
				m.defaultTone = toneId;
				return true;
			}
		}
		return false;
	}

	public static boolean delete(Member m, String toneId) {
		boolean removed = m.cailingOpen && m.tones.removeIf(t -> t[0].equals(toneId));
		if (removed && toneId.equals(m.defaultTone)) {
			m.defaultTone = m.tones.isEmpty() ? "" : m.tones.get(0)[0];
		}
		return removed;
	}

	private static String sendCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(phone, code);
		sms.put(phone, "验证码：" + code);
		return phone.replaceAll("\\d(?=\\d{4})", "*");
	}

	private static String ct(String code, String message) throws JSONException {
		return new JSONObject().put("BasicJTResponse", new JSONObject().put("res_code", code).put("res_message", message)).toString();
	}

	private static String cu(String code, String message) throws JSONException {
		return new JSONObject().put("returnCode", code).put("description", message).toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
