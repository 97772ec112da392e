package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the video grid and can take its touches: in zoom mode a pinch zooms the chosen video (up to
 * 4x) and a drag moves it; in move mode a drag turns the chosen camera that way (a PTZ command).
 */
public class TouchInterceptLayout extends FrameLayout {
	/** PTZ commands by direction: up, right-up, right, right-down, down, left-down, left, left-up. */
	private static final int[] PTZ_BY_DIRECTION = { 9, 23, 12, 24, 10, 22, 11, 21 };
	/**
	 * Only one mode is expected at a time; zoom wins in onTouchEvent when both are set.
	 */
	private boolean interceptZoom, interceptMove;
	private PlayItemContainer itemContainer;
	private Matrix matrix;
	private View target;
	private float baseX, baseY, zoom = 1, tx, ty, lastX, lastY, downX, downY;
	private int winWidth, winHeight, top;
	private final ScaleGestureDetector scaler;

	public TouchInterceptLayout(Context context) {
		this(context, null);
	}

	public TouchInterceptLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The step is clamped so the total zoom stays within 1 to 4. At zoom 3, a pinch of
				// 2 gives min(4, 6) / 3 = 1.33, not 2.
				float f = Math.max(1, Math.min(4, zoom * d.getScaleFactor())) / zoom;
				// Focus in window coordinates, since the window starts top pixels down this
				// layout.
				float fx = d.getFocusX(), fy = d.getFocusY() - top;
				// Keeps the point under the fingers still. With tx 0, focus 100 and f 2, tx
				// becomes -100.
				tx = fx - (fx - tx) * f;
				ty = fy - (fy - ty) * f;
				zoom *= f;
				apply();
				return true;
			}
		});
	}

	public boolean isInterceptZoom() {
		return interceptZoom;
	}

	/** Leaving zoom mode shows the whole video again. */
	public void setInterceptZoom(boolean intercept) {
		interceptZoom = intercept;
		// Resets only once setMatrix has given a matrix, because apply writes into it.
		if (!intercept && matrix != null) {
			zoom = 1;
			tx = ty = 0;
			apply();
		}
	}

	public void setInterceptMove(boolean intercept) {
		interceptMove = intercept;
	}

	public void setItemContainer(PlayItemContainer container) {
		itemContainer = container;
	}

	/**
	 * The matrix that maps a video of videoWidth x videoHeight into a window of width x height whose
	 * top is at top in this layout; view, if given, is redrawn on each change.
	 */
	public void setMatrix(Matrix matrix, int width, int height, int videoWidth, int videoHeight, int top, View view) {
		this.matrix = matrix;
		this.target = view;
		this.top = top;
		winWidth = width;
		winHeight = height;
		// Each axis is scaled on its own, so the video fills the window even if its shape differs.
		// max(…, 1) avoids dividing by zero for an unknown size.
		baseX = width / (float) Math.max(videoWidth, 1);
		baseY = height / (float) Math.max(videoHeight, 1);
		zoom = 1;
		tx = ty = 0;
		apply();
	}

	private void apply() {
		// Keeps the scaled video covering the window. At zoom 2 in a 400 px window, tx stays
		// within -400..0.
		tx = Math.max(winWidth * (1 - zoom), Math.min(0, tx));
		ty = Math.max(winHeight * (1 - zoom), Math.min(0, ty));
		// Scale first, then translate, so tx and ty are window pixels, not video pixels.
		matrix.setScale(baseX * zoom, baseY * zoom);
		matrix.postTranslate(tx, ty);
		if (target != null) target.invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking the gesture at its first event keeps the children from ever seeing it. The down
		// point is recorded here because onTouchEvent won't get that event.
		if (interceptZoom || interceptMove) {
			downX = lastX = ev.getX();
			downY = lastY = ev.getY();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (interceptZoom && matrix != null) {
			scaler.onTouchEvent(ev);
			// One finger pans. While a pinch is in progress, only the scaler moves the video.
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !scaler.isInProgress()) {
				tx += ev.getX() - lastX;
				ty += ev.getY() - lastY;
				apply();
			}
		} else if (interceptMove && itemContainer != null && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX, dy = ev.getY() - downY;
			// Drags of 20 px or less send no command.
			if (Math.hypot(dx, dy) > 20) {
				// Degrees clockwise from up. Adding 360 keeps it positive and 22.5 centres each
				// 45° sector. A drag right gives 472.5 / 45 = 10, and 10 % 8 = 2, the "right"
				// entry.
				double angle = Math.toDegrees(Math.atan2(dx, -dy)) + 360 + 22.5;
				itemContainer.sentPtzCMD(PTZ_BY_DIRECTION[(int) (angle / 45) % 8], 4);
			}
		}
		// Updated on every event, so each move adds only its own delta.
		lastX = ev.getX();
		lastY = ev.getY();
		return interceptZoom || interceptMove || super.onTouchEvent(ev);
	}
}
