package com.gouwoai.lilin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.control.Futil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** Shared by the app's tests: the stub server, the start by the launcher intent, waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected static final String ACCOUNT = "13800000000", PWD = "123456";

	@BeforeClass
	public static void startServer() {
		ShopServer.start();
	}

	protected static DemoApplication app() {
		return DemoApplication.getInstance();
	}

	/** Starts MainActivity as the launcher does. */
	protected static MainActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent);
		return c.setup().get();
	}

	/** Opens the activity that {@code from} started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("not started: " + cls.getSimpleName() + ", but " + intent);
		}
		return start(cls, intent);
	}

	/** Runs the main looper until the condition holds (replies come from worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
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
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The community the tests shop in, as VillageSelectActivity saves it. */
	protected static void chooseCommunity() {
		Futil.saveValue(app(), "village", "阳光花园", 2);
		Futil.saveValue(app(), "id", "1001", 2);
	}

	/** Every visible text under the view. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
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
