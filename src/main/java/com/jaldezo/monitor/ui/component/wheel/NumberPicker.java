/*
 * Draws up to three entries of a list: the chosen one large and black in the middle row, and its
 * neighbours small and grey above and below. A drag changes the choice by one entry for each third
 * of the view's height. The listener gets the view's id with the text at each change during a drag
 * and again when the finger lifts, so one listener can tell several wheels apart.
 */
package com.jaldezo.monitor.ui.component.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts (the digits 0-9 unless set): a vertical drag turns it, the middle text is the
 * chosen one.
 */
public class NumberPicker extends View {
	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	private List<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * The index and y at the last touch down; each move is measured from them rather than summed
	 * step by step.
	 */
	private int downIndex;
	private float downY;
	private OnSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i <= 9; i++) data.add(String.valueOf(i));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		selected = Math.min(selected, data.size() - 1);
		invalidate();
	}

	public void setDefault(int index) {
		// An index out of range is pulled to the nearest end, so with the ten digits
		// setDefault(12) chooses 9 and setDefault(-1) chooses 0.
		selected = Math.max(0, Math.min(index, data.size() - 1));
		invalidate();
	}

	public String getSelectedText() {
		return data.get(selected);
	}

	public void setOnSelectListener(OnSelectListener l) {
		listener = l;
	}

	private float dp(float v) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) dp(40), widthMeasureSpec), resolveSize((int) dp(96), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = getHeight() / 3f;
		for (int d = -1; d <= 1; d++) {
			int i = selected + d;
			if (i < 0 || i >= data.size()) continue;
			paint.setTextSize(d == 0 ? row * 0.7f : row * 0.5f);
			paint.setColor(d == 0 ? Color.BLACK : Color.GRAY);
			// row * (d + 1.5) is the centre of row d + 1, for example 48 for the middle row of a
			// 96-pixel view; subtracting half of ascent plus descent, where ascent is negative,
			// centres the glyphs on it.
			canvas.drawText(data.get(i), getWidth() / 2f, row * (d + 1.5f) - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downIndex = selected;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down lowers the index: in a 96-pixel view, a drag of 50 down from index 5
			// gives 50 / 32 = 1.56, which rounds to 2, so the index becomes 3 before it is clamped
			// to the list.
			int i = Math.max(0, Math.min(data.size() - 1, downIndex - Math.round((event.getY() - downY) / (getHeight() / 3f))));
			if (i != selected) {
				selected = i;
				invalidate();
				if (listener != null) listener.selecting(getId(), getSelectedText());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) listener.endSelect(getId(), getSelectedText());
			break;
		}
		// Every event is consumed, the down included, so the moves and the up that follow come to
		// this view.
		return true;
	}
}
