/*
 * calendar is the only state. show rebuilds every wheel's values and position from it, and set
 * changes one field and then calls show again, so ranges that depend on other fields, such as the
 * day count, follow the change.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaldezo.monitor.ui.component.wheel.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Four wheels (year, month, day, hour) at the bottom of the given layout; a wheel that stops sets
 * its field (the day kept within the month) and hands the calendar to the listener.
 */
public class MyDatePicker {
	private static final int FIRST_YEAR = 2000;
	/**
	 * This order is the order of the wheels, so wheel 1 is the month.
	 */
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY };
	private final Calendar calendar = Calendar.getInstance();
	private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
	private final OnCalendarChangedListener listener;

	public MyDatePicker(Context context, RelativeLayout parent, OnCalendarChangedListener listener) {
		this.listener = listener;
		LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < wheels.length; i++) {
			final int field = FIELDS[i];
			wheels[i] = new NumberPicker(context);
			wheels[i].setOnSelectListener(new NumberPicker.OnSelectListener() {
				@Override
				public void endSelect(int id, String text) {
					set(field, Integer.parseInt(text));
				}

				@Override
				public void selecting(int id, String text) {
				}
			});
			row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parent.addView(row, lp);
		show();
	}

	public void setCalendar(Calendar c) {
		// Only the time is copied, so later changes here leave the caller's Calendar untouched.
		calendar.setTimeInMillis(c.getTimeInMillis());
		show();
	}

	private void set(int field, int value) {
		int day = field == Calendar.DAY_OF_MONTH ? value : calendar.get(Calendar.DAY_OF_MONTH);
		// The day is set to 1 first so that changing the month or year cannot roll past the
		// month's end. For example, from January 31 2023, choosing month 2 keeps day 31, sets
		// February 1, and then clamps the day to 28.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		if (field != Calendar.DAY_OF_MONTH)
			calendar.set(field, field == Calendar.MONTH ? value - 1 : value);
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		show();
		listener.onChanged(calendar);
	}

	private void show() {
		int year = calendar.get(Calendar.YEAR);
		int[] low = { FIRST_YEAR, 1, 1, 0 };
		// Years run from 2000 to the later of the shown year and the current year, and days run up
		// to the length of the shown month.
		int[] high = { Math.max(year, Calendar.getInstance().get(Calendar.YEAR)), 12, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), 23 };
		for (int i = 0; i < wheels.length; i++) {
			ArrayList<String> data = new ArrayList<String>();
			for (int v = low[i]; v <= high[i]; v++)
				data.add((i > 0 && v < 10 ? "0" : "") + v);
			wheels[i].setData(data);
			// The position is the value minus the wheel's first entry; for example, 2005 is
			// position 5, and Calendar month 0 is position 0, shown as "01".
			wheels[i].setDefault(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0) - low[i]);
		}
	}
}
