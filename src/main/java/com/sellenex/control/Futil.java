/*
 * Static helpers shared by the pages. They cover a POST request that delivers parsed JSON to a
 * Handler, values kept in private SharedPreferences files named "store" plus a number (store 2
 * holds the login data), a network check, toasts, one shared progress dialog, the version name and
 * two dialogs. Pages call xutils with their own what code and branch on it in their handler;
 * AddHashMap adds the login fields to a request map before it is sent.
 */
package com.sellenex.control;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alnera.httptools.SingleInstanceUtils;
import com.easemob.chatuidemo.DemoApplication;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用的工具：网络请求、本地保存的值、提示框
 */
public class Futil {

	/** 登录后保存的用户信息 (LoginActivity 存, clearValues 清) */
	public static final String[] USER_KEYS = { "mid", "session_key", "nickname", "gender", "contact", "avatar" };
	/**
	 * Only one dialog is tracked: showProgress dismisses the previous one first. The dialog keeps
	 * the showing context referenced until dismissProgress clears it.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * POST请求，返回的JSON放在Message的obj里交给handler，what为传入的值
	 */
	public static void xutils(String url, Map<String, String> map, final Handler handler, final int what) {
		RequestParams params = new RequestParams();
		// Every map entry becomes a form body parameter.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		SingleInstanceUtils.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// Only a body that parses as a JSON object reaches the handler, with
							// what set to the caller's code and obj set to the JSONObject. On a
							// parse or network failure the handler gets no message at all, and
							// only a toast is shown.
							Message msg = handler.obtainMessage(what, new JSONObject(responseInfo.result));
							handler.sendMessage(msg);
						} catch (JSONException e) {
							// The application instance is used for the toast, so no page context
							// is needed in the callback.
							showMessage(DemoApplication.getInstance(), "数据解析失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						showMessage(DemoApplication.getInstance(), "网络请求失败：" + msg);
					}
				});
	}

	/** 加上登录用户的mid和session_key */
	public static void AddHashMap(Map<String, String> map, Context context) {
		// Both values come from store 2; each is "" when it was never saved.
		map.put("mid", getValue(context, "mid", 2));
		map.put("session_key", getValue(context, "session_key", 2));
	}

	private static SharedPreferences store(Context context, int store) {
		// For example, store 2 maps to the private file "store2".
		return context.getSharedPreferences("store" + store, Context.MODE_PRIVATE);
	}

	public static void saveValue(Context context, String key, String value, int store) {
		// commit writes synchronously and returns only after the value is stored.
		store(context, store).edit().putString(key, value).commit();
	}

	/** 没有保存过时返回"" */
	public static String getValue(Context context, String key, int store) {
		// Returns "" for a missing key, which isLogin relies on.
		return store(context, store).getString(key, "");
	}

	/** 退出登录：清除用户信息 */
	public static void clearValues(Context context) {
		// Only USER_KEYS are removed; other values in store 2, such as is_update, survive logout.
		SharedPreferences.Editor editor = store(context, 2).edit();
		for (String key : USER_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	public static boolean isLogin(Context context) {
		// The user counts as logged in exactly when a non-empty mid is stored.
		return !getValue(context, "mid", 2).equals("");
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static void showMessage(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showProgress(Context context, String text) {
		dismissProgress();
		// Shown with no title, as indeterminate and cancelable.
		progressDialog = ProgressDialog.show(context, null, text, true, true);
	}

	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Cleared even when the dialog was no longer showing, so the next call starts fresh.
		progressDialog = null;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Returns "" if the package info cannot be read.
			return "";
		}
	}

	/**
	 * 版本更新提示框：更新打开下载地址，忽略后不再提示
	 */
	public static Dialog initDialogUpdate(final Context context, final String url) {
		return new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("是否更新到新版本？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the given url with ACTION_VIEW, which lets the system pick an app
						// for it.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("忽略", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stores "0" under is_update in store 2, which other code can read to
						// suppress the prompt.
						saveValue(context, "is_update", "0", 2);
					}
				}).create();
	}

	public static void showDialog(Context context, String msg, String ok, String cancel,
			DialogInterface.OnClickListener listener) {
		// Both buttons share one listener; the which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE)
		// tells them apart.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(ok, listener)
				.setNegativeButton(cancel, listener).show();
	}
}
