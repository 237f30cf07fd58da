/*
 * Shows the sign-in rules stored as HTML in the file at Command.sign_rule, rendered through
 * Html.fromHtml. When the file is missing, empty or unreadable, a fixed placeholder text is shown
 * instead. readFile returns "" in all three cases, and onCreate treats "" as "no rules".
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gouwoai.lilin.R;
import com.sellenex.control.Command;
import com.alnera.httptools.AppcationHome;

import java.io.File;
import java.io.FileInputStream;

//签到规则: SignActivity把规则存在Command.sign_rule
public class SiginDialogAcivity extends Activity implements View.OnClickListener {

	private RelativeLayout imgv_back;
	private TextView tv_rule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sigindialog);
		AppcationHome.getInstance().addActivity(this);
		imgv_back = (RelativeLayout) findViewById(R.id.imgv_back);
		imgv_back.setOnClickListener(this);
		tv_rule = (TextView) findViewById(R.id.tv_rule);
		String html = readFile(Command.sign_rule);
		if (html.length() == 0) {
			tv_rule.setText("暂无签到规则");
		} else {
			tv_rule.setText(Html.fromHtml(html));
		}
	}

	private String readFile(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return "";
			}
			FileInputStream fis = new FileInputStream(f);
			// The buffer is sized to the file length. The loop keeps reading because read may
			// return fewer bytes than asked, and it stops at end of stream, so n counts the bytes
			// actually read. For example, a 5000-byte file read as 4096 + 904 gives n = 5000.
			byte[] b = new byte[(int) f.length()];
			int n = 0;
			while (n < b.length) {
				int r = fis.read(b, n, b.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
			fis.close();
			// Only the first n bytes are decoded, as UTF-8.
			return new String(b, 0, n, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including opening, reading or decoding, is logged and yields "", which
			// shows the placeholder.
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgv_back:
			finish();
			break;
		}
	}
}
