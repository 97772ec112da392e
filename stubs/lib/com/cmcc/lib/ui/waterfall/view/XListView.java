package com.cmcc.lib.ui.waterfall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cmcc.lib.ui.waterfall.libs.PLA_AdapterView;

import java.util.ArrayList;

/**
 * Stand-in (waterfall library): a two-column waterfall list under a pull-to-refresh header and over
 * a load-more footer. Each item goes to the shorter column. The header is position 0, so item n is
 * reported as position n + 1. Pulling down at the top refreshes; pulling up at the end or tapping
 * the footer loads more (through the footer's handler when one is set).
 */
public class XListView extends PLA_AdapterView<ListAdapter> {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final TextView header, footer;
	private final LinearLayout[] columns = new LinearLayout[2];
	private final ArrayList<View> items = new ArrayList<View>();
	private ListAdapter adapter;
	private IXListViewListener listener;
	private Handler footHandler;
	private String refreshTime = "";
	private float downY;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		header = label(context);
		body.addView(header);
		LinearLayout row = new LinearLayout(context);
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new LinearLayout(context);
			columns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		body.addView(row);
		footer = label(context);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		body.addView(footer);
		addView(body);
		stopRefresh();
		stopLoadMore();
		setPullLoadEnable(false);
	}

	private static TextView label(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 16, 0, 16);
		return t;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	/** The handler that a tap on the footer sends a message to. */
	public void setFootViewRefreshDate(Handler handler) {
		footHandler = handler;
	}

	/**
	 * This also resets the header text, even during a refresh; the library's setRefreshTime only
	 * sets the time label.
	 */
	public void setRefreshTime(String time) {
		refreshTime = time;
		stopRefresh();
	}

	public void startRefresh() {
		header.setText("Refreshing…");
	}

	public void stopRefresh() {
		header.setText("Pull down to refresh" + (refreshTime.length() > 0 ? "\nLast refresh: " + refreshTime : ""));
	}

	public void stopLoadMore() {
		footer.setText("Load more");
	}

	private void loadMore() {
		if (footer.getVisibility() != VISIBLE)
			return;
		footer.setText("Loading…");
		if (footHandler != null)
			footHandler.sendEmptyMessage(0);
		else if (listener != null)
			listener.onLoadMore();
	}

	public void setAdapter(ListAdapter a) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = a;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		for (LinearLayout c : columns)
			c.removeAllViews();
		ArrayList<View> old = new ArrayList<View>(items);
		items.clear();
		int[] heights = new int[columns.length];
		int width = MeasureSpec.makeMeasureSpec(Math.max(getWidth() / columns.length, 1), MeasureSpec.EXACTLY);
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			int c = heights[0] <= heights[1] ? 0 : 1;
			final View v = adapter.getView(i, i < old.size() ? old.get(i) : null, columns[c]);
			final int position = i + 1;
			final long id = adapter.getItemId(i);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					performItemClick(v, position, id);
				}
			});
			columns[c].addView(v);
			v.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[c] += v.getMeasuredHeight() + 1;
			items.add(v);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float pulled = ev.getY() - downY;
			if (pulled > getHeight() / 4f && getScrollY() == 0) {
				startRefresh();
				if (listener != null)
					listener.onRefresh();
			} else if (-pulled > getHeight() / 4f && !canScrollVertically(1)) {
				loadMore();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
