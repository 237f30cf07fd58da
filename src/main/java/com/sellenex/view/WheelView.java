/*
 * Vertical picker that stacks one centred TextView per item inside a LinearLayout. The list is
 * padded with offset blank rows above and below, and the view sizes itself to exactly 2 * offset +
 * 1 rows. setItems builds the rows and measures the row height that onMeasure and the snapping
 * depend on, so setOffset must be called before setItems. When a touch ends, waitStop polls the
 * scroll position until the fling stops, then snaps to the nearest row. If the centred item
 * changed, it recolours the rows and notifies the listener.
 */
package com.sellenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gouwoai.lilin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮: 显示中间一行和上下各 offset 行; 停止滚动后对齐到一行, 中间一行变化时通知监听器
 */
public class WheelView extends ScrollView {

	public static interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;// 中间一行上下各显示几行
	/**
	 * Stays 0 until setItems measures a row; while it is 0, onMeasure leaves the height spec alone
	 * and waitStop never snaps.
	 */
	private int itemHeight = 0;
	private int selectedIndex = 0;// 在 items 中的位置
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		selectedIndex = 0;
		views.removeAllViews();
		// 上下各加 offset 个空行, 让第一项和最后一项也能停在中间
		for (int i = 0; i < list.size() + offset * 2; i++) {
			int k = i - offset;
			TextView tv = new TextView(getContext());
			// With offset 1 and three items, children 0 and 4 are blank and child k + 1 shows
			// items[k].
			tv.setText(k >= 0 && k < list.size() ? list.get(k) : "");
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(18);
			int p = (int) (10 * getResources().getDisplayMetrics().density);
			tv.setPadding(p, p, p, p);
			views.addView(tv);
		}
		View first = views.getChildAt(0);
		// The row is not laid out yet, so it is measured with unspecified specs (0). Every row has
		// the same text size and padding, so this height is used for all rows.
		first.measure(0, 0);
		itemHeight = first.getMeasuredHeight();
		refreshColor();
		scrollTo(0, 0);
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemHeight > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight
					* (offset * 2 + 1), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			waitStop(getScrollY());
		}
		return super.onTouchEvent(ev);
	}

	// 每 50ms 看一次位置, 不再变化(惯性滚动结束)时对齐到最近的一行
	private void waitStop(final int lastY) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				int y = getScrollY();
				if (y != lastY) {
					waitStop(y);
					return;
				}
				if (itemHeight == 0 || items.isEmpty()) {
					return;
				}
				// Scroll y 0 already centres item 0, because the blank rows fill the space above
				// it. With itemHeight 40, y 55 gives 1.375, which rounds to index 1 and snaps to y
				// 40.
				int index = Math.round((float) y / itemHeight);
				index = Math.max(0, Math.min(index, items.size() - 1));
				smoothScrollTo(0, index * itemHeight);
				// Only a change of index notifies the listener, and setItems resets the index to 0
				// without notifying it.
				if (index != selectedIndex) {
					selectedIndex = index;
					refreshColor();
					if (onWheelViewListener != null) {
						onWheelViewListener.onSelected(index, items.get(index));
					}
				}
			}
		}, 50);
	}

	// 选中的一行红色, 其余灰色
	private void refreshColor() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(getResources()
					.getColor(i == selectedIndex + offset ? R.color.goumylove
							: R.color.gray_text));
		}
	}
}
