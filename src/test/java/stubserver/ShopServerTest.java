package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stub server over http and https, through the hosts file and the trust store. */
public class ShopServerTest {
	static final String HTTP = "http://api.shop.example/api/", HTTPS = "https://api.shop.example/api/";
	static String mid = "", key = "";

	@BeforeClass
	public static void start() {
		ShopServer.start();
	}

	static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) out.write(b);
		return out.toString("UTF-8");
	}

	/** POSTs the pairs (plus mid and session_key), returns the JSON reply. */
	static JSONObject call(String url, String... kv) throws Exception {
		String f = "mid=" + mid + "&session_key=" + key;
		for (int i = 0; i < kv.length; i += 2) f += "&" + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8");
		return new JSONObject(fetch(url, f));
	}

	static JSONObject data(String url, String... kv) throws Exception {
		return call(url, kv).getJSONObject("return_data");
	}

	@Test
	public void publicCalls() throws Exception {
		assertEquals("社区购物", new JSONObject(fetch("http://api.shop-app.example/api/about.php", null)).get("app_name"));
		JSONObject home = data(HTTP + "home.php", "comm_id", "1001");
		assertEquals(3, home.getJSONArray("ads").length());
		assertEquals("1.0", home.getJSONObject("version").get("android"));
		assertTrue(fetch(home.getString("notice_url"), null).contains("公告"));
		assertEquals("0", call(HTTPS + "login.php", "account", "13800000000", "pwd", "wrong").get("state"));
	}

	@Test
	public void registerThenOrder() throws Exception {
		String phone = "13700001234", o = HTTPS + "order.php";
		assertEquals("1", call(HTTP + "sms.php", "type", "0", "phone", phone).get("state"));
		String[] reg = { "account", phone, "captcha", "x", "pwd", "p1", "cpwd", "p1" };
		assertEquals("验证码错误", call(HTTP + "register.php", reg).get("return_data"));
		reg[3] = ShopServer.lastCode(phone);
		assertEquals("1", call(HTTP + "register.php", reg).get("state"));
		JSONObject me = data(HTTPS + "login.php", "account", phone, "pwd", "p1");
		mid = me.getString("mid");
		key = me.getString("session_key");
		call(HTTPS + "address.php", "action", "add", "name", "王五", "phone", phone,
				"province", "浙江省", "city", "杭州市", "county", "西湖区", "addr", "翠苑1栋");
		String addr = data(HTTPS + "address.php", "action", "get").getJSONObject("address").getString("id");
		String coupon = data(HTTPS + "coupon.php", "action", "list").getJSONArray("list")
				.getJSONObject(0).getString("coupon_id"); // 5 off over 30
		assertEquals("0", call(o, "action", "submit", "products", "", "nums", "", "addr_id", addr).get("state"));
		String id = call(o, "action", "submit", "products", "2,7", "nums", "10,5", "addr_id", addr,
				"ticket_id", coupon, "time", "立即送达", "remark", "").getString("return_data");
		assertEquals("未支付", call(o, "action", "pay", "id", id).get("return_data"));
		ShopServer.markPaid(id);
		JSONObject order = data(o, "action", "detail", "id", id).getJSONObject("order");
		assertEquals("27.50", order.get("amount")); // 2.00 x 10 + 2.50 x 5 - 5
		assertEquals("待发货", order.get("state"));
		key = "old";
		assertEquals("请先登录", call(HTTP + "order.php", "action", "list").get("return_data"));
	}
}
