package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in (SlidingMenu library): a left menu that opens, closes and toggles, without drag or fade; while it is
 * open the content keeps its width and is shifted aside, the behind offset of it left in sight.
 */
public class SlidingMenu extends FrameLayout {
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
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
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
		// The library animates showMenu and showContent; this stub switches at once.
		mBehind.setVisibility(VISIBLE);
		if (mOpenListener != null)
			mOpenListener.onOpen();
	}

	public void showContent() {
		if (!isMenuShowing())
			return;
		mBehind.setVisibility(GONE);
		if (mCloseListener != null)
			mCloseListener.onClose();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mAbove.setTranslationX(isMenuShowing() ? right - left - mBehindOffset : 0);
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
