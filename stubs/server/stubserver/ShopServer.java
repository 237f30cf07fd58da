// A small working stand-in for the shop's server, written for this project: tests and the README's start command use it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop's server (api.shop.example, api.shop-app.example, api.neighbor.example,
 * docs.shop.example) cannot be reached, so this one answers the same calls on 127.0.0.1 ports
 * 80 (http) and 443 (https, stubs/server.jks) for paths /api/NAME.php whatever the host, computing every reply
 * from stubs/server/shop-data.json and the requests: accounts, sessions, SMS codes (printed, not
 * sent), addresses, coupons, orders, sign-ins, profile edits, uploads. Billing is a stand-in too:
 * order.php pay always answers unpaid.
 * Robolectric loads this class once more in its sandbox, so the running copy (the "owner") is
 * kept in the system properties and the test accessors forward to it.
 */
public class ShopServer implements HttpHandler {
	static final Charset UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
	static final String IMG = "http://api.shop.example/img/", UPLOAD = "http://api.shop.example/upload/";
	static final String DOC = "http://docs.shop.example/api/doc.php?file=";
	static final String[] LEVELS = { "provinces", "cities", "counties", "communitys" };

	/** Feedback texts received by member.php feedback (one list for every class loader). */
	@SuppressWarnings("unchecked")
	public static final List<String> FEEDBACK = (List<String>) shared("stubserver.feedback");

	static class Acct {
		String mid, account, pwd, nickname, gender, contact, avatar;
		Set<LocalDate> signs = new HashSet<LocalDate>();
		List<JSONObject> addrs = new ArrayList<JSONObject>(), coupons = new ArrayList<JSONObject>();
	}

	static JSONObject data;
	static final Map<String, Acct> accounts = new LinkedHashMap<String, Acct>(); // by account
	static final Map<String, String> sessions = new HashMap<String, String>(); // session_key -> mid
	static final Map<String, String> codes = new HashMap<String, String>(); // phone -> type + code
	static final Map<String, JSONObject> products = new LinkedHashMap<String, JSONObject>();
	static final List<JSONObject> orders = new ArrayList<JSONObject>();
	static final Map<String, byte[]> files = new HashMap<String, byte[]>(); // uploads and PNGs
	static final Random random = new SecureRandom();
	static int seq;

	static synchronized Object shared(String key) {
		Properties sys = System.getProperties();
		synchronized (sys) {
			if (sys.get(key) == null) sys.put(key, Collections.synchronizedList(new ArrayList<String>()));
			return sys.get(key);
		}
	}

