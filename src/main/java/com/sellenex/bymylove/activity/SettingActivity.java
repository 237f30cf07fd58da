/*
 * Settings menu. Its rows open the password-change, feedback and about-us screens, read a
 * package's version code, or clear the cache after a prompt. The cache row reads the total size
 * from DataCleanManager and builds the prompt text. initselectvillage then sets up a dialog whose
 * confirm button clears all cache through DataCleanManager and whose cancel button only closes it.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.util.DataCleanManager;
import com.alnera.httptools.AppcationHome;

//设置
public class SettingActivity extends Activity implements View.OnClickListener {

	private Context context;
	// 返回
	private RelativeLayout imgv_back;
	// 修改密码
	private RelativeLayout rrl_alterpsw;
	// 问题反馈
	private RelativeLayout rrl_Questionfeedback;
	// 版本更新
	private RelativeLayout rrl_updatavision;
	// 关于我们
	private RelativeLayout rrl_aboutus;
	// 缓存清理
	private RelativeLayout rrl_clearCatch;
	
	/**
	 * Last cache size read; replaced each time the cache row is pressed.
	 */
	private String size="0Kb";

	/*****************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		AppcationHome.getInstance().addActivity(this);
		initview();
		setlistener();
	}

	/*****************************************/

	private void initview() {
		context = this;
		// 返回
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		// 修改密码
		rrl_alterpsw = (RelativeLayout) findViewById(R.id.rrl_alterpsw);
		// 问题反馈
		rrl_Questionfeedback = (RelativeLayout) findViewById(R.id.rrl_Questionfeedback);
		// 版本更新
		rrl_updatavision = (RelativeLayout) findViewById(R.id.rrl_updatavision);
		// 关于我们
		rrl_aboutus = (RelativeLayout) findViewById(R.id.rrl_aboutus);
		// 缓存清理
		rrl_clearCatch = (RelativeLayout) findViewById(R.id.rrl_clearCatch);
	}

	/*****************************************/

	private void setlistener() {
		// 返回
		imgv_back.setOnClickListener(this);
		// 修改密码
		rrl_alterpsw.setOnClickListener(this);
		// 问题反馈
		rrl_Questionfeedback.setOnClickListener(this);
		// 版本更新
		rrl_updatavision.setOnClickListener(this);
		// 关于我们
		rrl_aboutus.setOnClickListener(this);
		// 缓存清理
		rrl_clearCatch.setOnClickListener(this);
	}

	/*****************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.rrl_clearCatch:
			try {
				// Read on each press so the prompt shows the current size; any exception here only
				// prints and no dialog appears.
				size = DataCleanManager.getTotalCacheSize(context);
				String tishi = "缓存大小"+size+"是否清楚缓存？";
				Dialog Adialogexit = new Dialog(context,R.style.selectdialog);
				initselectvillage(context, Adialogexit, tishi);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.rrl_alterpsw:
			// 修改密码
			Intent intent_alterpsw = new Intent(context,
					AlterPasswordActivity.class);
			startActivity(intent_alterpsw);
			break;
		case R.id.rrl_Questionfeedback:
			// 问题反馈
			Intent intent_feedback = new Intent(context,
					FeedbackActivity.class);
			startActivity(intent_feedback);
			break;
		case R.id.rrl_updatavision:
			// 版本更新
			try {
			// Looks up the version code of the package named here; if that package is not
			// installed, NameNotFoundException is printed and nothing else happens.
			int code = context.getPackageManager().getPackageInfo(
					"com.sellenex.goumylove", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
			break;
		case R.id.rrl_aboutus:
			// 关于我们
			Intent intent_aboutus = new Intent(context,
					AboutUsActivity.class);
			startActivity(intent_aboutus);
			break;
		}
	}
	
	// 清除缓存提示框
		public void initselectvillage(final Context context,
				final Dialog Adialogexit,String msg) {
			// Touching outside the dialog or pressing back dismisses it, the same as the cancel
			// button.
			Adialogexit.setCanceledOnTouchOutside(true); 
			Adialogexit.setCancelable(true); 
			View view =	LayoutInflater.from(context).inflate(
					R.layout.dialog_tongyong, null);
			view.setBackgroundColor(0x99999999);// 透明灰色
			Adialogexit.setContentView(view);//把layout绑定
			WindowManager.LayoutParams params = Adialogexit.getWindow()
					.getAttributes();			
			// In the dialog_tongyong layout, tv_exit cancels, tv_njoinvillage is relabelled as the
			// confirm button, and tv_villagename holds the prompt.
			TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
			TextView tv_queding = (TextView) view.findViewById(R.id.tv_njoinvillage);
			tv_queding.setText("确定");
			tv_exit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {					
					Adialogexit.dismiss();
				
				}
			});
			tv_queding.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {	
					// The cache is cleared before the dialog closes; the new size is not shown
					// until the row is pressed again.
					DataCleanManager.clearAllCache(context);
					Adialogexit.dismiss();
				}
			});
			TextView tv_villagename = (TextView) view.findViewById(R.id.tv_villagename);
			tv_villagename.setText(msg);
			// Context must be an Activity, or this cast throws ClassCastException.
			WindowManager windowManager = ((Activity) context).getWindowManager();
			windowManager.getDefaultDisplay();
			// The params read from the window earlier are changed to wrap content and written back
			// below, so the dialog sizes to its layout.
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	
			Adialogexit.getWindow().setAttributes(params);
			Adialogexit.show();
		}
}
