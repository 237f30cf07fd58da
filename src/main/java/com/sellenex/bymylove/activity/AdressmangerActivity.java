/*
 * Manages the user's delivery addresses: it lists them, deletes one, marks one as default, opens
 * the add screen and returns a chosen address to the caller. Every server call goes to address.php
 * through Futil.xutils and comes back to the single handler, keyed by msg.what: -12 is the list
 * load, -14 the delete result and -13 the set-default result. Messages 1 and 2 carry an address id
 * in arg1 and start a delete or a set-default request; nothing in this class sends them itself,
 * but the handler is passed to AdressAdapter. The handler shares adresslist, removeposition and
 * id, so each result branch depends on state set by the step that sent the request.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.Address;
import com.sellenex.buymylove.util.ViewUtil;
import com.sellenex.bymylove.adapter.AdressAdapter;
import com.sellenex.control.Futil;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：地址管理
 */
public class AdressmangerActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private RelativeLayout rrl_addAdress, imgv_back;
    private Context context;
    private ListView lv_adress;
    private AdressAdapter adapter;
    private List<Address> adresslist;
    /**
     * One dialog is reused for every list load: adddata creates it lazily, and the -12 branch
     * dismisses it.
     */
    Dialog Adialogexit;
    /**
     * removeposition is the row index from the last long press and is removed from the list when a
     * delete succeeds; id is the address id of the last set-default request and is compared in the
     * -13 branch.
     */
    int removeposition, id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adressmanger);
        // 把activity添加到集合里面
        AppcationHome.getInstance().addActivity(this);
        initview();
        setlistener();
        adddata();
        Intent intent = getIntent();
        // The starting intent must carry extras, because getExtras is dereferenced without a
        // check.
        Bundle bundle = intent.getExtras();
        String where = bundle.getString("where");
        if (where != null && !where.equals("")) {
            // The where value is stored only when it is non-empty; an empty or absent value leaves
            // any earlier stored value unchanged.
            Futil.saveValue(context, "where", where, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so an address added in AddAdressActivity shows up
        // on return.
        adddata();
    }

    private void adddata() {
        if (Adialogexit == null) {
            Adialogexit = new Dialog(context, R.style.dialog);
        }
        ViewUtil.initDialogshare(context, this.Adialogexit);
        HashMap<String, String> map = new HashMap<String, String>();
        Futil.AddHashMap(map, getApplicationContext());
        map.put("action", "getAll");
        // The reply comes back to handler with what -12.
        Futil.xutils("http://api.shop-app.example/api/address.php", map, handler, -12);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -12) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // get returns the raw JSON value, so this matches only when state is the
                    // string "1", not the number 1.
                    if (object.get("state").equals("1")) {
                        try {
                            Adialogexit.dismiss();
                            JSONObject obj = object.getJSONObject("return_data");
                            JSONArray array = obj.getJSONArray("list");
                            // The list is replaced on every load, and an empty array gives an
                            // empty list, so the list view shows no rows.
                            adresslist = new ArrayList<Address>();
                            if (array.length() == 0) {

                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    // Each entry must have all eight keys. A missing key throws
                                    // into the catch below, which keeps the entries parsed so far,
                                    // and the adapter is still built from them.
                                    String id = array.getJSONObject(i)
                                            .getString("id");
                                    Log.d("TAG", "id" + id);
                                    String name = array.getJSONObject(i)
                                            .getString("name");
                                    String isdefault = array.getJSONObject(i)
                                            .getString("default");
                                    String phone = array.getJSONObject(i)
                                            .getString("phone");
                                    String province = array.getJSONObject(i)
                                            .getString("province");
                                    String city = array.getJSONObject(i)
                                            .getString("city");
                                    String county = array.getJSONObject(i)
                                            .getString("county");
                                    String addr = array.getJSONObject(i)
                                            .getString("addr");
                                    Address address = new Address();

                                    address.setId(id);
                                    address.setName(name);
                                    // The default flag is kept as a string; the -13 branch later
                                    // rewrites it to "1" or "0".
                                    address.setDefault(isdefault);
                                    address.setPhoneNum(phone);
                                    address.setProvince(province);
                                    address.setCity(city);
                                    address.setCounty(county);
                                    address.setAdress(addr);
                                    adresslist.add(address);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter = new AdressAdapter(adresslist, context,
                                handler);
                        lv_adress.setAdapter(adapter);
                    } else {
                        // On failure the dialog still closes, and the server's return_data text is
                        // shown.
                        Adialogexit.dismiss();
                        String return_data = object.getString("return_data");
                        Futil.showMessage(context, return_data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 1) {
                HashMap<String, String> map = new HashMap<String, String>();
                Futil.AddHashMap(map, context);
                map.put("action", "del");
                map.put("id", String.valueOf(msg.arg1));
                Futil.xutils("http://api.shop-app.example/api/address.php", map, handler, -14);
            } else if (msg.what == -14) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    if (object.getString("state").equals("1")) {
                        // The removal is by index, so removeposition must still point at the
                        // deleted row in the current adresslist.
                        adresslist.remove(removeposition);
                        adapter.notifyDataSetChanged();
                    } else {
                        String return_data = object.getString("return_data");
                        Futil.showMessage(context, return_data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 2) {
                HashMap<String, String> map = new HashMap<String, String>();
                Futil.AddHashMap(map, context);
                // The id is kept so that the -13 branch can find which row became the default.
                id = msg.arg1;
                map.put("action", "default");
                map.put("id", String.valueOf(msg.arg1));
                Futil.xutils("http://api.shop-app.example/api/address.php", map, handler, -13);
            } else if (msg.what == -13) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    if (object.getString("state").equals("1")) {
                        // Example: ids "5" and "8" with id 8 give row 8 default "1" and row 5
                        // default "0". A non-numeric id makes Integer.valueOf throw
                        // NumberFormatException.
                        for (int i = 0; i < adresslist.size(); i++) {
                            int adressid = Integer.valueOf(adresslist.get(i)
                                    .getId());
                            if (adressid == id) {
                                adresslist.get(i).setDefault("1");
                            } else {
                                adresslist.get(i).setDefault("0");
                            }
                        }
                        adapter.notifyDataSetChanged();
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
        imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
        rrl_addAdress = (RelativeLayout) findViewById(R.id.rrl_addAdress);
        lv_adress = (ListView) findViewById(R.id.lv_adress);
    }

    /**
     * 设置监听
     */
    private void setlistener() {
        imgv_back.setOnClickListener(this);
        rrl_addAdress.setOnClickListener(this);
        lv_adress.setOnItemClickListener(this);
        lv_adress.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.rrl_addAdress:
                // Returning from the add screen triggers onResume, which reloads the list.
                Intent intent = new Intent(context, AddAdressActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row is packed under "adress" with the keys "privince" and "country" as
        // written, so whatever reads the result must use the same spellings.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", adresslist.get(position).getId());
        bundle.putString("name", adresslist.get(position).getName());
        bundle.putString("phone", adresslist.get(position).getPhoneNum());
        bundle.putString("privince", adresslist.get(position).getProvince());
        bundle.putString("city", adresslist.get(position).getCity());
        bundle.putString("country", adresslist.get(position).getCounty());
        bundle.putString("addr", adresslist.get(position).getAdress());
        bundle.putString("cate", "edit");
        intent.putExtra("adress", bundle);
        // The result is set on every tap, so backing out later still returns RESULT_OK with the
        // last tapped row.
        setResult(RESULT_OK, intent);
        // 下单时选地址: 选中即返回
        if ("select".equals(getIntent().getStringExtra("where"))) {
            finish();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        // The index is stored before the dialog opens so the -14 success branch knows which row to
        // remove.
        removeposition = position;
        initselectvillage(context, new Dialog(context, R.style.selectdialog), position);
        // Returning false leaves the long press unconsumed.
        return false;
    }

    public void initselectvillage(final Context context,
                                  final Dialog Adialogexit, final int position) {
        // Builds a delete-confirmation dialog: cancel dismisses it, and confirm sends a del
        // request for the row at position, whose -14 result is handled by handler.
        Adialogexit.setCanceledOnTouchOutside(true);
        Adialogexit.setCancelable(true);
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.clearshopcartdialog, null);
        view.setBackgroundColor(0x99999999);
        Adialogexit.setContentView(view);
        // 调整dialog背景大小
        WindowManager.LayoutParams params = Adialogexit.getWindow().getAttributes();
        // 初始化界面控件
        TextView tv_exit = (TextView) view.findViewById(R.id.tv_exit);
        tv_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Adialogexit.dismiss();
            }
        });
        TextView tv_injoinvillage = (TextView) view
                .findViewById(R.id.tv_njoinvillage);
        tv_injoinvillage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                Futil.AddHashMap(map, context);
                map.put("action", "del");
                // The id string is taken straight from the row, unlike the what 1 path, which
                // converts arg1.
                map.put("id", adresslist.get(position).getId());
                Futil.xutils("http://api.shop-app.example/api/address.php", map, handler, -14);
                Adialogexit.dismiss();
            }
        });
        TextView tv_villagename = (TextView) view
                .findViewById(R.id.tv_villagename);
        tv_villagename.setText("是否删除");
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Example: a 1080 px wide display gives a dialog 756 px wide.
        params.width = (int) (display.getWidth() * 0.7); // 宽度为屏幕宽度的0.7
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Adialogexit.getWindow().setAttributes(params);
        Adialogexit.show();

    }

}
