/*
 * Robolectric tests drive the account screens by clicks and typed text against the stub shop
 * server. They check toasts, the user values the app stores through Futil, and the server's own
 * records fetched with post. Each test starts from launch(), reaches the login screen through
 * openLogin, and steps between activities with next. The helpers at the end wrap view lookups.
 * cropAvatar and cropped handle the two-step avatar pick: the gallery answer is fed back, then the
 * test writes the crop's output file before delivering the crop result.
 */
package com.gouwoai.lilin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chatuidemo.ui.MainActivity;
import com.sellenex.bymylove.activity.*;
import com.sellenex.control.Futil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ShopServer;

/** Login, register, reset password, profile and change password, as a user does them. */
public class AccountTest extends ShopTestCase {

	@Test
	public void loginSavesTheUserForMineAndCart() throws Exception {
		MainActivity main = launch();
		LoginActivity login = openLogin(main);
		// A wrong password must show the server's refusal while the user stays logged out and the
		// login screen stays open.
		fill(login, R.id.edt_account, ACCOUNT, R.id.edt_password, "654321");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码错误");
		assertFalse(Futil.isLogin(app()) || login.isFinishing());
		logIn(login, ACCOUNT, PWD);
		// A successful login stores the user's fields, which the mine tab and the cart read once
		// main is resumed.
		assertEquals("1", value("mid"));
		assertEquals("测试用户|男|13800000000", value("nickname") + "|" + value("gender") + "|" + value("contact"));
		assertTrue(value("avatar").startsWith("http://"));
		resume(main);
		assertEquals("测试用户", text(main, R.id.tv_mine_name));
		main.findViewById(R.id.rb_car).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Once a user is stored, the cart tab hides its login button.
		assertEquals(View.GONE, main.findViewById(R.id.btn_mine_login).getVisibility());
	}

