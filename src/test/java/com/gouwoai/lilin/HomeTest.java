/*
 * Robolectric tests of the home tab, the community picker, and the special offer, drinks, category
 * and search lists. They check the rows against the stub server's data and check what taps put
 * into the app's SQLite cart table. Helpers read a cart column straight from that table, wait
 * until an adapter view holds a given count, and simulate a finger drag on pull-to-refresh views.
 * Another helper idles the main looper through the add-to-cart animation, whose end updates the
 * badge. home() chooses a community and waits for six product rows before a test begins.
 */
package com.gouwoai.lilin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.easemob.chatuidemo.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.bymylove.activity.*;
import com.sellenex.control.Futil;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen and the product lists it leads to, and what their rows put into the cart. */
public class HomeTest extends ShopTestCase {

	/** A column of the product's cart row, null when it is not in the cart. */
	static String cart(String id, String col) {
		// The id is bound as an argument while col is pasted into the SQL text, so col must be a
		// column name.
		Cursor c = new SqlHelper().getReadableDatabase().rawQuery("select " + col + " from sql_shoppingcar where id=?",
				new String[] { id });
		String v = c.moveToNext() ? c.getString(0) : null;
		c.close();
		return v;
	}

	/** Waits until the list holds n rows. */
	static <T extends AdapterView<?>> T count(final T v, final int n) throws Exception {
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return v.getCount() == n;
				}
			});
		} catch (AssertionError e) {
			assertEquals(n, v.getCount());
		}
		// Idling lays out the rows so getChildAt works once the count is reached.
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	static void tap(AdapterView<?> v, int row, int n) throws Exception {
		// Goes through the item click with the row's own view, as a tap on that row would.
		count(v, n).performItemClick(v.getChildAt(row), row, 0);
	}

	/** Lets the ball fly to the cart (the badge follows when it lands). */
	static void fly() {
		// Two seconds of looper time cover the animation, so cart counts and badges are read after
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
	}

	static String badge(TextView v) {
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
	}

	/** A finger drags dy pixels down (up when negative) over the view, then lets go. */
	static void pull(final PullToRefreshBase<?> v, int dy) throws Exception {
		for (int i = 0; i <= 11; i++) {
			// Twelve events: a down at y 300, ten moves reaching 300 + dy in steps of dy / 10, and
			// an up there. With dy 600 the finger ends at 900.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, 300 + dy * Math.min(i, 10) / 10, 0));
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Returns once the refresh started by the pull has finished, or at once if none
				// started.
				return !v.isRefreshing();
			}
		});
	}

	static MainActivity home() throws Exception {
		chooseCommunity();
		MainActivity main = launch();
		count((ListView) main.findViewById(R.id.lv_productlist), 6);
		return main;
	}

	@Test
	public void chooseCommunityAsksEmptiesCartAndShowsName() throws Exception {
		MainActivity main = home();
		((ListView) main.findViewById(R.id.lv_productlist)).getChildAt(0).findViewById(R.id.img_add).performClick();
		main.findViewById(R.id.imgv_back).performClick();
		// tv_exit on the switch-store dialog cancels.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit).performClick();
		assertEquals("1", cart("1", "number")); // 取消 keeps the cart
		main.findViewById(R.id.imgv_back).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains("小心，切换便利店会清空当前购物车!"));
		d.findViewById(R.id.tv_njoinvillage).performClick();
		// Confirming empties the cart table before the picker opens.
		assertNull(cart("1", "number"));
		SelectvillageActivity s = next(main, SelectvillageActivity.class);
		ListView provinces = (ListView) s.findViewById(R.id.lv_province);
		tap(provinces, 0, 2); // 广东省
		// Province rows are 48 dp tall, within one pixel.
		assertEquals(48 * s.getResources().getDisplayMetrics().density, provinces.getChildAt(0).getHeight(), 1);
		ManualSelectActivity m = next(s, ManualSelectActivity.class);
		tap((ListView) m.findViewById(R.id.lv_province), 0, 2); // 深圳市
		VillageSelectActivity v = next(m, VillageSelectActivity.class);
		ListView communities = count((ListView) v.findViewById(R.id.classify_xian), 2); // 南山区
		tap((ListView) v.findViewById(R.id.classify_city), 1, 2); // 福田区
		tap(communities, 0, 1);
		assertEquals("[莲花北村]", texts(communities).toString());
		// Choosing a community closes all three picker screens, restarts the main activity and
		// stores the community id.
		assertTrue(s.isFinishing() && m.isFinishing() && v.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1003", Futil.getValue(app(), "id", 2));
		resume(main);
		assertEquals("莲花北村", ((TextView) main.findViewById(R.id.tv_village)).getText().toString());
	}

	@Test
	public void withoutCommunityNothingListsAndSearchAsksForOne() throws Exception {
		MainActivity main = launch();
		// Without a stored community, the name is blank and the list stays empty.
		assertEquals("", ((TextView) main.findViewById(R.id.tv_village)).getText().toString());
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_productlist)).getCount());
		main.findViewById(R.id.rrl_search).performClick();
		SearchActivty s = next(main, SearchActivty.class);
		((EditText) s.findViewById(R.id.edit_search)).setText("苹果");
		// Typing a search term brings a request for a community.
		assertEquals("请选择小区", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeShowsProductsAdsNoticeAndRefreshes() throws Exception {
		new Instrumentation().setInTouchMode(true); // as after the tap on the launcher
		MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.fly_content)).getChildCount()); // turned, it shows one home page
		MainActivity main = home();
		ViewPager ads = (ViewPager) main.findViewById(R.id.poster);
		RadioGroup dots = (RadioGroup) main.findViewById(R.id.radio_container);
		PullToRefreshBase<?> sc = (PullToRefreshBase<?>) main.findViewById(R.id.sc_hasnet);
		assertEquals(0, sc.getRefreshableView().getScrollY()); // opens at its top: ads, entries, notice
		ListView list = (ListView) main.findViewById(R.id.lv_productlist);
		for (int i = 0; i < 2; i++) {
			assertTrue(texts(list).containsAll(Arrays.asList("可口可乐", "￥12.50")));
			assertEquals(5, ads.getAdapter().getCount()); // 3 ads and one more at each end
			assertEquals(3, dots.getChildCount());
			assertEquals(3, ads.getChildCount()); // the shown page and its two neighbours, none left over
			assertEquals("满30元免配送费，每天8:00-21:00送货上门", ((TextView) main.findViewById(R.id.tv_public)).getText());
			assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the server's version is ours
			// The adapter and the first ad page are kept to prove the pull replaced both.
			Object shown = list.getAdapter();
			View page = ads.getChildAt(0);
			// The second round checks the same layout again after a refresh.
			pull(sc, 600);
			assertNotSame(shown, list.getAdapter()); // the first pull asked home.php again
			assertEquals(-1, ads.indexOfChild(page)); // and shows the new pages
		}
		// The pager sits on page 3 when the refresh brings fewer pages.
		ads.setCurrentItem(3);
		for (String comm : new String[] { "1004", "1005" }) { // one ad, then none
			Futil.saveValue(app(), "id", comm, 2);
			pull(sc, 600);
			ads.setCurrentItem(0);
			// One ad gives 3 pages, one extra at each end as above. No ads give no pages and no
			// dots.
			assertEquals(comm.equals("1004") ? 3 : 0, ads.getAdapter().getCount());
			assertEquals(comm.equals("1004") ? 1 : 0, dots.getChildCount());
		}
	}

	@Test
	public void updateDialogUntilIgnored() throws Exception {
		// Lowering the installed version name makes the update dialog appear.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
		MainActivity main = home();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 忽略
		shadowOf(Looper.getMainLooper()).idle();
		// Ignoring stores is_update as "0", which keeps the dialog away on the next refresh.
		assertEquals("0", Futil.getValue(main, "is_update", 2));
		// Clearing the shadow's record means any new dialog would be seen by the check below.
		ShadowAlertDialog.reset();
		pull((PullToRefreshBase<?>) main.findViewById(R.id.sc_hasnet), 600);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noticeOpensItsPage() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.lly_publicnotice).performClick();
		PublicContentActvivity p = next(main, PublicContentActvivity.class);
		assertEquals("http://docs.shop.example/api/doc.php?file=notice",
				shadowOf((WebView) p.findViewById(R.id.webview)).getLastLoadedUrl());
		p.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_VOLUME_UP)); // a volume key leaves the page open
		assertFalse(p.isFinishing());
	}

	@Test
	public void homeRowsAndDetailFillCartUpToStock() throws Exception {
		MainActivity main = home();
		ListView list = (ListView) main.findViewById(R.id.lv_productlist);
		View row = list.getChildAt(0); // 可口可乐
		// Two adds and one reduce leave one. The cart table and badge are checked after the
		// animation.
		row.findViewById(R.id.img_add).performClick();
		row.findViewById(R.id.img_add).performClick();
		row.findViewById(R.id.img_reduce).performClick();
		fly();
		assertEquals("1", cart("1", "number"));
		assertEquals("1", badge(MainActivity.home_car));
		list.getChildAt(4).findViewById(R.id.lly_parent).performClick(); // 葡萄
		Dialog d = ShadowDialog.getLatestDialog();
		int stock = Integer.parseInt(((TextView) d.findViewById(R.id.tv_kucun)).getText().toString());
		// Tapping add stock + 1 times passes the stock by one and shows 库存不足. One reduce then
		// leaves stock − 1, and the badge adds row 0's 1 to give stock.
		for (int i = 0; i <= stock; i++) {
			d.findViewById(R.id.img_add).performClick();
		}
		assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.img_reduce).performClick();
		d.findViewById(R.id.img_exit).performClick();
		fly();
		assertEquals(stock - 1 + "", cart("20", "number"));
		assertEquals(stock - 1 + "", ((TextView) list.getChildAt(4).findViewById(R.id.tv_percheshcount)).getText());
		assertEquals(stock + "", badge(MainActivity.home_car));
		list.getChildAt(0).findViewById(R.id.lly_parent).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.img_add).performClick();
		ShadowDialog.getLatestDialog().onBackPressed(); // the row shows the count however it closes
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_percheshcount)).getText());
		pull((PullToRefreshBase<?>) main.findViewById(R.id.sc_hasnet), 600); // new rows show the cart's counts
		list.getChildAt(0).findViewById(R.id.img_add).performClick();
		// The rebuilt row starts from the cart's 2, so one more add gives 3.
		assertEquals("3", cart("1", "number"));
	}

	@Test
	public void specialOffersIntoCartThenCartTab() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.lly_speciloffer).performClick();
		SpecialOfferActivity s = next(main, SpecialOfferActivity.class);
		ListView list = count((ListView) s.findViewById(R.id.lassifysecond_listview), 5);
		// A row's texts are name, size and price; a row already in the cart adds its count, as row
		// 1 shows below.
		assertEquals("[统一冰红茶, 500ml, ￥3.00]", texts(list.getChildAt(0)).toString());
		list.getChildAt(0).findViewById(R.id.img_add).performClick();
		list.getChildAt(1).findViewById(R.id.lly_parent).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("大白菜", ((TextView) d.findViewById(R.id.tv_productname)).getText());
		// Idling before tapping in the dialog lets its content be set up.
		shadowOf(Looper.getMainLooper()).idle();
		d.findViewById(R.id.img_add).performClick();
		d.findViewById(R.id.img_exit).performClick();
		fly();
		assertEquals("1", cart("3", "number"));
		assertEquals("1", cart("9", "number"));
		assertEquals("[大白菜, 1棵, ￥2.20, 1]", texts(list.getChildAt(1)).toString());
		assertEquals("2", badge((TextView) s.findViewById(R.id.car_count)));
		// The cart button closes the offer screen, and the main activity shows its cart tab once
		// resumed.
		s.findViewById(R.id.car_press).performClick();
		assertTrue(s.isFinishing());
		resume(main);
		assertEquals(R.id.rb_car, ((RadioGroup) main.findViewById(R.id.rg_tabs)).getCheckedRadioButtonId());
		assertEquals("2", badge(MainActivity.home_car));
	}

	@Test
	public void drinksNeedLoginThenListIntoCart() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.lly_drinks).performClick();
		// Drinks need a login, so a toast and the login screen come first.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		logIn(next(main, LoginActivity.class), ACCOUNT, PWD);
		main.findViewById(R.id.lly_drinks).performClick();
		DrinksActivity s = next(main, DrinksActivity.class);
		ListView list = count((ListView) s.findViewById(R.id.lassifysecond_listview), 4);
		assertEquals("[可口可乐, 330ml, ￥3.50, 农夫山泉, 550ml, ￥2.00]", texts(list).subList(0, 6).toString());
		list.getChildAt(1).findViewById(R.id.img_add).performClick();
		fly();
		assertEquals("1", cart("2", "number"));
		assertEquals("1", badge((TextView) s.findViewById(R.id.car_count)));
	}

	@Test
	public void categoriesSwitchPageRefreshAndCart() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.rb_classify).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		RadioGroup cats = (RadioGroup) main.findViewById(R.id.classify_listview);
		PullToRefreshGridView pg = (PullToRefreshGridView) main.findViewById(R.id.classify_gridview);
		GridView grid = count(pg.getRefreshableView(), 4);
		assertEquals("[饮料, 蔬菜, 水果, 零食]", texts(cats).toString());
		cats.getChildAt(1).performClick();
		// Switching to the second category loads the first page, holding 10 products.
		count(grid, 10); // 蔬菜, page 1 of 2
		assertTrue(grid.getChildAt(0).findViewById(R.id.tv_productName).getWidth() > 0);
		grid.getChildAt(0).findViewById(R.id.img_add).performClick();
		grid.getChildAt(0).findViewById(R.id.img_add).performClick();
		grid.scrollListBy(300); // the rows' views serve the rows below: each shows its own count
		assertEquals("[土豆, 500g, ￥2.50, 胡萝卜, 500g, ￥3.00, 大白菜, 1棵, ￥2.20]", texts(grid).toString());
		grid.getChildAt(2).findViewById(R.id.img_add).performClick();
		grid.scrollListBy(-300);
		// Scrolled back, the first cell still shows its own count of 2.
		assertEquals("[西红柿, 500g, ￥4.80, 2]", texts(grid).subList(0, 4).toString());
		fly();
		// Product 5 has 2 and product 9 has 1, so the badge shows 3.
		assertEquals("2 1", cart("5", "number") + " " + cart("9", "number"));
		assertEquals("3", badge(MainActivity.home_car));
		// Selecting the last cell puts the grid at its bottom, so the upward drag pulls up page 2
		// and gives 12 cells. Back at the top, a downward pull reloads page 1's 10.
		grid.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pg, -600);
		count(grid, 12);
		grid.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull(pg, 600);
		count(grid, 10);
		resume(main); // back from another screen, the grid scrolls before the categories come
		grid.scrollListBy(300);
		// Once the categories arrive, the grid shows the first category's 4 products again.
		count(grid, 4);
	}

	@Test
	public void searchListsProductsWithPlainPriceInCart() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.rrl_search).performClick();
		SearchActivty s = next(main, SearchActivty.class);
		((EditText) s.findViewById(R.id.edit_search)).setText("苹果");
		GridView grid = count((GridView) s.findViewById(R.id.search_result), 1);
		assertEquals("[红富士苹果, 1kg, ￥12.50]", texts(grid).toString());
		assertTrue(grid.getChildAt(0).findViewById(R.id.tv_productName).getWidth() > 0);
		grid.getChildAt(0).findViewById(R.id.img_add).performClick();
		fly();
		// The cart stores the price as plain 12.50, without the ￥ shown on screen.
		assertEquals("12.50", cart("17", "price"));
		s.findViewById(R.id.imgv_back).performClick();
		resume(main);
		// Once resumed, the main screen's badge counts the product added from search.
		assertEquals("1", badge(MainActivity.home_car));
	}
}
