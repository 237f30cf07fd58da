package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.util.StringUtil;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//意见反馈
public class FeedbackActivity extends Activity implements View.OnClickListener {

	private Context context;
	private RelativeLayout imgv_back;
	private EditText edt_feedback;
	private Button btn_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		AppcationHome.getInstance().addActivity(this);
		context = this;
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		edt_feedback = (EditText) findViewById(R.id.edt_feedback);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		imgv_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		case R.id.btn_submit:
			String content = edt_feedback.getText().toString().trim();
			if (!StringUtil.isNotEmpty(content)) {
				Futil.showMessage(context, "请输入反馈内容");
				break;
			}
			HashMap<String, String> map = new HashMap<String, String>();
			Futil.AddHashMap(map, context);
			map.put("action", "feedback");
			map.put("content", content);
			Futil.xutils("http://api.shop-app.example/api/member.php", map, handler, -12);
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -12) {
				JSONObject object = (JSONObject) msg.obj;
				try {
					if (object.getString("state").equals("1")) {
						Futil.showMessage(context, "提交成功");
						finish();
					} else {
						Futil.showMessage(context, object.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
