/*
 * Shows the user's sign-in status and a ranking list, both fetched through Futil.xutils. Replies
 * come back on mHandler with what -31 for the ranking and -30 for the sign action. onCreate
 * requests the ranking, and tapping the sign button posts the sign action if the network is up.
 * Either outcome of a sign reply requests the ranking again, so the screen refreshes. The ranking
 * reply also carries the sign-rule HTML, which is written to the Command.sign_rule file and to
 * SharedPreUtils under "html".
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.SignBean;
import com.sellenex.buymylove.util.SharedPreUtils;
import com.sellenex.bymylove.adapter.SignAdapter;
import com.sellenex.control.Command;
import com.sellenex.control.Futil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends Activity implements View.OnClickListener{
	private Context context;
	private TextView Sign, signNumber;
	private ImageView lv_dui;
	private ListView listView;
	private SignAdapter adapter;
	private List<SignBean> datas;
	private String html;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		initview();
		
		SignSubimtpaiming();
	}
	
	private void initview(){
		context=this;
		findViewById(R.id.imgv_back).setOnClickListener(this);
		findViewById(R.id.sign_guize).setOnClickListener(this);
		findViewById(R.id.sign_lv1qiandao).setOnClickListener(this);
		Sign=(TextView) findViewById(R.id.sign_sign);
		signNumber = (TextView) findViewById(R.id.sign_tianshu);
		lv_dui=(ImageView) findViewById(R.id.sign_lv_sign);
		listView=(ListView) findViewById(R.id.Sign_listview);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.sign_lv1qiandao:
			if (Futil.isNetworkConnected(context)) {
				SignSubimt();
			} else {
				Futil.showMessage(context, "请连接网络");
			}
			break;
		case R.id.sign_guize:
			startActivity(new Intent(context, SiginDialogAcivity.class));
			break;
		}
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ranking reply. State 0 only dismisses the progress dialog that SignSubimtpaiming
			// opened; state 1 fills the header and the list.
			case -31:
				JSONObject jObject = (JSONObject) msg.obj;
				try {
					int state = jObject.getInt("state");
					switch (state) {
					case 0:
						Futil.dismissProgress();
						break;
					case 1:
						JSONObject jobectResultObject = jObject
								.getJSONObject("return_data");
						// When is_sign is "1", sign_total is shown as received. Otherwise one is
						// subtracted before display; for example, "5" shows 4 days.
						if (jobectResultObject.getString("is_sign").equals("1")) {
							String ss = jobectResultObject.getString("sign_total");
							Sign.setText("已签到");
							signNumber.setText("已连续签到" + ss + "天");
							lv_dui.setVisibility(View.VISIBLE);
						} else {
							Futil.dismissProgress();
							String ss = jobectResultObject.getString("sign_total");
							int a = Integer.valueOf(ss);
							a -= 1;
							Sign.setText("签到");
							signNumber.setText("已连续签到" + a + "天");
							lv_dui.setVisibility(View.GONE);
						}
						Futil.dismissProgress();
						JSONArray jsonArray = jobectResultObject
								.getJSONArray("list");
						datas = new ArrayList<SignBean>();
						// Only the first ten entries get a rank icon, from image[0] to image[9].
						// Entries from index 10 on get no setDengji call.
						int[] image = { R.drawable.qdiocn_1x04,
								R.drawable.qdiocn_1x05, R.drawable.qdiocn_1x06,
								R.drawable.qdiocn_1x07, R.drawable.qdiocn_1x08,
								R.drawable.qdiocn_1x09, R.drawable.qdiocn_1x10,
								R.drawable.qdiocn_1x11, R.drawable.qdiocn_1x12,
								R.drawable.qdiocn_1x13 };
						for (int i = 0; i < jsonArray.length(); i++) {
							SignBean beans = new SignBean();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							beans.setCishu(jsonObject.getString("sign_total"));
							beans.setPhone(jsonObject.getString("account"));
							if (i < 10)
								beans.setDengji(image[i]);
							datas.add(beans);
						}
						adapter = new SignAdapter(datas, context);
						listView.setAdapter(adapter);
						// The rule text is kept in the html field and saved both to a file and to
						// preferences.
						html = jobectResultObject.getString("sign_rule");
						saveFile(html,Command.sign_rule);
						SharedPreUtils.putString("html", html, SignActivity.this);
						System.out.println(html+"========html");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Sign reply. State 0 shows the server's msg text. Both states then reload the ranking
			// so the header and list reflect the new total.
			case -30:
				JSONObject jObject2 = (JSONObject) msg.obj;
				try {
					int state = jObject2.getInt("state");
					switch (state) {
					case 0:
						Futil.showMessage(context, jObject2.getString("msg"));
						SignSubimtpaiming();
						break;
					case 1:
						SignSubimtpaiming();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * 签到排名
	 */
	private void SignSubimtpaiming() {
		// Futil.AddHashMap adds the shared request parameters before the action is set. The
		// progress dialog opened after dispatch is closed by the -31 handler.
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "ranking");
		Futil.xutils("http://api.shop.example/api/member.php", map, mHandler,
				-31);
		Futil.showProgress(context, "正在加载，请稍后");
	}

	/**
	 * 签到操作
	 */
	private void SignSubimt() {
		HashMap<String, String> map = new HashMap<String, String>();
		Futil.AddHashMap(map, context);
		map.put("action", "sign");
		Futil.xutils("http://api.shop.example/api/member.php", map, mHandler, -30);
	}
	/**
	 * Creates the parent directories and the file if they are missing, then overwrites the file
	 * with the content in the platform default charset. Exceptions are printed and not rethrown.
	 */
	public static void saveFile(String content, String path) {  
	try {  
	  File f = new File(path);  
	  if (!f.exists()) {  
	    File dir=new File(f.getParent());  
	    dir.mkdirs();  
	    f.createNewFile();  
	  }   
	  FileOutputStream fos = new FileOutputStream(f);  
	  fos.write(content.getBytes());  
	  fos.close();  
	} catch (Exception e) {  
	  e.printStackTrace();  
	}   
	}  

	/**
	 * Shows the rule stored in html, which is set only after a successful ranking reply.
	 */
	private void xianshiguize() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(Html.fromHtml(html));
		View view = LayoutInflater.from(context).inflate(R.layout.dialogweb, null);
		view.setBackgroundColor(0x99999999);
		dialog.setView(view);
		dialog.create();
		dialog.show();
	}
}
