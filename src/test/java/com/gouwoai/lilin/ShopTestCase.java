/*
 * Base for the app's Robolectric tests. It starts the stub ShopServer once per class and builds
 * activities the way Android would: the launcher intent for MainActivity, and the last started
 * intent for each next screen. It also runs the main looper while worker threads answer. Tests
 * chain launch or start, then next for each screen a click opens, and waitFor whenever a reply or
 * toast is awaited. post() creates accounts over HTTP with Futil.AddHashMap, so its requests carry
 * whatever login the app has saved.
 */
package com.gouwoai.lilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.control.Futil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** Shared by the app's tests: the stub server, the start by the launcher intent, waiting for replies, accounts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected static final String ACCOUNT = "13800000000", PWD = "123456";

	@BeforeClass
	public static void startServer() {
		// Runs once per test class, before any activity calls the server.
		ShopServer.start();
	}

	protected static DemoApplication app() {
		return DemoApplication.getInstance();
	}

	/** Starts MainActivity as the launcher does. */
	protected static MainActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		// setup() runs create, start and resume, so the returned activity is already showing.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// With no intent given, a plain explicit one for cls is used.
		return Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent).setup().get();
	}

	/** Opens the activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent from the queue, so each started screen can be
		// taken once; on a mismatch the message names the intent actually started.
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
		}
		return start(cls, intent);
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds in all, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs the messages that worker threads posted to the main looper, so the
			// condition sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared; older toasts are not searched.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static Callable<Boolean> finishing(final Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** Android's way back to an activity left for another one: pause, resume. */
	protected static void resume(Activity a) {
		// Pausing first keeps the lifecycle order, and the idle runs whatever onResume posted.
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pairs of view id and text: idText[0] is an EditText id and idText[1] its text, and so on; an
	 * odd count throws on the missing text.
	 */
	protected static void fill(Activity a, Object... idText) {
		for (int i = 0; i < idText.length; i += 2) {
			((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
		}
	}

	/** Logs in on the login screen and waits until it closes. */
	protected static void logIn(Activity login, String account, String pwd) throws Exception {
		fill(login, R.id.edt_account, account, R.id.edt_password, pwd);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(finishing(login));
	}

	protected static String newPhone() {
		// Always 11 digits: nextInt gives 0 to 89999999, so 139 is followed by 10000000 to
		// 99999999.
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	/** A new account on the server, password 111111; returns its phone. */
	protected static String newAccount() throws Exception {
		String phone = newPhone();
		// The sms call makes the server issue a code, which ShopServer.lastCode reads back, so
		// registering needs no real message.
		post("sms", "type", "0", "phone", phone);
		post("register", "account", phone, "captcha", ShopServer.lastCode(phone), "pwd", "111111", "cpwd", "111111");
		return phone;
	}

	/** A form POST to the stub server, as the logged-in user (mid, session_key) when there is one. */
	protected static JSONObject post(String api, String... kv) throws Exception {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Login fields come first from the app's saved state; the caller's pairs follow, and a
		// pair with a key already present replaces that value but keeps its place.
		Futil.AddHashMap(m, app());
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			// Each pair starts with '&', which substring(1) drops for the first, e.g. a=1&b=2;
			// keys are not encoded.
			form.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/api/" + api + ".php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.substring(1).getBytes("UTF-8"));
		// The reply must be a JSON object; the response code is not checked, and an HTTP error
		// status makes getInputStream throw.
		return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
	}

	protected static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Reads byte by byte until -1, then closes the stream.
		for (int n; (n = in.read()) >= 0;) {
			b.write(n);
		}
		in.close();
		return b.toByteArray();
	}

	/** The community the tests shop in, as VillageSelectActivity saves it. */
	protected static void chooseCommunity() {
		// Saved on the application context, so any activity built later reads them.
		Futil.saveValue(app(), "village", "阳光花园", 2);
		Futil.saveValue(app(), "id", "1001", 2);
	}

	/** Every visible text under the view. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// A hidden or gone view hides its whole subtree, so none of its texts are listed.
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Empty texts are left out, so the list holds only shown words, in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
