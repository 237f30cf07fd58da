/*
 * Changes the user's password. Saving sends an "edit" request with opt "pwd", the new password as
 * val and the old one as opwd, and the reply comes back to handler as -7. On success it shows the
 * result, clears the stored values, opens LoginActivity so the user signs in again, and closes
 * this screen. On failure it shows the server's return_data message.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * 功能：修改密码
 */
public class AlterPasswordActivity extends Activity implements View.OnClickListener {

    private RelativeLayout rrl_save, imgv_back;
    private EditText edit_oldpsw, edt_newpsw;
    private Context context;
    private HashMap<String, String> map;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alterpassword);
        // 把activity添加到集合里面
        AppcationHome.getInstance().addActivity(this);
        initview();
        // context is first set inside setlistener, so the handler and onClick only see a non-null
        // context after this call.
        setlistener();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -7) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // get returns the raw JSON value, so success requires state to be the string
                    // "1".
                    if (object.get("state").equals("1")) {
                        Futil.showMessage(context, "修改成功");
                        try {
                            String return_data = object
                                    .getString("return_data");
                            // Two messages are shown in turn: the fixed success text, then the
                            // server's return_data.
                            Futil.showMessage(context, return_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // finish only schedules the close, so the clearing and the start of
                        // LoginActivity below still run.
                        finish();
                        // Stored values are cleared before the login screen opens, so that screen
                        // starts without them.
                        Futil.clearValues(context);
                        // 更改密码成功跳转到登录界面
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        finish();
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
        rrl_save = (RelativeLayout) findViewById(R.id.rrl_save);
        imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
        edit_oldpsw = (EditText) findViewById(R.id.edit_oldpsw);
        edt_newpsw = (EditText) findViewById(R.id.edt_newpsw);
    }

    /**
     * 设置监听
     */
    private void setlistener() {
        context = this;
        rrl_save.setOnClickListener(this);
        imgv_back.setOnClickListener(this);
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
                map.put("opt", "pwd");
                map.put("did", "2");
                // Both passwords are trimmed, so leading and trailing spaces are never sent; no
                // match or length check is made before the request.
                map.put("val", edt_newpsw.getText().toString().trim());
                map.put("opwd", edit_oldpsw.getText().toString().trim());
                Futil.xutils("https://api.shop-app.example/api/member.php", map, handler, -7);
                break;
        }
    }
}
