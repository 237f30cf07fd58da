/*
 * Edits a single member profile field. opt names the field and layout the screen, and both are
 * protected so a subclass can reuse the same flow for another field. Saving sends action "edit"
 * with opt, did "2" and the trimmed input to member.php. The reply comes back to handler as -8: on
 * state "1" the returned value is stored locally under opt and the screen closes; otherwise the
 * server's return_data message is shown.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.gouwoai.lilin.R;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：修改联系人
 */
public class AlterContactActivity extends Activity implements View.OnClickListener {

    private Context context;
    private RelativeLayout imgv_back, rrl_save;
    private EditText edt_nickname;
    private HashMap<String, String> map;
    // 改的项和它的页面 (AlternickNameActivity 改昵称)
    protected String opt = "contact";
    /**
     * onCreate passes this to setContentView, so a subclass must set it in a field initializer,
     * which runs before onCreate.
     */
    protected int layout = R.layout.alter_contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // 把activity添加进集合里面
        AppcationHome.getInstance().addActivity(this);
        initview();
        setlistener();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -8) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // Success requires state to be the string "1".
                    if (object.getString("state").equals("1")) {
                        Futil.showMessage(context, "修改成功");
                        try {
                            String return_data = object
                                    .getString("return_data");
                            // The value stored is the server's return_data, not the typed text,
                            // and it is stored under a key equal to opt ("contact" here).
                            Futil.saveValue(context, opt, return_data,
                                    2);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        String return_data = object.getString("return_data");
                        Futil.showMessage(context, return_data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        ;
    };

    /**
     * 初始化页面
     */
    private void initview() {
        context = this;
        edt_nickname = (EditText) findViewById(R.id.edt_nickname);
        imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
        rrl_save = (RelativeLayout) findViewById(R.id.rrl_save);
    }

    /**
     * 设置监听
     */
    private void setlistener() {
        imgv_back.setOnClickListener(this);
        rrl_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.rrl_save:
                map = new HashMap<String, String>();
                Futil.AddHashMap(map, context);
                map.put("action", "edit");
                map.put("opt", opt);
                map.put("did", "2");
                // The input is trimmed and sent even when empty; no check is made before the
                // request.
                map.put("val", edt_nickname.getText().toString().trim());
                Futil.xutils("https://api.shop-app.example/api/member.php", map, handler, -8);
                break;
        }
    }

}
