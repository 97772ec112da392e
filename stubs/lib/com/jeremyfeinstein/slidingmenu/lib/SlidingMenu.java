package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Stand-in (SlidingMenu library): a left menu beside the content that opens, closes and toggles, without drag or fade. */
public class SlidingMenu extends LinearLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(GONE);
		addView(mBehind, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	/** Only the left menu exists here. */
	public void setMode(int mode) {
	}

	/** The width of the content left in sight while the menu is open. */
	public void setBehindOffsetRes(int resID) {
		mBehindOffset = getResources().getDimensionPixelSize(resID);
	}

	/** No fade here. */
	public void setFadeDegree(float degree) {
	}

	/** No drag here, whatever the touch mode. */
	public void setTouchModeAbove(int mode) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == VISIBLE;
	}

	public void showMenu() {
		if (isMenuShowing())
			return;
		mBehind.setVisibility(VISIBLE);
		mAbove.setLayoutParams(new LayoutParams(mBehindOffset, LayoutParams.MATCH_PARENT));
		if (mOpenListener != null)
			mOpenListener.onOpen();
	}

	public void showContent() {
		if (!isMenuShowing())
			return;
		mBehind.setVisibility(GONE);
		mAbove.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		if (mCloseListener != null)
			mCloseListener.onClose();
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	/** There is no secondary (right) menu here. */
	public boolean isSecondaryMenuShowing() {
		return false;
	}

	/** There is no secondary (right) menu here, so nothing opens. */
	public void showSecondaryMenu() {
	}
}
