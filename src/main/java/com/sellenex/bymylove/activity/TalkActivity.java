/*
 * Shows ten placeholder chat entries in a list: onCreate inflates the talk layout, registers the
 * screen with the shared AppcationHome holder, fills talklist, then binds it to the list view
 * through TalkAdapter.
 */
package com.sellenex.bymylove.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.gouwoai.lilin.R;
import com.sellenex.buymylove.bean.TalkInfo;
import com.sellenex.bymylove.adapter.TalkAdapter;
import com.alnera.httptools.AppcationHome;

import java.util.ArrayList;

public class TalkActivity extends Activity{
	private Context context;
	private ListView lv_talk;
	private ArrayList<TalkInfo> talklist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk);
		AppcationHome.getInstance().addActivity(this);
		// Must run before initview(), because the adapter is built from talklist.
		adddata();
		initview();
	}
	private void adddata() {
		talklist = new ArrayList<TalkInfo>();
		// Even indexes (0, 2, 4, 6, 8) are marked as own entries and odd ones as the other side's,
		// so the ten rows alternate, starting with self.
		for (int i = 0; i < 10; i++) {
				TalkInfo info = new TalkInfo();
					if(i%2==0){
						info.setIsmyself(true);
					}else{
						info.setIsmyself(false);
					}
				talklist.add(info);
		}
	}
	private void initview() {
		context = this;
		lv_talk = (ListView) findViewById(R.id.listView1);
		TalkAdapter adapter = new TalkAdapter(talklist, context);
		lv_talk.setAdapter(adapter);		
	}
}
