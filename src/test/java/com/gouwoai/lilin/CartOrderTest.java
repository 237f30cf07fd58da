/*
 * Robolectric tests of the cart tab, order confirmation, payment and the order list, checked on
 * screen, against the stub server and in the app's SQLite cart table. Static helpers set up a
 * fresh logged-in user with addresses, launch the home screen and tap + on given rows, and wait
 * for on-screen text. Another helper hands a finished picker activity's result back to its caller.
 * Orders the tests submit are cancelled at the end so their stock goes back for other tests.
 */
package com.gouwoai.lilin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sellenex.buymylove.bean.Order;
import com.sellenex.buymylove.sql.SqlHelper;
import com.sellenex.bymylove.activity.*;
import com.sellenex.bymylove.adapter.OrderAdapter;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** 购物车, 确认订单, 支付, 我的订单, 订单详情 */
public class CartOrderTest extends ShopTestCase {

	static JSONObject order(String id) throws Exception {
		// The server's detail action wraps the order in return_data.order.
		return post("order", "action", "detail", "id", id).getJSONObject("return_data").getJSONObject("order");
	}

	static String addr() throws Exception {
		// The id of the address the server returns for the get action, used as addr_id when
		// submitting orders.
		return post("address", "action", "get").getJSONObject("return_data").getJSONObject("address").getString("id");
	}

	/** 新注册并登录的用户, 带这些收货人的地址 (第一个默认) */
	static void fresh(String... names) throws Exception {
		String phone = newAccount();
		// Every address uses the new account's own phone.
		logIn(start(LoginActivity.class, null), phone, "111111");
		for (String n : names) {
			post("address", "action", "add", "name", n, "phone", phone, "province", "广东省", "city", "深圳市",
					"county", "南山区", "addr", n + "家");
		}
	}

