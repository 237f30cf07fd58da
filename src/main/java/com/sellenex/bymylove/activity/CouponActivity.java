/*
 * Shows the user's coupons and, in selection mode, hands the tapped coupon back to the caller.
 * onCreate sends the coupon list request, whose reply arrives on the handler under what code -20,
 * and opens a loading dialog that each branch of that reply dismisses. The reply is parsed into
 * Coupon objects that back the list through CouponAdapter. When the flag extra is anything but
 * "see", tapping an item returns red_sum as mount, the coupon id and limit_sum with result code 1,
 * which ConfirmOrderActivity checks against its total.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Coupon;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.CouponAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends Activity implements View.OnClickListener {
	private ListView lv_coupon;
	private List<Coupon> couponlist;
	private Context context;
	private LinearLayout lly_userule;
	private Dialog Adialogexit;
	private RelativeLayout imgv_back;

	private String flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		AppcationHome.getInstance().addActivity(this);
		initview();
		xutils();
		setlistener();

		Intent intent = getIntent();
		// flag is assigned after the listeners are set, but item taps are delivered only after
		// onCreate returns, so it is in place before any tap compares it.
		flag = intent.getExtras().getString("flag");

	}

	private void initview() {
		context = this;
		lv_coupon = (ListView) findViewById(R.id.lv_coupon);
		lly_userule = (LinearLayout) findViewById(R.id.lly_userule);
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);

	}

	private void setlistener() {
		lly_userule.setOnClickListener(this);
		imgv_back.setOnClickListener(this);
		lv_coupon
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// In "see" mode taps do nothing; any other mode, such as "select" from the
						// order screen, returns the coupon.
						if (!flag.equals("see")) {

							Intent intent = new Intent();
							intent.putExtra("mount", couponlist.get(position)
									.getRed_sum());
							intent.putExtra("id", couponlist.get(position)
									.getCoupon_id());
							intent.putExtra("limit_sum", couponlist
									.get(position).getLimit_sum());

							// Result code 1 is the value ConfirmOrderActivity tests for, alongside
							// request code 1.
							setResult(1, intent);
							finish();
						}
					}
				});
	}

	private void xutils() {
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "list");

		Futil.xutils("https://api.shop.example/api/coupon.php", map, handler,
				-20);
		Adialogexit = new Dialog(context, R.style.blackdialog);
		// This dialog stays up until the -20 reply is handled, whether it succeeds, fails or
		// cannot be parsed.
		ViewUtil.initDialogshare(context, Adialogexit);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			JSONObject obj = (JSONObject) msg.obj;
			if (msg.what == -20) {
				System.out.println("ffffffffffffffff" + obj);
				try {
					// The raw state value is shown as a message before it is checked.
					Futil.showMessage(context, obj.get("state").toString());
				if (obj.get("state").equals("1")) {
					
					JSONObject return_data = obj.getJSONObject("return_data");
					// A new list replaces any earlier one, and each entry keeps the four fields
					// read from return_data.list.
					couponlist = new ArrayList<Coupon>();
					JSONArray list = return_data.getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						String coupon_id = list.getJSONObject(i).getString(
								"coupon_id");
						String red_sum = list.getJSONObject(i).getString(
								"red_sum");
						String limit_sum = list.getJSONObject(i).getString(
								"limit_sum");

						String status = list.getJSONObject(i).getString(
								"status");

						Coupon coupon = new Coupon();
						coupon.setCoupon_id(coupon_id);
						coupon.setLimit_sum(limit_sum);
						coupon.setRed_sum(red_sum);
						coupon.setStatus(status);

						couponlist.add(coupon);

					}

					// With no coupons no adapter is set, so the list view keeps whatever it showed
					// before.
					if (couponlist.size() > 0) {
						CouponAdapter adapter = new CouponAdapter(couponlist,
								context);
						lv_coupon.setAdapter(adapter);
					}
					Adialogexit.dismiss();

				} else {
					Adialogexit.dismiss();
				}
				} catch (JSONException e) {
					e.printStackTrace();
					Adialogexit.dismiss();
				}
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lly_userule:
			Intent intent = new Intent(context, UserRuleActivity.class);
			startActivity(intent);
			break;
		case R.id.imgv_back:
			finish();
			break;
		default:
			break;
		}

	}
}
