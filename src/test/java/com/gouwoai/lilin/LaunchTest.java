/*
 * Checks MainActivity as the launcher intent opens it: its four bottom tabs, which tab is checked,
 * and how the saved "flag" value and the login state steer the 我的 tab. Each test builds a fresh
 * activity through the ShopTestCase helpers. flagChoosesTabOnce saves the flag after the activity
 * is already set up, so only the resume() calls that follow can make it take effect.
 */
package com.gouwoai.lilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.bymylove.activity.LoginActivity;
import com.sellenex.bymylove.activity.SettingActivity;
import com.sellenex.control.Futil;

import org.junit.Test;

/** The start: the launcher opens MainActivity with its four tabs and the cart badge. */
public class LaunchTest extends ShopTestCase {

	@Test
	public void launcherShowsTabsAndBadge() {
		MainActivity main = launch();
		assertEquals("首页", ((RadioButton) main.findViewById(R.id.rb_home)).getText());
		assertEquals("分类", ((RadioButton) main.findViewById(R.id.rb_classify)).getText());
		assertEquals("购物车", ((RadioButton) main.findViewById(R.id.rb_car)).getText());
		assertEquals("我的", ((RadioButton) main.findViewById(R.id.rb_mine)).getText());
		assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
		assertTrue(main.findViewById(R.id.lv_productlist).isShown());
		// home_car is a static view on MainActivity; GONE here means a fresh app shows no cart
		// count badge.
		assertEquals(View.GONE, MainActivity.home_car.getVisibility());
	}

	/** flag "3" (a list's cart button) opens the cart tab, "4" (back from the profile) the 我的 tab; both once. */
	@Test
	public void flagChoosesTabOnce() {
		// start() gives a plain explicit intent rather than the launcher one, and MainActivity
		// still opens on it.
		MainActivity main = start(MainActivity.class, null);
		Futil.saveValue(main, "flag", "3", 2);
		resume(main);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_car)).isChecked());
		// The cart tab of a fresh app shows its empty view.
		assertTrue(main.findViewById(R.id.noproduct).isShown());
		Futil.saveValue(main, "flag", "4", 2);
		resume(main);
		assertTrue(main.findViewById(R.id.lly_mine).isShown());
		// After change() and another resume, the home tab is checked and the flag reads as empty,
		// so a flag acts only once.
		main.change();
		resume(main);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_home)).isChecked());
		assertEquals("", Futil.getValue(main, "flag", 2));
	}

	/** 我的: logged out, the rows ask for login, except settings. */
	@Test
	public void mineRowsNeedLogin() {
		MainActivity main = launch();
		((RadioButton) main.findViewById(R.id.rb_mine)).performClick();
		assertEquals("登录 / 注册", ((TextView) main.findViewById(R.id.tv_mine_name)).getText().toString());
		main.findViewById(R.id.rrl_mine_order).performClick();
		// next() fails unless the order row started LoginActivity, since nobody is logged in here.
		next(main, LoginActivity.class);
		main.findViewById(R.id.rrl_mine_setting).performClick();
		// Settings needs no login, so its intent is only checked for its target and not opened.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
	}
}