	/** 启动 App, 在首页列表的这些行按 + */
	static MainActivity shop(int... rows) throws Exception {
		chooseCommunity();
		MainActivity main = launch();
		final ListView lv = main.findViewById(R.id.lv_productlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than three rows must be drawn, because tests tap row 3.
				return lv.getChildCount() > 3;
			}
		});
		for (int r : rows) lv.getChildAt(r).findViewById(R.id.img_add).performClick();
		return main;
	}

	/** 等到屏幕上的文字含有 s, 返回这些文字 */
	static String see(Activity a, final String s) throws Exception {
		final View root = a.getWindow().getDecorView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// texts gives a list, so its string joins view texts with ", ". A phrase like
				// "-￥5, 总价:￥27.00" therefore matches two neighbouring views.
				return texts(root).toString().contains(s);
			}
		});
		return texts(root).toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** 点购物车第 i 行里的 view */
	static void cartRow(Activity a, int i, int id) {
		// Idling first lets the cart list lay out its rows so getChildAt finds them.
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) a.findViewById(R.id.lv_shopcart)).getChildAt(i).findViewById(id).performClick();
	}

	static long cartRows() {
		SQLiteDatabase db = new SqlHelper().getReadableDatabase();
		// Counts rows of the app's cart table directly, so a test can tell the cart was kept or
		// emptied whatever the screen shows.
		long n = DatabaseUtils.queryNumEntries(db, "sql_shoppingcar");
		db.close();
		return n;
	}

	/** picker 关闭后把它的结果交给 from */
	static void back(Activity from, Activity picker) {
		assertTrue(picker.isFinishing());
		// The picker's result code and Intent are delivered to from by hand, as the answer to the
		// Intent that started the picker.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void cart() throws Exception {
		MainActivity main = shop();
		click(main, R.id.rb_car);
		see(main, "购物车还是空的, 去逛逛, 登录");
		click(main, R.id.btn_toWander);
		see(main, "特惠");
		ListView lv = main.findViewById(R.id.lv_productlist);
		// Row 0 twice and row 3 once give 19.50. Deselecting cart row 0 leaves 12.50, so that row
		// is 2 × 3.50. lly_left then toggles between all selected (19.50) and none (0.00).
		for (int r : new int[] { 0, 0, 3 }) lv.getChildAt(r).findViewById(R.id.img_add).performClick();
		click(main, R.id.rb_car);
		assertTrue(see(main, "总价:￥19.50").contains("清空"));
		click(main, R.id.btn_jiesuan);
		logIn(next(main, LoginActivity.class), ACCOUNT, PWD);
		cartRow(main, 0, R.id.img_select);
		see(main, "总价:￥12.50");
		click(main, R.id.lly_left);
		see(main, "总价:￥19.50");
		click(main, R.id.lly_left);
		see(main, "总价:￥0.00");
		click(main, R.id.btn_jiesuan);
		waitForToast("请选择您需要的商品 ");
		click(main, R.id.lly_left);
		// Reducing the single 12.50 row to zero removes it from the table, and adding to the other
		// row gives 3 × 3.50 = 10.50.
		cartRow(main, 1, R.id.tv_reduce);
		see(main, "总价:￥7.00");
		cartRow(main, 0, R.id.tv_add);
		see(main, "总价:￥10.50");
		assertEquals(1, cartRows());
		// The negative button keeps the one row; only the positive button empties the cart.
		for (int b : new int[] { Dialog.BUTTON_NEGATIVE, Dialog.BUTTON_POSITIVE }) {
			assertEquals(1, cartRows());
			click(main, R.id.rrl_clear);
			ShadowAlertDialog.getLatestAlertDialog().getButton(b).performClick();
		}
		see(main, "购物车还是空的");
		assertEquals(0, cartRows());
	}

	@Test
	public void confirmOrderAndPay() throws Exception {
		fresh("王五", "赵六");
		// Leaving cart row 2 unselected gives 2 × 3.50 + 2 × 12.50 = 32.00.
		MainActivity main = shop(0, 0, 3, 3, 1);
		click(main, R.id.rb_car);
		cartRow(main, 2, R.id.img_select); // 没选的牛奶留在购物车
		see(main, "总价:￥32.00");
		click(main, R.id.btn_jiesuan);
		ConfirmOrderActivity c = next(main, ConfirmOrderActivity.class);
		see(c, "王五");
		click(c, R.id.lly_selectrecievead);
		AdressmangerActivity a = next(c, AdressmangerActivity.class);
		see(a, "赵六");
		((ListView) a.findViewById(R.id.lv_adress)).performItemClick(null, 1, 0);
		back(c, a); // the tapped address goes back to the order
		see(c, "赵六");
		// 5 元券 (满 30) 可用; 再选 20 元券 (满 200) 被拒, 5 元券留着
		for (int i = 0; i < 2; i++) {
			click(c, R.id.rrl_coupon);
			CouponActivity k = next(c, CouponActivity.class);
			see(k, "满200");
			((ListView) k.findViewById(R.id.lv_coupon)).performItemClick(null, i, 0);
			back(c, k);
		}
		waitForToast("亲，还差168.00就可以使用了哦");
		see(c, "-￥5, 总价:￥27.00");
		click(c, R.id.rrl_Deliverytime);
		Dialog d = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		View w = d.findViewById(R.id.wheel_view_wv);
		// Scrolling the wheel and releasing it makes WheelView snap to a row. The idle second lets
		// its 50 ms polls and smooth scroll finish before confirming.
		w.scrollTo(0, w.getHeight() * 2 / 5);
		w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		d.findViewById(R.id.tv_confirm).performClick();
		see(c, "14:45-15:00");
		((EditText) c.findViewById(R.id.edt_beizhu)).setText("放门口");
		click(c, R.id.tv_tijiao);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Submitting waits for the server, and the pay screen starts only after it
				// answers.
				return shadowOf(c).peekNextStartedActivity() != null;
			}
		});
		PayActivity p = next(c, PayActivity.class);
		String id = p.getIntent().getStringExtra("orderid");
		JSONObject o = order(id);
		String s = o.getString("amount") + o.getString("time") + o.getString("remark")
				+ o.getJSONObject("address").getString("name");
		for (int i = 0; i < o.getJSONArray("products").length(); i++) {
			JSONObject x = o.getJSONArray("products").getJSONObject(i);
			s += " " + x.getString("id") + "x" + x.getString("num");
		}
		// The order holds amount 27.00 after the 5 coupon, the chosen time, the remark and the
		// address, then product id x count. The unselected row is not ordered and stays in the
		// cart.
		assertEquals("27.0014:45-15:00放门口赵六 1x2 17x2", s);
		assertEquals(1, cartRows());
		see(p, o.getString("order_no"));
		see(p, "￥27.00");
		click(p, R.id.btn_pay);
		// Paying here ends with 未支付 on screen, and the server still holds the order as 待付款.
		see(p, "未支付");
		waitForToast("未支付");
		assertEquals("待付款", order(id).getString("state"));
		post("order", "action", "cancel", "id", id);// 库存还给别的测试
	}

	/** 等到订单列表有 n 行, 返回它的 adapter */
	static OrderAdapter rows(final ListView lv, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list's adapter is a HeaderViewListAdapter whose count here is two more than
				// the n orders.
				return lv.getAdapter() != null && lv.getAdapter().getCount() == n + 2;
			}
		});
		return (OrderAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	static Order item(OrderAdapter ad, int i) {
		return (Order) ad.getItem(i);
	}

	static void tap(OrderAdapter ad, ListView lv, int i, int view) {
		// Builds a fresh row view from the adapter and clicks inside it, so the row need not be on
		// screen.
		ad.getView(i, null, lv).findViewById(view).performClick();
	}

	static void until(final OrderAdapter ad, final int i, final String state) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return item(ad, i).getState().equals(state);
			}
		});
	}

	static Activity myOrders(MainActivity main) {
		click(main, R.id.rb_mine);
		click(main, R.id.rrl_mine_order);
		return main;
	}

	@Test
	public void orders() throws Exception {
		logIn(start(LoginActivity.class, null), ACCOUNT, PWD);
		String ad0 = addr(), mine = "";
		// Six one-product orders are submitted, so the list holds more than one page of 10.
		for (int i = 2; i < 8; i++) {
			mine += " " + post("order", "action", "submit", "products", "" + i, "nums", "1", "addr_id", ad0, "time", "立即送达")
					.getString("return_data");
		}
		// record_total counts all of this account's orders, including ones left by other tests.
		int n = post("order", "action", "list").getJSONObject("return_data").getJSONObject("page").getInt("record_total");
		OrderActivity o = next(myOrders(shop()), OrderActivity.class);
		PullToRefreshListView plv = o.findViewById(R.id.lv_order);
		ListView lv = plv.getRefreshableView();
		OrderAdapter ad = rows(lv, 10);
		// Pulling up loads the next page, until all n records are listed.
		o.onPullUpToRefresh(plv);
		rows(lv, n);
		// 最新的一单 (待付款) 取消, 再删除
		String x = item(ad, 0).getId();
		tap(ad, lv, 0, R.id.tv_exit_delOrder);
		until(ad, 0, "已取消");
		assertEquals("已取消", order(x).getString("state"));
		// The same button on the cancelled order now deletes it, and the server no longer finds
		// it.
		tap(ad, lv, 0, R.id.tv_exit_delOrder);
		rows(lv, n - 1);
		assertEquals("订单不存在", post("order", "action", "detail", "id", x).getString("return_data"));
		tap(ad, lv, 0, R.id.tv_action);
		assertEquals(item(ad, 0).getId(), next(o, PayActivity.class).getIntent().getStringExtra("orderid"));
		int i = 0;
		while (!item(ad, i).getState().equals("已发货")) i++;
		tap(ad, lv, i, R.id.tv_action);
		until(ad, i, "交易完成");
		assertEquals("交易完成", order(item(ad, i).getId()).getString("state"));
		// 从支付页回来: 列表从第一页重新读
		resume(o);
		rows(lv, 10);
		for (String m : mine.trim().split(" ")) post("order", "action", "cancel", "id", m);
	}

	@Test
	public void orderDetail() throws Exception {
		fresh("王五");
		String id = post("order", "action", "submit", "products", "1,17", "nums", "3,2", "addr_id", addr(), "time", "立即送达")
				.getString("return_data");
		Activity o = next(myOrders(shop()), OrderActivity.class);
		ListView lv = ((PullToRefreshListView) o.findViewById(R.id.lv_order)).getRefreshableView();
		tap(rows(lv, 1), lv, 0, R.id.img_group);
		String t = see(next(o, OrderdetailActivity.class), "待付款");
		// 3 × 3.50 + 2 × 12.50 = 35.50.
		assertTrue(t, t.matches(".*可口可乐, x3, ￥3.50, 红富士苹果, x2, ￥12.50, 合计：, ￥35.50.*"));
		assertTrue(t, t.contains("王五  1") && t.contains("广东省深圳市南山区王五家"));
		post("order", "action", "cancel", "id", id);
	}

	@Test
	public void confirmOrderRefused() throws Exception {
		// A user with no addresses, so the form has to refuse a missing time and then a missing
		// address.
		fresh();
		MainActivity main = shop(0);
		click(main, R.id.rb_car);
		see(main, "总价:￥3.50");
		click(main, R.id.btn_jiesuan);
		ConfirmOrderActivity c = next(main, ConfirmOrderActivity.class);
		see(c, "请选择收货地址");
		click(c, R.id.tv_tijiao);
		waitForToast("请选择送达时间");
		click(c, R.id.rrl_Deliverytime);
		// Confirming the time dialog without scrolling keeps its first row, 立即送达.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		see(c, "立即送达");
		click(c, R.id.tv_tijiao);
		waitForToast("请选择收货地址");
		// Nothing is started and the cart keeps its one row.
		assertNull(shadowOf(c).getNextStartedActivity());
		assertEquals(1, cartRows());
	}
}