	/** Starts the server once per JVM (whichever class loader asks first). */
	public static synchronized void start() {
		if (System.getProperty("stubserver.started") != null) return;
		try {
			System.setProperty("java.awt.headless", "true");
			load(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/shop-data.json")), UTF8)));
			ThreadFactory daemons = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}
			};
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream("stubs/server.jks");
			ks.load(in, pw);
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", new ShopServer());
				s.setExecutor(Executors.newCachedThreadPool(daemons));
				s.start();
			}
			System.getProperties().put("stubserver.owner", ShopServer.class);
			System.setProperty("stubserver.started", "true");
			System.out.println("[stub] shop server on 127.0.0.1:80 and :443");
		} catch (Exception e) {
			throw new RuntimeException("stub server did not start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	// ---- test accessors (forwarded to the running copy when another class loader owns it)

	static Class<?> owner() {
		Object o = System.getProperties().get("stubserver.owner");
		return o == null ? ShopServer.class : (Class<?>) o;
	}

	static Object forward(String method, String arg) {
		try {
			return owner().getMethod(method, String.class).invoke(null, arg);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The last SMS code "sent" to phone, or null. */
	public static String lastCode(String phone) {
		if (owner() != ShopServer.class) return (String) forward("lastCode", phone);
		synchronized (ShopServer.class) {
			String c = codes.get(phone);
			return c == null ? null : c.substring(1);
		}
	}

	// ---- seed data

	static void load(JSONObject d) throws Exception {
		data = d;
		JSONArray ps = d.getJSONArray("products");
		for (int i = 0; i < ps.length(); i++) {
			JSONArray r = ps.getJSONArray(i);
			products.put(r.getString(0), obj("id", r.getString(0), "name", r.getString(1), "cate", r.getString(2),
					"store", r.getInt(3), "price", r.getString(4), "standard", r.getString(5),
					"expiration_date", r.getString(6), "repertory", r.getInt(7), "special", r.getBoolean(8),
					"hot", r.getBoolean(9), "img", IMG + "p" + r.getString(0) + ".png"));
		}
		JSONArray as = d.getJSONArray("accounts");
		for (int i = 0; i < as.length(); i++) {
			JSONObject a = as.getJSONObject(i);
			Acct u = newAcct(a.getString("account"), a.getString("pwd"), a.getString("nickname"),
					a.getString("gender"), a.getString("contact"));
			JSONArray days = a.optJSONArray("sign_days_ago");
			for (int j = 0; days != null && j < days.length(); j++) u.signs.add(LocalDate.now().minusDays(days.getInt(j)));
			JSONArray ad = a.optJSONArray("addresses");
			for (int j = 0; ad != null && j < ad.length(); j++) {
				JSONObject x = ad.getJSONObject(j);
				u.addrs.add(x.put("id", id()).put("default", j == 0 ? "1" : "0"));
			}
			JSONArray os = a.optJSONArray("orders");
			for (int j = 0; os != null && j < os.length(); j++) {
				JSONObject o = os.getJSONObject(j);
				JSONArray items = new JSONArray();
				double sum = 0;
				JSONArray lines = o.getJSONArray("products");
				for (int k = 0; k < lines.length(); k++) {
					JSONObject p = products.get(lines.getJSONArray(k).getString(0));
					int n = lines.getJSONArray(k).getInt(1);
					items.put(item(p, n));
					sum += Double.parseDouble(p.getString("price")) * n;
				}
				String st = o.getString("state");
				boolean paid = !st.equals("待付款") && !st.equals("已取消");
				order(u, items, sum, 0, null, u.addrs.get(0), o.getString("time"), o.getString("remark"),
						o.getString("order_time")).put("state", st).put("is_pay", paid ? "1" : "0");
			}
		}
	}

	static Acct newAcct(String account, String pwd, String nickname, String gender, String contact) throws Exception {
		Acct u = new Acct();
		u.mid = id();
		u.account = account;
		u.pwd = pwd;
		u.nickname = nickname;
		u.gender = gender;
		u.contact = contact;
		u.avatar = IMG + "avatar" + u.mid + ".png";
		JSONArray cs = data.getJSONArray("coupons");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject c = cs.getJSONObject(i);
			u.coupons.add(obj("coupon_id", id(), "red_sum", c.getString("red_sum"),
					"limit_sum", c.getString("limit_sum"), "status", "未使用"));
		}
		accounts.put(account, u);
		return u;
	}

	// ---- helpers

	static String id() {
		return String.valueOf(++seq);
	}

	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONObject ok(Object data) throws Exception {
		return obj("state", "1", "return_data", data);
	}

	static JSONObject no(String msg) throws Exception {
		return obj("state", "0", "return_data", msg);
	}

	static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	static int page(Map<String, String> p) {
		return s(p, "page").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(s(p, "page"))) : 1;
	}

	static JSONObject byId(List<JSONObject> list, String id) throws Exception {
		for (JSONObject o : list) if (o.optString("id").equals(id) || o.optString("coupon_id").equals(id)) return o;
		return null;
	}

	/** A product as the app reads it. */
	static JSONObject pub(JSONObject p) throws Exception {
		return obj("id", p.getString("id"), "name", p.getString("name"), "img", p.getString("img"),
				"price", p.getString("price"), "standard", p.getString("standard"),
				"expiration_date", p.getString("expiration_date"), "repertory", String.valueOf(p.getInt("repertory")));
	}

	static JSONObject item(JSONObject p, int n) throws Exception {
		return obj("id", p.getString("id"), "name", p.getString("name"), "img", p.getString("img"),
				"price", p.getString("price"), "num", String.valueOf(n));
	}

	/** Products of a store, filtered by category (null: any), flag (null: any) and keyword. */
	static List<JSONObject> find(int store, String cate, String flag, String keyword) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject p : products.values()) {
			if (p.getInt("store") == store && (cate == null || p.getString("cate").equals(cate))
					&& (flag == null || p.getBoolean(flag))
					&& (keyword == null || p.getString("name").toLowerCase().contains(keyword.toLowerCase()))) {
				r.add(pub(p));
			}
		}
		return r;
	}

	/** A place of the given level (1 city, 2 county, 3 community; 0 province) by id. */
	static JSONObject place(JSONArray arr, int level, int want, String id) throws Exception {
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			if (level == want) {
				if (o.getString("id").equals(id)) return o;
			} else {
				JSONObject r = place(o.optJSONArray(LEVELS[level + 1]), level + 1, want, id);
				if (r != null) return r;
			}
		}
		return null;
	}

	static JSONObject place(int want, String id) throws Exception {
		return place(data.getJSONArray("provinces"), 0, want, id);
	}

	static JSONArray names(JSONArray arr) throws Exception {
		JSONArray r = new JSONArray();
		for (int i = 0; i < arr.length(); i++) {
			r.put(obj("id", arr.getJSONObject(i).getString("id"), "name", arr.getJSONObject(i).getString("name")));
		}
		return r;
	}

	static Acct user(Map<String, String> p) throws Exception {
		String mid = sessions.get(s(p, "session_key"));
		if (mid == null || !mid.equals(s(p, "mid"))) return null;
		for (Acct u : accounts.values()) if (u.mid.equals(mid)) return u;
		return null;
	}

	/** Consecutive sign-in days ending today, or yesterday when not signed today. */
	static int streak(Acct u) {
		LocalDate d = LocalDate.now();
		if (!u.signs.contains(d)) d = d.minusDays(1);
		int n = 0;
		while (u.signs.contains(d)) {
			n++;
			d = d.minusDays(1);
		}
		return n;
	}

	static JSONObject order(Acct u, JSONArray items, double sum, double off, String ticket, JSONObject addr,
			String time, String remark, String orderTime) throws Exception {
		String id = id();
		JSONObject o = obj("id", id, "mid", u.mid,
				"order_no", "SO" + orderTime.replaceAll("\\D", "").substring(0, 8) + String.format(Locale.ROOT, "%04d", Integer.parseInt(id)),
				"state", "待付款", "amount", money(Math.max(0, sum - off)), "is_pay", "0",
				"order_time", orderTime, "remark", remark, "time", time,
				"address", obj("name", addr.getString("name"), "phone", addr.getString("phone"),
						"province", addr.getString("province"), "city", addr.getString("city"),
						"county", addr.getString("county"), "addr", addr.getString("addr")),
				"products", items);
		if (ticket != null) o.put("ticket", ticket);
		orders.add(o);
		return o;
	}

	static JSONObject myOrder(Acct u, String id) throws Exception {
		JSONObject o = byId(orders, id);
		return o != null && o.getString("mid").equals(u.mid) && !o.has("deleted") ? o : null;
	}

	// ---- HTTP

	public void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) buf.write(b, 0, n);
			Map<String, String> p = new LinkedHashMap<String, String>();
			form(x.getRequestURI().getRawQuery(), p);
			String type = x.getRequestHeaders().getFirst("Content-Type");
			byte[] file = null;
			String fileName = null;
			if (type != null && type.startsWith("multipart/")) {
				String bound = type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
				for (String part : new String(buf.toByteArray(), ISO).split(Pattern.quote("--" + bound))) {
					int h = part.indexOf("\r\n\r\n");
					Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
					if (!name.find()) continue;
					String val = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
					Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
					if (fn.find()) {
						fileName = fn.group(1);
						file = val.getBytes(ISO);
					} else {
						p.put(name.group(1), new String(val.getBytes(ISO), UTF8));
					}
				}
			} else {
				form(new String(buf.toByteArray(), UTF8), p);
			}
			System.out.println("[stub] " + x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Host") + path
					+ " " + p + (file == null ? "" : " file " + fileName + " (" + file.length + " bytes)"));
			synchronized (ShopServer.class) {
				String last = path.substring(path.lastIndexOf('/') + 1);
				if (path.startsWith("/img/") && last.endsWith(".png")) {
					send(x, 200, "image/png", png(last));
				} else if (path.startsWith("/upload/") && files.containsKey("upload/" + last)) {
					send(x, 200, last.endsWith(".png") ? "image/png" : "image/jpeg", files.get("upload/" + last));
				} else if (last.equals("doc.php") && data.getJSONObject("docs").has(s(p, "file"))) {
					String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
							+ "content=\"width=device-width\"></head><body>"
							+ data.getJSONObject("docs").getString(s(p, "file")) + "</body></html>";
					send(x, 200, "text/html; charset=utf-8", html.getBytes(UTF8));
				} else if (path.startsWith("/api/") && last.endsWith(".php")) {
					JSONObject r = api(last.substring(0, last.length() - 4), p, file, fileName);
					if (r == null) send(x, 404, "text/plain", "no such call".getBytes(UTF8));
					else send(x, 200, "application/json; charset=utf-8", r.toString().getBytes(UTF8));
				} else {
					send(x, 404, "text/plain", "not found".getBytes(UTF8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		}
	}

	static void form(String q, Map<String, String> p) throws Exception {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream out = x.getResponseBody();
		out.write(b);
		out.close();
	}

	/** A solid PNG whose colour follows the picture's name. */
	static byte[] png(String name) throws Exception {
		if (!files.containsKey(name)) {
			BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.9f);
			for (int y = 0; y < 160; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			files.put(name, out.toByteArray());
		}
		return files.get(name);
	}

	// ---- the calls

	static JSONObject api(String name, Map<String, String> p, byte[] file, String fileName) throws Exception {
		String a = s(p, "action");
		if (name.equals("about")) return data.getJSONObject("about");
		if (name.equals("login")) {
			Acct u = accounts.get(s(p, "account"));
			if (u == null) return no("账号不存在");
			if (!u.pwd.equals(s(p, "pwd"))) return no("密码错误");
			String key = new java.math.BigInteger(128, random).toString(16);
			sessions.put(key, u.mid);
			return ok(obj("mid", u.mid, "session_key", key, "nickname", u.nickname, "gender", u.gender,
					"contact", u.contact, "avatar", u.avatar));
		}
		if (name.equals("sms")) {
			String phone = s(p, "phone"), type = s(p, "type");
			if (!phone.matches("1\\d{10}")) return no("手机号格式不正确");
			if (type.equals("0") && accounts.containsKey(phone)) return no("该手机号已注册");
			if (type.equals("1") && !accounts.containsKey(phone)) return no("该手机号未注册");
			String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
			codes.put(phone, type + code);
			System.out.println("[stub] SMS to " + phone + ": 验证码 " + code);
			return ok("验证码已发送");
		}
		if (name.equals("register") || name.equals("forget")) {
			boolean reg = name.equals("register");
			String acc = s(p, "account"), pwd = s(p, "pwd");
			if (!acc.matches("1\\d{10}")) return no("手机号格式不正确");
			if (reg == accounts.containsKey(acc)) return no(reg ? "该手机号已注册" : "该手机号未注册");
			if (pwd.isEmpty()) return no("请输入密码");
			if (!pwd.equals(s(p, "cpwd"))) return no("两次输入的密码不一致");
			if (!((reg ? "0" : "1") + s(p, "captcha")).equals(codes.get(acc))) return no("验证码错误");
			codes.remove(acc);
			if (!reg) {
				accounts.get(acc).pwd = pwd;
				return ok("密码已重置，请重新登录");
			}
			Acct u = newAcct(acc, pwd, "用户" + acc.substring(7), "", acc);
			return ok(obj("mid", u.mid, "account", acc));
		}
		if (name.equals("home") || name.equals("product")) {
			JSONObject c = place(3, s(p, "comm_id"));
			if (c == null) return no("请先选择小区");
			int store = c.getInt("store");
			if (name.equals("home")) {
				JSONArray ads = c.has("ads") ? c.getJSONArray("ads") : data.getJSONArray("ads"), out = new JSONArray();
				for (int i = 0; i < ads.length(); i++) {
					JSONObject ad = ads.getJSONObject(i);
					out.put(obj("id", ad.getString("id"), "name", ad.getString("name"), "img", IMG + "ad" + ad.getString("id") + ".png"));
				}
				return ok(obj("products", new JSONArray(find(store, null, "hot", null)), "ads", out,
						"notice", data.getString("notice"), "notice_url", DOC + "notice", "version", data.getJSONObject("version")));
			}
			if (a.equals("cate")) {
				JSONArray cs = data.getJSONArray("categories"), out = new JSONArray();
				for (int i = 0; i < cs.length(); i++) {
					if (!find(store, cs.getJSONObject(i).getString("id"), null, null).isEmpty()) out.put(cs.getJSONObject(i));
				}
				return ok(obj("category", out));
			}
			if (a.equals("paging")) {
				List<JSONObject> all = find(store, p.containsKey("id") ? s(p, "id") : null, null, null);
				int page = page(p), per = 10;
				List<JSONObject> list = all.subList(Math.min(all.size(), (page - 1) * per), Math.min(all.size(), page * per));
				return ok(obj("list", new JSONArray(list), "page", obj("page_total", String.valueOf(Math.max(1, (all.size() + per - 1) / per)),
						"per_num", String.valueOf(per), "record_total", String.valueOf(all.size()))));
			}
			if (a.equals("search")) {
				String k = s(p, "keyword");
				return ok(obj("list", new JSONArray(k.isEmpty() ? new ArrayList<JSONObject>() : find(store, null, null, k))));
			}
			if (a.equals("getAll")) {
				String id = s(p, "id");
				return ok(obj("list", new JSONArray(id.equals("0") ? find(store, null, "special", null) : find(store, id, null, null))));
			}
			return no("未知操作");
		}
		if (name.equals("position")) {
			JSONObject at;
			if (a.equals("province")) return ok(obj("list", names(data.getJSONArray("provinces"))));
			if (a.equals("city")) {
				return (at = place(0, s(p, "pid"))) == null ? no("没有该省份") : ok(obj("list", names(at.getJSONArray("cities"))));
			}
			if (a.equals("county")) {
				if ((at = place(1, s(p, "cid"))) == null) return no("没有该城市");
				JSONArray cs = at.getJSONArray("counties");
				return ok(obj("countys", names(cs), "communitys", cs.length() == 0 ? new JSONArray()
						: names(cs.getJSONObject(0).getJSONArray("communitys"))));
			}
			if (a.equals("community")) {
				return (at = place(2, s(p, "id"))) == null ? no("没有该区县") : ok(obj("communitys", names(at.getJSONArray("communitys"))));
			}
			return no("未知操作");
		}
		if (name.equals("member") && a.equals("feedback")) {
			if (s(p, "content").isEmpty()) return no("请填写反馈内容");
			FEEDBACK.add(s(p, "content"));
			return ok("感谢您的反馈");
		}
		if (!Arrays.asList("address", "coupon", "order", "member").contains(name)) return null;
		Acct u = user(p);
		if (u == null) return no("请先登录");
		if (name.equals("coupon")) return a.equals("list") ? ok(obj("list", new JSONArray(u.coupons))) : no("未知操作");
		if (name.equals("address")) return address(u, a, p);
		if (name.equals("order")) return order(u, a, p);
		return member(u, a, p, file, fileName);
	}

	static JSONObject address(Acct u, String a, Map<String, String> p) throws Exception {
		JSONObject at = byId(u.addrs, s(p, "id"));
		if (a.equals("getAll")) return ok(obj("list", new JSONArray(u.addrs)));
		if (a.equals("get")) {
			for (JSONObject o : u.addrs) if (o.getString("default").equals("1")) return ok(obj("address", o));
			return no("暂无默认地址");
		}
		if (a.equals("add")) {
			JSONObject o = new JSONObject().put("id", id());
			for (String k : new String[] { "name", "phone", "province", "city", "county", "addr" }) {
				if (s(p, k).isEmpty()) return no("请填写完整的收货信息");
				o.put(k, s(p, k));
			}
			if (!s(p, "phone").matches("1\\d{10}")) return no("请输入正确的手机号");
			boolean def = u.addrs.isEmpty();
			u.addrs.add(o.put("default", def ? "1" : "0"));
			return ok("添加成功");
		}
		if (at == null) return no(a.equals("del") || a.equals("default") ? "地址不存在" : "未知操作");
		if (a.equals("del")) {
			u.addrs.remove(at);
			if (at.getString("default").equals("1") && !u.addrs.isEmpty()) u.addrs.get(0).put("default", "1");
			return ok("删除成功");
		}
		if (!a.equals("default")) return no("未知操作");
		for (JSONObject x : u.addrs) x.put("default", x == at ? "1" : "0");
		return ok("设置成功");
	}

	static JSONObject order(Acct u, String a, Map<String, String> p) throws Exception {
		if (a.equals("submit")) {
			String[] ids = s(p, "products").split(","), nums = s(p, "nums").split(",");
			if (s(p, "products").isEmpty()) return no("请选择购买的商品");
			JSONObject addr = byId(u.addrs, s(p, "addr_id"));
			if (addr == null) return no("请选择收货地址");
			JSONArray items = new JSONArray();
			double sum = 0;
			for (int i = 0; i < ids.length; i++) {
				JSONObject pr = products.get(ids[i].trim());
				int n = Integer.parseInt(nums[i].trim());
				if (n > pr.getInt("repertory")) return no(pr.getString("name") + "库存不足");
				items.put(item(pr, n));
				sum += Double.parseDouble(pr.getString("price")) * n;
			}
			String t = s(p, "ticket_id");
			JSONObject c = t.isEmpty() || t.equals("0") ? null : byId(u.coupons, t);
			if (c == null && !t.isEmpty() && !t.equals("0") || c != null && !c.getString("status").equals("未使用")) {
				return no("优惠券不可用");
			}
			double off = 0;
			if (c != null && sum >= Double.parseDouble(c.getString("limit_sum"))) {
				off = Double.parseDouble(c.getString("red_sum"));
				c.put("status", "已使用");
			} else {
				c = null;
			}
			for (int i = 0; i < items.length(); i++) {
				JSONObject pr = products.get(items.getJSONObject(i).getString("id"));
				pr.put("repertory", pr.getInt("repertory") - items.getJSONObject(i).getInt("num"));
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			return ok(order(u, items, sum, off, c == null ? null : c.getString("coupon_id"), addr,
					s(p, "time"), s(p, "remark"), now).getString("id"));
		}
		if (a.equals("list")) {
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject o : orders) if (myOrder(u, o.getString("id")) != null) mine.add(o);
			Collections.sort(mine, new Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					int c = y.optString("order_time").compareTo(x.optString("order_time"));
					return c != 0 ? c : y.optInt("id") - x.optInt("id");
				}
			});
			int page = page(p), per = 10;
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * per; i < Math.min(mine.size(), page * per); i++) {
				JSONObject o = mine.get(i);
				JSONArray imgs = new JSONArray(), ps = o.getJSONArray("products");
				for (int j = 0; j < ps.length(); j++) {
					imgs.put(obj("id", ps.getJSONObject(j).getString("id"), "img", ps.getJSONObject(j).getString("img")));
				}
				list.put(obj("id", o.getString("id"), "order_no", o.getString("order_no"), "state", o.getString("state"),
						"amount", o.getString("amount"), "is_pay", o.getString("is_pay"),
						"order_time", o.getString("order_time"), "products", imgs));
			}
			if (list.length() == 0) return no(page == 1 ? "暂无订单" : "没有更多订单了");
			return ok(obj("page", obj("page_total", String.valueOf((mine.size() + per - 1) / per), "per_num", String.valueOf(per),
					"record_total", String.valueOf(mine.size())), "list", list));
		}
		JSONObject o = myOrder(u, s(p, "id"));
		if (o == null) return no("订单不存在");
		String st = o.getString("state");
		if (a.equals("detail")) {
			JSONObject copy = new JSONObject(o.toString());
			copy.remove("mid");
			copy.remove("ticket");
			return ok(obj("order", copy));
		}
		if (a.equals("pay")) {
			System.out.println("[stub] billing stand-in: order " + o.getString("id") + " stays unpaid");
			return no("未支付");
		}
		if (a.equals("cancel")) {
			if (!st.equals("待付款")) return no("该订单不能取消");
			JSONArray ps = o.getJSONArray("products");
			for (int i = 0; i < ps.length(); i++) {
				JSONObject pr = products.get(ps.getJSONObject(i).getString("id"));
				pr.put("repertory", pr.getInt("repertory") + ps.getJSONObject(i).getInt("num"));
			}
			JSONObject c = byId(u.coupons, o.optString("ticket", "-"));
			if (c != null) c.put("status", "未使用");
			o.put("state", "已取消");
			return ok("订单已取消");
		}
		if (a.equals("confirm")) {
			if (!st.equals("已发货")) return no("该订单不能确认收货");
			o.put("state", "交易完成");
			return ok("已确认收货");
		}
		if (a.equals("del")) {
			if (!st.equals("交易完成") && !st.equals("已取消")) return no("该订单不能删除");
			o.put("deleted", true);
			return ok("订单已删除");
		}
		return no("未知操作");
	}

	static JSONObject member(Acct u, String a, Map<String, String> p, byte[] file, String fileName) throws Exception {
		if (a.equals("edit")) {
			String opt = s(p, "opt"), val = s(p, "val");
			if (opt.equals("avatar")) {
				if (file == null || file.length == 0) return no("请选择图片");
				String n = "m" + u.mid + "_" + (fileName == null ? "" : fileName.replaceAll("[^A-Za-z0-9._-]", ""));
				if (!n.matches(".*\\.(png|jpg|jpeg)")) n += ".jpg";
				files.put("upload/" + n, file);
				return ok(u.avatar = UPLOAD + n);
			}
			if (opt.equals("pwd")) {
				if (!u.pwd.equals(s(p, "opwd"))) return no("原密码错误");
				if (val.isEmpty()) return no("请输入新密码");
				u.pwd = val;
				return ok("密码修改成功，请重新登录");
			}
			if (opt.equals("contact")) {
				if (!val.matches("1\\d{10}")) return no("请输入正确的手机号");
				return ok(u.contact = val);
			}
			if (opt.equals("nickname")) {
				if (val.isEmpty() || val.length() > 16) return no("昵称为1到16个字");
				return ok(u.nickname = val);
			}
			if (opt.equals("gender")) {
				return ok(u.gender = val);
			}
			return no("未知操作");
		}
		boolean signed = u.signs.contains(LocalDate.now());
		if (a.equals("sign")) {
			if (signed) return no("今天已经签到过了").put("msg", "今天已经签到过了");
			u.signs.add(LocalDate.now());
			return ok("签到成功，已连续签到" + streak(u) + "天");
		}
		if (a.equals("ranking")) {
			List<Acct> all = new ArrayList<Acct>(accounts.values());
			Collections.sort(all, new Comparator<Acct>() {
				public int compare(Acct x, Acct y) {
					return streak(y) - streak(x);
				}
			});
			JSONArray list = new JSONArray();
			for (Acct x : all) if (streak(x) > 0) list.put(obj("account", x.account, "sign_total", String.valueOf(streak(x))));
			// not signed today: the count today's sign-in would make (SignActivity shows it minus one)
			return ok(obj("is_sign", signed ? "1" : "0", "sign_total", String.valueOf(streak(u) + (signed ? 0 : 1)),
					"list", list, "sign_rule", data.getString("sign_rule")));
		}
		return no("未知操作");
	}
}
