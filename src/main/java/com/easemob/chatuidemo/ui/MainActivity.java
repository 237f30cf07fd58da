package com.easemob.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.activity.AdressmangerActivity;
import com.sellenex.bymylove.activity.FirstPagerFragment;
import com.sellenex.bymylove.activity.LoginActivity;
import com.sellenex.bymylove.activity.OrderActivity;
import com.sellenex.bymylove.activity.PersonDetailActivity;
import com.sellenex.bymylove.activity.ProductFragment;
import com.sellenex.bymylove.activity.SettingActivity;
import com.sellenex.bymylove.activity.ShoppingCartFragment;
import com.sellenex.bymylove.activity.TalkActivity;
import com.sellenex.control.Futil;

/**
 * 主页面：底部的首页、分类、购物车、我的四个标签
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {

	/** 购物车标签上的数量角标 */
	public static TextView home_car;
	private RadioGroup rg_tabs;
	private View lly_mine;
	private TextView tv_mine_name;
	private Fragment[] fragments;
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		home_car = (TextView) findViewById(R.id.home_car);
		lly_mine = findViewById(R.id.lly_mine);
		tv_mine_name = (TextView) findViewById(R.id.tv_mine_name);
		fragments = new Fragment[] { new FirstPagerFragment(handler), new ProductFragment(),
				new ShoppingCartFragment() };
		int[] rows = { R.id.tv_mine_name, R.id.rrl_mine_order, R.id.rrl_mine_adress, R.id.rrl_mine_setting,
				R.id.rrl_mine_talk };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
		// 系统重建时恢复的标签页不再显示, 由下面的新标签页代替
		FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			Fragment f = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (f != null) {
				restored.remove(f);
			}
		}
		restored.commit();
		rg_tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		rg_tabs.setOnCheckedChangeListener(this);
		rg_tabs.check(R.id.rb_home);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(99);
		tv_mine_name.setText(Futil.isLogin(this) ? Futil.getValue(this, "nickname", 2) : "登录 / 注册");
		// 特惠、蔬菜页的购物车按钮存"3"，个人资料返回存"4"
		String flag = Futil.getValue(this, "flag", 2);
		Futil.saveValue(this, "flag", "", 2);
		if (flag.equals("3")) {
			rg_tabs.check(R.id.rb_car);
		} else if (flag.equals("4")) {
			rg_tabs.check(R.id.rb_mine);
		}
	}

	/** 回到首页 */
	public void change() {
		rg_tabs.check(R.id.rb_home);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = checkedId == R.id.rb_home ? 0 : checkedId == R.id.rb_classify ? 1 : checkedId == R.id.rb_car ? 2 : 3;
		Fragment next = index < 3 ? fragments[index] : null;
		// RadioGroup.check() 会把同一个标签报两次
		if (next != current) {
			// detach/attach: 页面再显示时重新走onResume，刷新数据
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			if (current != null) {
				transaction.detach(current);
			}
			if (next != null && next.isDetached()) {
				transaction.attach(next);
			} else if (next != null) {
				transaction.add(R.id.fly_content, next, "tab" + index);
			}
			transaction.commit();
			current = next;
		}
		lly_mine.setVisibility(index == 3 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.rrl_mine_setting:
			target = SettingActivity.class;
			break;
		case R.id.rrl_mine_talk:
			target = TalkActivity.class;
			break;
		default:
			if (!Futil.isLogin(this)) {
				target = LoginActivity.class;
			} else if (v.getId() == R.id.rrl_mine_order) {
				target = OrderActivity.class;
			} else if (v.getId() == R.id.rrl_mine_adress) {
				target = AdressmangerActivity.class;
			} else {
				target = PersonDetailActivity.class;
			}
		}
		Intent intent = new Intent(this, target);
		// 地址管理页读取getExtras()
		intent.putExtra("where", "");
		startActivity(intent);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 99) {
				int count = ViewUtil.getproductcount(MainActivity.this);
				home_car.setText(count + "");
				home_car.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
			}
		}
	};
}
