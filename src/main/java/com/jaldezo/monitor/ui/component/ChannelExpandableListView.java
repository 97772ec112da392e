/*
 * Touch moves the state from DONE through PULL and RELEASE to REFRESHING, and only
 * onRefreshComplete takes it back to DONE. setState shows each state through the header's text and
 * sets how much of the header is visible through its top padding.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pritevo.atcloud.R;

/**
 * An expandable list that refreshes on a pull: pulled down from its top it shows a header that
 * says to pull, then to release; released far enough it says it refreshes and calls the listener
 * until onRefreshComplete hides the header again.
 */
public class ChannelExpandableListView extends ExpandableListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private final TextView header;
	/**
	 * headerHeight is the header's full natural height with its padding; pad is 12dp.
	 */
	private final int headerHeight, pad;
	private OnRefreshListener refreshListener;
	private int state;
	/**
	 * The y where the current pull began, or -1 when there is none.
	 */
	private float startY = -1;

	public ChannelExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		header.setText(R.string.pickers_pull_to_refresh);
		pad = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(0, pad, 0, pad);
		// Measured unconstrained so its natural height is known before any layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		setState(DONE, 0);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or while a refresh runs, touches go straight to the list.
		if (refreshListener != null && state != REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// A pull starts only while the list is at its top, so scrolling up from the middle
				// does not begin a pull.
				if (startY < 0 && getFirstVisiblePosition() == 0)
					startY = ev.getY();
				// The header moves half as far as the finger: a finger 200px down gives 100, which
				// with a headerHeight of 80 is RELEASE.
				int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
				if (pull > 0)
					setState(pull > headerHeight ? RELEASE : PULL, pull);
				else if (state != DONE)
					setState(DONE, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE) {
					setState(REFRESHING, headerHeight);
					refreshListener.onRefresh();
				} else
					setState(DONE, 0);
				break;
			}
		}
		// The event always goes on to the list, so it still scrolls and takes clicks.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState, int shown) {
		state = newState;
		header.setText(newState == RELEASE ? R.string.pickers_release_to_refresh
				: newState == REFRESHING ? R.string.pickers_refreshing : R.string.pickers_pull_to_refresh);
		// This padding makes the header exactly shown pixels tall: at 0 it collapses to nothing,
		// and at headerHeight it is fully visible.
		header.setPadding(0, shown - headerHeight + pad, 0, pad);
	}
}
