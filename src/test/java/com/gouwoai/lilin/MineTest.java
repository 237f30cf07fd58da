/*
 * Exercises the 我的 screens end to end against the stub server. Addresses are added, made default
 * and deleted, then checked on the server through post(). Coupons and sign-in need a fresh account
 * and a chosen community, while chat and InformationAdapter are checked from their rows. Lists
 * fill from worker-thread replies, so each check waits with waitFor() on a rows() condition before
 * reading rows. Each following screen is opened with next() from the intent the previous one
 * started.
 */
package com.gouwoai.lilin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.buymylove.bean.Information;
import com.sellenex.bymylove.activity.*;
import com.sellenex.bymylove.adapter.InformationAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 我的: addresses, coupons, sign-in, chat; InformationAdapter. */
public class MineTest extends ShopTestCase {

	/**
	 * Input ids of the add-address form, in the order of the six values addresses() types into
	 * them by index.
	 */
	static final int[] FIELDS = { R.id.edt_name, R.id.edt_phone, R.id.edt_province, R.id.edt_city, R.id.edt_county,
			R.id.edt_addr };

	/**
	 * Condition for waitFor: the list has an adapter and exactly n rows, or at least one row when
	 * n is negative; e.g. rows(lv, 0) holds once an adapter with no rows is set, and rows(lv, -1)
	 * needs one row.
	 */
	static Callable<Boolean> rows(final ListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && (n < 0 ? lv.getAdapter().getCount() > 0 : lv.getAdapter().getCount() == n);
			}
		};
	}

	/**
	 * Builds row i fresh from the adapter with no recycled view, so its texts show the adapter's
	 * data at call time rather than what is on screen.
	 */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * The login state comes from whatever the test set up before this call.
	 */
	static MainActivity mine() {
		MainActivity main = launch();
		main.findViewById(R.id.rb_mine).performClick();
		return main;
	}

	@Test
	public void addresses() throws Exception {
		// A fresh account per run, so its address list starts empty on the server.
		logIn(start(LoginActivity.class, null), newAccount(), "111111");
		MainActivity main = mine();
		main.findViewById(R.id.rrl_mine_adress).performClick();
		AdressmangerActivity m = next(main, AdressmangerActivity.class);
		final ListView lv = (ListView) m.findViewById(R.id.lv_adress);
		waitFor(rows(lv, 0));
		for (String name : new String[] { "甲", "乙" }) {
			m.findViewById(R.id.rrl_addAdress).performClick();
			AddAdressActivity add = next(m, AddAdressActivity.class);
			String[] vals = { name, "13911112222", "广东省", "深圳市", "南山区", "1栋" };
			for (int i = 0; i < FIELDS.length; i++) {
				((EditText) add.findViewById(FIELDS[i])).setText(vals[i]);
			}
			add.findViewById(R.id.rrl_save).performClick();
			// The form closes itself after a successful save; resume(m) then brings the manager
			// screen back as returning to it would, and the test expects the list to reload there.
			waitFor(finishing(add));
			resume(m);
		}
		waitFor(rows(lv, 2));
		// Row 1 is 乙, with province, city, county and street joined into one text and a 设为默认 link
		// because it is not the default.
		assertEquals(Arrays.asList("乙", "13911112222", "广东省深圳市南山区1栋", "设为默认"), texts(row(lv, 1)));
		row(lv, 1).findViewById(R.id.tv_setdefault).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(row(lv, 1)).contains("默认");
			}
		});
		// Making 乙 the default moves the link to 甲 in row 0, so only one address is default at a
		// time.
		assertTrue(texts(row(lv, 0)).contains("设为默认"));
		// long press 甲, confirm
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// The confirm button of the delete dialog; the wait for one row that follows shows 甲
		// removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_njoinvillage).performClick();
		waitFor(rows(lv, 1));
		assertEquals("乙", texts(row(lv, 0)).get(0));
		// the server holds it: only 乙, the default
		JSONArray list = post("address", "action", "getAll").getJSONObject("return_data").getJSONArray("list");
		assertEquals(1, list.length());
		// Name and default flag are joined so that one assert checks both: 乙 with default 1.
		assertEquals("乙1", list.getJSONObject(0).getString("name") + list.getJSONObject(0).getString("default"));
	}

	@Test
	public void addressChecks() throws Exception {
		AddAdressActivity add = start(AddAdressActivity.class, null);
		for (int id : FIELDS) {
			((EditText) add.findViewById(id)).setText("x");
		}
		((EditText) add.findViewById(R.id.edt_phone)).setText("1391111222");
		add.findViewById(R.id.rrl_save).performClick();
		waitForToast("请输入正确的手机号！");
		((EditText) add.findViewById(R.id.edt_county)).setText(" ");
		add.findViewById(R.id.rrl_save).performClick();
		waitForToast("请填写完整的收货信息");
		assertFalse(add.isFinishing());
	}

	@Test
	public void coupons() throws Exception {
		logIn(start(LoginActivity.class, null), newAccount(), "111111");
		// The community is saved before MainActivity is built, so the home page opens with it.
		chooseCommunity();
		MainActivity main = launch();
		main.findViewById(R.id.lly_fruit).performClick();
		CouponActivity see = next(main, CouponActivity.class);
		ListView lv = (ListView) see.findViewById(R.id.lv_coupon);
		// A new account is expected to hold exactly two unused coupons from the stub server.
		waitFor(rows(lv, 2));
		assertEquals(Arrays.asList("￥5", "满30可用", "未使用"), texts(row(lv, 0)));
		assertEquals(Arrays.asList("￥20", "满200可用", "未使用"), texts(row(lv, 1)));
		// Clicking a coupon leaves the list open.
		lv.performItemClick(row(lv, 1), 1, 0);
		assertFalse(see.isFinishing());
		see.findViewById(R.id.lly_userule).performClick();
		UserRuleActivity rule = next(see, UserRuleActivity.class);
		assertEquals("http://docs.shop.example/api/doc.php?file=coupon_rule",
				shadowOf((android.webkit.WebView) rule.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void signIn() throws Exception {
		String phone = newAccount();
		logIn(start(LoginActivity.class, null), phone, "111111");
		chooseCommunity();
		MainActivity main = launch();
		main.findViewById(R.id.lly_vagetable).performClick();
		SignActivity sign = next(main, SignActivity.class);
		ListView lv = (ListView) sign.findViewById(R.id.Sign_listview);
		final TextView days = (TextView) sign.findViewById(R.id.sign_tianshu);
		// Any row will do, because the sign-in ranking may already list accounts from other tests.
		waitFor(rows(lv, -1));
		assertEquals("已连续签到0天", days.getText().toString());
		ImageView medal = (ImageView) row(lv, 0).findViewById(R.id.img_dengji);
		// getCreatedFromResId tells which drawable resource built the first row's medal.
		assertEquals(R.drawable.qdiocn_1x04, shadowOf(medal.getDrawable()).getCreatedFromResId());
		sign.findViewById(R.id.sign_lv1qiandao).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return days.getText().toString().equals("已连续签到1天");
			}
		});
		assertEquals("已签到", ((TextView) sign.findViewById(R.id.sign_sign)).getText().toString());
		// The new account must appear somewhere in the ranking as its phone with 1天, since its
		// position among other accounts is not fixed.
		boolean listed = false;
		for (int i = 0; i < lv.getCount(); i++) {
			listed |= texts(row(lv, i)).equals(Arrays.asList(phone, "1天"));
		}
		assertTrue(listed);
		// A second tap on the same day is refused with a toast.
		sign.findViewById(R.id.sign_lv1qiandao).performClick();
		waitForToast("今天已经签到过了");
		sign.findViewById(R.id.sign_guize).performClick();
		String rule = ((TextView) next(sign, SiginDialogAcivity.class).findViewById(R.id.tv_rule)).getText().toString();
		assertTrue(rule, rule.startsWith("签到规则") && rule.contains("1. 每天可签到一次。"));
	}

	@Test
	public void chatAndInformation() throws Exception {
		MainActivity main = mine();
		main.findViewById(R.id.rrl_mine_talk).performClick();
		ListView lv = (ListView) next(main, TalkActivity.class).findViewById(R.id.listView1);
		// Counted without waiting for the server, so the ten chat messages are already there when
		// the screen opens.
		assertEquals(10, lv.getCount());
		for (int i = 0; i < 10; i++) {
			View r = row(lv, i);
			// Even rows show only the right bubble and odd rows only the left one.
			assertEquals(i % 2 == 0, r.findViewById(R.id.tv_right).getVisibility() == View.VISIBLE);
			assertEquals(i % 2 != 0, r.findViewById(R.id.tv_left).getVisibility() == View.VISIBLE);
		}
		Information a = new Information(), b = new Information();
		a.setName("停水通知");
		a.setInforContent("周六停水");
		b.setName("新店开业");
		b.setInforContent("九折");
		List<Information> list = Arrays.asList(a, b);
		InformationAdapter adapter = new InformationAdapter(list, main);
		assertEquals(2, adapter.getCount());
		// A null parent is enough for getView; row 1 gives the second item's name and content.
		assertEquals(Arrays.asList("新店开业", "九折"), texts(adapter.getView(1, null, null)));
	}
}
