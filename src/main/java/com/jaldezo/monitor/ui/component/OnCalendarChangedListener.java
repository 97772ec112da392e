package com.jaldezo.monitor.ui.component;

import java.util.Calendar;

/**
 * Told the picked date and hour each time a wheel of {@link MyDatePicker} stops.
 */
public interface OnCalendarChangedListener {
	/**
	 * Called on every wheel stop, so a listener may get several calls while the user is still
	 * picking.
	 */
	void onChanged(Calendar calendar);
}
