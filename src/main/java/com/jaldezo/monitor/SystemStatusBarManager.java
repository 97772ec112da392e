/*
 * Turns the translucent-status flag on an activity's window on or off, so its content can draw
 * under the status bar.
 */
package com.jaldezo.monitor;

import android.app.Activity;
import android.view.WindowManager;

public class SystemStatusBarManager {
	public static void setTranslucentStatus(Activity activity, boolean on) {
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
