/*
 * Shows the logged-in user's profile (gender, nickname, contact and avatar) from values stored
 * through Futil, and lets the user change gender and avatar here while nickname and contact open
 * other activities. Gender is picked in a dialog that posts an edit request, and the reply comes
 * back to handler2 as message -5. The avatar flow runs popup, then gallery or camera, then
 * onActivityResult, then a crop intent, then getImageToView, then uploadFileNew, and a successful
 * upload stores the local path and sends message 78 to handler2 to redraw. startPhotoZoom must run
 * before uploadFileNew because it sets portraitName and file. changePage runs on resume and after
 * every activity result to redraw from stored values, using a local copy of the avatar or
 * downloading one.
 */
package com.sellenex.bymylove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.gouwoai.lilin.R;
import com.lidroid.xutils.exception.HttpException;
import com.sellenex.control.Command;
import com.sellenex.control.Futil;
import com.sellenex.view.RoundImageView;
import com.alnera.httptools.AppcationHome;
import com.alnera.httptools.GetJSONObjectPostFile;
import com.alnera.httptools.GetJsonListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料修改界面
 */
public class PersonDetailActivity extends Activity implements
		android.view.View.OnClickListener {

	private RelativeLayout imgv_back;// 返回
	private RelativeLayout rrl_headimg, rrl_sexy, rrl_nickname, rrl_contact;
	private RoundImageView img_head;
	private TextView tv_nickname, tv_sexy, tv_contackphone;
	/* 头像文件 */
	private String portraitName = "";

	/**
	 * The crop output file, set by startPhotoZoom; it stays null until a crop has been started,
	 * and uploadFileNew and its success callback read it.
	 */
	private File file;
	View popView;
	private PopupWindow popwindow;
	private Button choose_album, pop_quxiao, choose_photo;
	private Context context;
	/**
	 * url_image holds the stored "avatar" value; sub is the part after its last slash, used as the
	 * cached file name inside Command.IMAGE_DIR.
	 */
	private String url_image = "", sub = "";
	private Bitmap bm;
	private String urlStr = "https://api.neighbor.example/api/member.php";
	/**
	 * Rebuilt on every gender choice, so no request carries parameters left over from an earlier
	 * one.
	 */
	private HashMap<String, String> map;
	/* 请求识别码 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * onActivityResult uses these codes to tell the results apart: 0 is the gallery pick, 1 the
	 * camera shot and 2 the crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int RESULT_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.persondetail);
		AppcationHome.getInstance().addActivity(this);
		// Must run before setlistener, which looks up the popup buttons inside popView created
		// here.
		initview();
		setlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a nickname or contact edited in AlternickNameActivity or
		// AlterContactActivity shows when the user returns.
		changePage();
	}

	private void initview() {
		context = PersonDetailActivity.this;

		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		rrl_headimg = (RelativeLayout) findViewById(R.id.rrl_headimg);
		rrl_sexy = (RelativeLayout) findViewById(R.id.rrl_sexy);
		rrl_nickname = (RelativeLayout) findViewById(R.id.rrl_nickname);
		rrl_contact = (RelativeLayout) findViewById(R.id.rrl_contact);

		img_head = (RoundImageView) findViewById(R.id.img_head);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sexy = (TextView) findViewById(R.id.tv_sexy);
		tv_contackphone = (TextView) findViewById(R.id.tv_contackphone);

		popView = LayoutInflater.from(context).inflate(R.layout.popwindow, null);

		// The popup is focusable and fills the screen, so it catches all touches while it is
		// shown.
		popwindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		popwindow.setBackgroundDrawable(new ColorDrawable(0x99999999));

		// popwindow点击其他空白处取消显示
		popView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch that reaches the popup's root view dismisses it; returning false
				// leaves the event unconsumed.
				if (popwindow.isShowing()) {
					popwindow.dismiss();
				}
				return false;
			}
		});

	}

	private void setlistener() {
		imgv_back.setOnClickListener(this);
		rrl_headimg.setOnClickListener(this);
		rrl_sexy.setOnClickListener(this);
		rrl_nickname.setOnClickListener(this);
		rrl_contact.setOnClickListener(this);

		choose_album = (Button) popView.findViewById(R.id.choose_album);
		pop_quxiao = (Button) popView.findViewById(R.id.pop_quxiao);
		choose_photo = (Button) popView.findViewById(R.id.choose_photo);

		choose_album.setOnClickListener(this);
		choose_photo.setOnClickListener(this);
		pop_quxiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			// The value is saved even though finish was called first, because finish only
			// schedules the close and the rest of this method still runs.
			Futil.saveValue(context, "flag", "4", 2);
			break;
		case R.id.rrl_headimg:
			// The popup's gallery, camera and cancel buttons send their clicks back to this same
			// onClick.
			popwindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.rrl_sexy:
			initsexyDialog();
			break;
		case R.id.rrl_nickname:
			Intent intent = new Intent(context, AlternickNameActivity.class);
			startActivity(intent);
			break;
		case R.id.rrl_contact:
			startActivity(new Intent(context, AlterContactActivity.class));
			break;
		case R.id.choose_album:
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery
					.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery,
					IMAGE_REQUEST_CODE);
			popwindow.dismiss();
			break;
		case R.id.choose_photo:
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);

			// The camera writes the full image to camera.jpg; onActivityResult falls back to that
			// file when the camera returns no intent.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Command.IMAGE_DIR, "camera.jpg")));

			startActivityForResult(intentFromCapture,
					CAMERA_REQUEST_CODE);
			popwindow.dismiss();
			break;
		case R.id.pop_quxiao:
			popwindow.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * 更改性别
	 */
	public void initsexyDialog() {
		final Dialog Adialogexit = new Dialog(context, R.style.selectdialog);
		Adialogexit.setCanceledOnTouchOutside(true); // 外部点击取消
		Adialogexit.setCancelable(true);

		View view = LayoutInflater.from(context).inflate(R.layout.selectsex,
				null);
		Adialogexit.setContentView(view);

		LinearLayout lly_man = (LinearLayout) view.findViewById(R.id.lly_man);
		lly_man.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each choice starts from the base parameters added by Futil.AddHashMap, then adds
				// the gender fields; the two listeners differ only in "val". Code -5 makes
				// handler2 save the returned gender and show it.
				map = new HashMap<String, String>();// 添加参数
				Futil.AddHashMap(map, context);
				map.put("action", "edit");
				map.put("opt", "gender");
				map.put("did", "2");
				map.put("val", "男");
				Futil.xutils(urlStr, map, handler2, -5);
				Adialogexit.dismiss();
			}
		});

		LinearLayout lly_woman = (LinearLayout) view
				.findViewById(R.id.lly_woman);
		lly_woman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map = new HashMap<String, String>();// 添加参数
				Futil.AddHashMap(map, context);
				map.put("action", "edit");
				map.put("opt", "gender");
				map.put("did", "2");
				map.put("val", "女");
				Futil.xutils(urlStr, map, handler2, -5);
				Adialogexit.dismiss();
			}
		});

		LayoutParams params = Adialogexit.getWindow().getAttributes();
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The dialog takes 60% of the display width; on a 1080-pixel-wide display that is 648
		// pixels.
		params.width = (int) (display.getWidth() * 0.6);
		params.height = LayoutParams.WRAP_CONTENT;
		Adialogexit.getWindow().setAttributes(params);
		Adialogexit.show();

	}

	private Bitmap photo;

	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop with a 1:1 ratio, scaled to 380 by 380.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 380);
		intent.putExtra("outputY", 380);
		String sj = "";
		// Builds four random digits, each 0 to 8 because nextInt(9) excludes 9, for example
		// "0473"; this lowers the chance that two crops in the same second share a name.
		for (int i = 0; i < 4; i++) {
			sj = sj + new Random().nextInt(9);
		}

		File dir = new File(Command.IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// For a stored mid of 15 the name becomes "_15_", then the 14-digit timestamp, then
		// "_0473.jpg".
		portraitName = "_"
				+ Futil.getValue(context, "mid", 2)
				+ "_"
				+ new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new java.util.Date()) + "_" + sj + ".jpg";
		file = new File(Command.IMAGE_DIR, portraitName);

		// The crop writes to this file, and uploadFileNew later sends the same path, IMAGE_DIR
		// plus portraitName.
		intent.putExtra("output", Uri.fromFile(file));
		System.out.println("==============" + Uri.fromFile(file));

		intent.putExtra("data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// With no extras, nothing happens: there is no message and no upload.
		if (extras != null) {
			Futil.showMessage(context, "头像更换成功");
			// On devices whose brand is "samsung" the bitmap is read from the "data" extra, and on
			// all others from "output".
			if ("samsung".equals(Build.BRAND)){
				photo = extras.getParcelable("data");
			}else{
				photo = extras.getParcelable("output");
			}
			
			// The upload runs on a worker thread, and its results reach the UI only through
			// handler2 messages and handler posts.
			new Thread(new Runnable() {
				@Override
				public void run() {
					uploadFileNew();
					handler.sendEmptyMessage(99);
				}
			}).start();
		}

	}

	private void uploadFileNew() {

		if (!file.exists()) {
			file.mkdir();
		}

		// This local map hides the field map; the mid and session_key are read through
		// DemoApplication rather than the activity context.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "edit");
		map.put("opt", "avatar");
		map.put("did", "2");
		map.put("mid",
				Futil.getValue(DemoApplication.getInstance(), "mid",
						2));
		map.put("session_key",
				Futil.getValue(DemoApplication.getInstance(), "session_key",
						2));

		// When the reply's state is "1", the local file path is saved as "avatar" and message 78
		// makes handler2 redraw from disk. When it is "0", message 79 is sent and return_data is
		// shown as a message. Any other state sends only 79.
		GetJSONObjectPostFile postFIle = new GetJSONObjectPostFile(
				"https://api.neighbor.example/api/member.php", map,
				Command.IMAGE_DIR + File.separator + portraitName,
				new GetJsonListener() {

					@Override
					public void onSuccessed(JSONObject result) {
						try {
							String staus = result.getString("state");
							String res = result.getString("return_data");
							if (staus.equals("1")) {
								// Storing the local path means later calls derive sub as
								// portraitName, so changePage finds the cached file and skips the
								// download.
								Futil.saveValue(
										context,
										"avatar",
										file.getAbsolutePath(),
										2);
								Message msg = new Message();
								msg.what = 78;
								handler2.sendMessage(msg);
							} else if (staus.equals("0")) {
								Message msg = new Message();
								msg.what = 79;
								handler2.sendMessage(msg);
								final String errorCode = result
										.getString("return_data");
								handler.post(new Runnable() {
									@Override
									public void run() {
										Futil.showMessage(context, errorCode);
									}
								});
							} else {
								Message msg = new Message();
								msg.what = 79;
								handler2.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(HttpException error, final String msg) {
						// Callbacks may arrive off the main thread, so the toast is posted through
						// handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								Futil.showMessage(context, "网络请求失败：" + msg);
							}
						});
					}
				});

	}

	/**
	 * This handler redraws the avatar from disk on 78, runs uploadFileNew on the main thread on
	 * 99, and stores the gender reply on -5. It returns false for every message.
	 */
	private Handler handler2 = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 78) {
				url_image = Futil.getValue(context, "avatar",
						2);

				if (!url_image.equals("")) {
					sub = url_image;
					if (sub.contains("/")) {
						// For example, "a/b/c.jpg" becomes "c.jpg".
						sub = sub.substring(sub.lastIndexOf("/") + 1);// 取最后一个/符号之后的东西
					}

					bm = BitmapFactory.decodeFile(Command.IMAGE_DIR
							+ File.separator + sub);

					if (bm != null) {
						img_head.setImageBitmap(bm);
					}

				}
			} else if (msg.what == 99) {
				uploadFileNew();
			} else if (msg.what == -5) {
				// msg.obj is cast to JSONObject; an object of any other type would throw
				// ClassCastException, which this block does not catch.
				JSONObject result = (JSONObject) msg.obj;
				try {
					String staus = result.getString("state");
					// Any state other than "1" leaves the stored gender and the label unchanged.
					if (staus.equals("1")) {
						String val = result.getString("return_data");
						Futil.saveValue(context, "gender", val,
								2);
						tv_sexy.setText(val);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// changePage runs before the result check, so the screen is redrawn even when a picker
			// or crop was cancelled.
			changePage();
			if (resultCode != RESULT_CANCELED) {
				switch (requestCode) {
				case IMAGE_REQUEST_CODE:
					// Any exception in this method, including one from null data here, lands in
					// the empty catch below, so the flow just stops.
					startPhotoZoom(data.getData());
					break;
				case CAMERA_REQUEST_CODE:
					if (data != null) {
						Uri uri = data.getData();
						startPhotoZoom(uri);
					} else {
						// Used when the camera returns no intent: the image written through
						// EXTRA_OUTPUT in onClick is cropped instead.
						Uri uri = Uri.fromFile(new File(Command.IMAGE_DIR,
								"camera.jpg"));
						startPhotoZoom(uri);
					}

					break;
				// The crop result goes to getImageToView, which starts the upload.
				case RESULT_REQUEST_CODE:
					if (data != null) {
						getImageToView(data);
					}
					break;
				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
		}
	}

	public void changePage() {
		// When not logged in, the labels keep whatever text they already had.
		if (Futil.isLogin(context)) {
			tv_sexy.setText(Futil.getValue(context, "gender",
					2));
			tv_nickname.setText(Futil.getValue(context, "nickname",
					2));
			tv_contackphone.setText(Futil.getValue(context, "contact",
					2));
		}

		// When not logged in, url_image keeps its previous value, so an avatar shown earlier can
		// still be used.
		if (Futil.isLogin(context))
			url_image = Futil.getValue(context, "avatar",
					2);

		// An empty avatar value falls through to the default logo.
		if (!url_image.equals("")) {
			sub = url_image;
			if (sub.contains("/")) {
				sub = sub.substring(sub.lastIndexOf("/") + 1);// 取最后一个/符号之后的东西
			}

			// The cache is looked up by file name only: a stored value of "x/y/a.jpg" is read from
			// IMAGE_DIR/a.jpg.
			bm = BitmapFactory.decodeFile(Command.IMAGE_DIR + File.separator
					+ sub);

			File f = new File(Command.IMAGE_DIR + File.separator + sub);
			// The local copy is used only if the file exists and decodes; otherwise the image is
			// downloaded.
			if (f.exists() && bm != null) {
				img_head.setImageBitmap(bm);
			} else {
				// The network work runs on a worker thread. It fetches the stored avatar value as
				// a URL and saves the image under sub as a JPEG at quality 100, so the next call
				// finds it locally. It then posts the bitmap to the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpGet httpRequest = null;
						try {
							httpRequest = new HttpGet(Futil.getValue(context,
									"avatar", 2));
							Log.v("TAG", Futil.getValue(context, "avatar",
									2));
							HttpClient httpclient = new DefaultHttpClient();
							HttpResponse response = httpclient
									.execute(httpRequest);

							InputStream input = response.getEntity()
									.getContent(); // 获取数据流
							// This local bitmap hides the field bm and is final so the posted
							// Runnable can use it.
							final Bitmap bm = BitmapFactory
									.decodeStream(input); // 把数据流转换成图片
							input.close();

							// If decoding fails, nothing is saved and the view keeps what it
							// showed before.
							if (bm != null) {
								File dir = new File(Command.IMAGE_DIR);
								if (!dir.exists()) {
									dir.mkdir();
								}
								File imageFile = new File(Command.IMAGE_DIR
										+ File.separator + sub);
								FileOutputStream out = new FileOutputStream(imageFile);
								bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.close();
								handler.post(new Runnable() {
									@Override
									public void run() {
										img_head.setImageBitmap(bm);
									}
								}); // 主线程更新UI

							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		} else
			img_head.setImageResource(R.drawable.logo1);
	}

	/**
	 * Created with the activity on the main thread and given no callback; it is used only to post
	 * Runnables that touch views.
	 */
	private Handler handler = new Handler();
}
