/*
 * Walks the settings screen reached from 我的. It clears the image and app caches after checking the
 * size shown in the confirm dialog, loads the about-us page from the stub server and tries its
 * mail and call actions, and sends feedback that must arrive in ShopServer.FEEDBACK. settings() is
 * the shared way in and askClear() reads the dialog text. aboutUs also routes HTTP through a dead
 * proxy to see the failure toast, and clears those system properties in finally so later tests
 * still reach the server.
 */
package com.gouwoai.lilin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnera.httptools.SDCardUtils;
import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.bymylove.activity.*;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

/** 我的 → 设置: cache, about us, feedback. */
public class SettingsTest extends ShopTestCase {

	static SettingActivity settings(MainActivity main) {
		main.findViewById(R.id.rb_mine).performClick();
		main.findViewById(R.id.rrl_mine_setting).performClick();
		return next(main, SettingActivity.class);
	}

	/**
	 * Bytes under f: a plain file counts its length and a directory the sum of its children;
	 * listFiles() is null for a file or a missing path, and a missing path then counts 0.
	 */
	static long size(File f) {
		File[] fs = f.listFiles();
		long n = fs == null ? f.length() : 0;
		for (int i = 0; fs != null && i < fs.length; i++) {
			n += size(fs[i]);
		}
		return n;
	}

	/**
	 * Opens the confirm dialog and returns its message, which the dialog shows in its
	 * tv_villagename view.
	 */
	static String askClear(SettingActivity s) {
		s.findViewById(R.id.rrl_clearCatch).performClick();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_villagename)).getText().toString();
	}

	@Test
	public void clearCache() throws Exception {
		final File images = new File(SDCardUtils.IMAGE_DIR);
		File[] old = images.listFiles(); // a fresh app: drop what an earlier test may have left
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		chooseCommunity();
		MainActivity main = launch();
		final ListView lv = (ListView) main.findViewById(R.id.lv_productlist);
		// the home page's pictures (products and 3 ads) are cached
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One cached file per product row plus the three ad pictures; waiting for the
				// exact count means every download is written before sizes are taken.
				return lv.getCount() > 0 && images.list() != null && images.list().length == lv.getCount() + 3;
			}
		});
		// Both the image folder and the app cache dir are counted, shown in KB with at most one
		// decimal; e.g. 2150 bytes gives 2.0996, formatted as 2.1, so the dialog reads
		// 缓存大小2.1KB是否清楚缓存？.
		long bytes = size(images) + size(app().getCacheDir());
		assertTrue(bytes > 1024);
		SettingActivity s = settings(main);
		assertEquals("缓存大小" + new DecimalFormat("0.#").format(bytes / 1024.0) + "KB是否清楚缓存？", askClear(s));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tv_njoinvillage).performClick();
		// Confirming closes the dialog and deletes the cached images at once, with no wait.
		assertFalse(d.isShowing());
		assertEquals(0, images.list().length);
		// An empty cache is shown with "Kb" rather than the "KB" of the non-empty text.
		assertEquals("缓存大小0Kb是否清楚缓存？", askClear(s));
	}

	@Test
	public void aboutUs() throws Exception {
		SettingActivity s = settings(launch());
		s.findViewById(R.id.rrl_aboutus).performClick();
		AboutUsActivity about = next(s, AboutUsActivity.class);
		final TextView phone = (TextView) about.findViewById(R.id.about_phone);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The phone number comes from the server, so its text marks that the page has
				// loaded.
				return phone.getText().toString().equals("400-800-1234");
			}
		});
		int[] ids = { R.id.about_name, R.id.about_ver, R.id.about_weixinhao, R.id.about_emil };
		String[] want = { "社区购物", "1.0", "shequ_gouwu", "service@shop.example" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(want[i], ((TextView) about.findViewById(ids[i])).getText().toString());
		}
		about.findViewById(R.id.about_youxiang).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:service@shop.example", mail.getDataString());
		about.findViewById(R.id.about_contactkefu).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("400-800-1234", ((TextView) d.findViewById(R.id.tv_villagename)).getText().toString());
		d.findViewById(R.id.tv_njoinvillage).performClick();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-1234", call.getDataString());
		System.setProperty("http.proxyHost", "127.0.0.1"); // no way through: the request fails
		System.setProperty("http.proxyPort", "9");
		try {
			s.findViewById(R.id.rrl_aboutus).performClick();
			// Each opening of about-us sends a new request, so this second page meets the dead
			// proxy; it must show the failure toast and leave no dialog showing.
			next(s, AboutUsActivity.class);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络请求失败");
				}
			});
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void feedback() throws Exception {
		SettingActivity s = settings(launch());
		s.findViewById(R.id.rrl_Questionfeedback).performClick();
		FeedbackActivity f = next(s, FeedbackActivity.class);
		// An empty submission only shows a toast.
		f.findViewById(R.id.btn_submit).performClick();
		waitForToast("请输入反馈内容");
		// nanoTime makes the text unique, so finding it in ShopServer.FEEDBACK proves this
		// submission arrived.
		String text = "送货很快 " + System.nanoTime();
		((EditText) f.findViewById(R.id.edt_feedback)).setText(text);
		f.findViewById(R.id.btn_submit).performClick();
		waitForToast("提交成功");
		assertTrue(f.isFinishing());
		assertTrue(ShopServer.FEEDBACK.contains(text));
	}
}