	@Test
	public void registerWithCodeThenLogin() throws Exception {
		RegistActivity reg = next(openLogin(launch()), R.id.tv_regist, RegistActivity.class);
		WebView web = (WebView) next(reg, R.id.tv_serviceproducel, ServiceProcedulActivity.class).findViewById(R.id.webView1);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("doc.php?file=protocol"));
		String phone = newPhone();
		// A seven-digit number is refused before any code is requested.
		fill(reg, R.id.edit_phoneNumber, "1380000", R.id.edit_password1, "abc123", R.id.edit_password2, "abc123");
		reg.findViewById(R.id.tv_logincode1).performClick();
		waitForToast("请输入正确的手机号！");
		fill(reg, R.id.edit_phoneNumber, phone);
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast("请填写验证码");
		final TextView code = (TextView) reg.findViewById(R.id.tv_logincode1);
		code.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The resend countdown shows a number in the fifties shortly after the tap, and
				// the button stays unclickable while it counts.
				return code.getText().toString().matches("\\(5\\d\\)秒后重新发送");
			}
		});
		assertFalse(code.isClickable());
		// ShopServer.lastCode gives the code the stub server sent to this phone.
		fill(reg, R.id.edt_logincode, ShopServer.lastCode(phone));
		reg.findViewById(R.id.btn_regist).performClick();
		waitFor(finishing(reg));
		logIn(next(reg, LoginActivity.class), phone, "abc123");
		// A new user's nickname is 用户 followed by the phone number from its eighth character on.
		assertEquals("用户" + phone.substring(7), value("nickname"));
	}

	@Test
	public void resetPasswordWithNewCode() throws Exception {
		String phone = newAccount();
		ResetPasswordActivity reset = next(openLogin(launch()), R.id.tv_forgetpwd, ResetPasswordActivity.class);
		fill(reset, R.id.edt_phoneN, phone);
		reset.findViewById(R.id.tv_logincode).performClick();
		waitForToast("验证码已发送");
		fill(reset, R.id.edt_logincode, ShopServer.lastCode(phone), R.id.edit_password1, "new456",
				R.id.edit_password2, "new456");
		reset.findViewById(R.id.btn_confirm).performClick();
		waitForToast("密码已重置，请重新登录");
		// The old password no longer logs in. State "0" is a refusal, while "1" is success in the
		// password change test below.
		assertEquals("0", post("login", "account", phone, "pwd", "111111").get("state"));
		logIn(next(reset, LoginActivity.class), phone, "new456");
		assertTrue(Futil.isLogin(app()));
	}

	@Test
	public void profileShowsAndChangesEverything() throws Exception {
		String phone = newAccount();
		MainActivity main = launch();
		logIn(openLogin(main), phone, "111111");
		main.findViewById(R.id.tv_mine_name).performClick();
		PersonDetailActivity pd = next(main, PersonDetailActivity.class);
		// The gender view is expected to be empty for a new account, so nickname and gender join
		// into just the nickname.
		assertEquals("用户" + phone.substring(7) + "|" + phone, text(pd, R.id.tv_nickname) + text(pd, R.id.tv_sexy)
				+ "|" + text(pd, R.id.tv_contackphone));
		pd.findViewById(R.id.rrl_sexy).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.lly_woman).performClick();
		waitFor(shows(pd, R.id.tv_sexy, "女"));
		Activity nick = next(pd, R.id.rrl_nickname, AlternickNameActivity.class);
		fill(nick, R.id.edt_nickname, "小林");
		nick.findViewById(R.id.rrl_save).performClick();
		waitFor(finishing(nick));
		Activity contact = next(pd, R.id.rrl_contact, AlterContactActivity.class);
		fill(contact, R.id.edt_nickname, "13912345678");
		contact.findViewById(R.id.rrl_save).performClick();
		waitFor(finishing(contact));
		resume(pd);
		assertEquals("小林|13912345678", text(pd, R.id.tv_nickname) + "|" + text(pd, R.id.tv_contackphone));
		// Logging in again through the server shows the three edits were saved there and not only
		// on screen.
		JSONObject user = post("login", "account", phone, "pwd", "111111").getJSONObject("return_data");
		assertEquals("小林|女|13912345678", user.get("nickname") + "|" + user.get("gender") + "|" + user.get("contact"));

		// avatar: an empty picture from the crop app, which the server refuses; then a real one
		IntentForResult crop = cropAvatar(pd);
		// The crop output file is left empty here.
		new FileOutputStream(cropped(crop)).close();
		shadowOf(pd).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
		waitForToast("请选择图片");
		crop = cropAvatar(pd);
		final File out = cropped(crop);
		FileOutputStream o = new FileOutputStream(out);
		// A 380-pixel square JPEG, whose width is checked on the head image below.
		Bitmap.createBitmap(380, 380, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		o.close();
		shadowOf(pd).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent(Uri.fromFile(out).toString()).putExtras(new Bundle()));
		final ImageView head = (ImageView) pd.findViewById(R.id.img_head);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the stored avatar is the local cropped file and the head view shows
				// a bitmap of that width.
				return value("avatar").equals(out.getAbsolutePath())
						&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 380;
			}
		});
		String url = post("login", "account", phone, "pwd", "111111").getJSONObject("return_data").getString("avatar");
		// The avatar URL the server now returns must serve exactly the bytes that were written.
		assertArrayEquals(Files.readAllBytes(out.toPath()), read(new URL(url).openStream()));
	}

	@Test
	public void changePasswordRefusesWrongOldThenLogsOut() throws Exception {
		String phone = newAccount();
		MainActivity main = launch();
		logIn(openLogin(main), phone, "111111");
		main.findViewById(R.id.rrl_mine_setting).performClick();
		Activity set = next(main, SettingActivity.class);
		AlterPasswordActivity alter = next(set, R.id.rrl_alterpsw, AlterPasswordActivity.class);
		// A refused change must leave the user logged in.
		fill(alter, R.id.edit_oldpsw, "000000", R.id.edt_newpsw, "222222");
		alter.findViewById(R.id.rrl_save).performClick();
		waitForToast("原密码错误");
		assertTrue(Futil.isLogin(app()));
		fill(alter, R.id.edit_oldpsw, "111111");
		alter.findViewById(R.id.rrl_save).performClick();
		waitFor(finishing(alter));
		// A successful change logs the user out and opens the login screen, and the new password
		// then works on the server.
		assertFalse(Futil.isLogin(app()));
		next(alter, LoginActivity.class);
		assertEquals("1", post("login", "account", phone, "pwd", "222222").get("state"));
	}

	@Test
	public void refusalsOnTheScreensAndByTheServer() throws Exception {
		LoginActivity login = openLogin(launch());
		login.findViewById(R.id.btn_login).performClick();
		// Tapping login with an empty form only brings a toast.
		waitForToast("请输入账号和密码");
		RegistActivity reg = next(login, R.id.tv_regist, RegistActivity.class);
		String phone = newPhone();
		fill(reg, R.id.edit_phoneNumber, phone, R.id.edt_logincode, "123456", R.id.edit_password1, "a1",
				R.id.edit_password2, "a2");
		reg.findViewById(R.id.btn_regist).performClick();
		waitForToast("两次填写的密码不一致两");
		fill(reg, R.id.edit_password2, "a1");
		reg.findViewById(R.id.btn_regist).performClick();
		// With matching passwords, the server refuses the made-up code. The form stays open and no
		// dialog is left showing.
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
		ResetPasswordActivity reset = next(login, R.id.tv_forgetpwd, ResetPasswordActivity.class);
		// The four-digit phone is refused when asking for a code and mismatched passwords are
		// refused on confirm. Once the passwords match, the phone format is refused.
		fill(reset, R.id.edt_phoneN, "2345", R.id.edit_password1, "b1", R.id.edit_password2, "b2");
		reset.findViewById(R.id.tv_logincode).performClick();
		waitForToast("请输入手机号！");
		reset.findViewById(R.id.btn_confirm).performClick();
		waitForToast("两次输入的密码不一致！");
		fill(reset, R.id.edit_password2, "b1");
		reset.findViewById(R.id.btn_confirm).performClick();
		waitForToast("手机号格式不正确"); // the form stays to be corrected
		assertFalse(reset.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
	}

	// ---- helpers

	/** 从相册选择, the gallery's pick: the crop app's request. */
	static IntentForResult cropAvatar(PersonDetailActivity pd) {
		// Clicks the head image, picks the album entry in the popup, checks the gallery request
		// and answers it with a content URI. Returns the crop request that follows, whose data
		// must be that same URI.
		pd.findViewById(R.id.rrl_headimg).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_album).performClick();
		IntentForResult gallery = shadowOf(pd).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(pd).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(pd).getNextStartedActivityForResult();
		assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
		return crop;
	}

	static File cropped(IntentForResult crop) {
		// The crop request names its output file in the "output" extra, and the test writes the
		// cropped picture there itself.
		return new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
	}

	static LoginActivity openLogin(MainActivity main) {
		// The name on the mine tab opens the login screen while no user is stored.
		main.findViewById(R.id.rb_mine).performClick();
		main.findViewById(R.id.tv_mine_name).performClick();
		return next(main, LoginActivity.class);
	}

	/** Clicks the view and opens the activity it started. */
	static <T extends Activity> T next(Activity from, int view, Class<T> cls) {
		from.findViewById(view).performClick();
		return next(from, cls);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String value(String key) {
		// Reads with the same third argument 2 that every stored-value lookup in these tests uses.
		return Futil.getValue(app(), key, 2);
	}

	static Callable<Boolean> shows(final Activity a, final int id, final String s) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).equals(s);
			}
		};
	}
}
