package com.jaldezo.monitor.util;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityUtil {
	/** Hides the status bar (full screen) or shows it again. */
	public static void hideStatusBar(Activity activity, boolean hide) {
		if (hide) {
			// Only this activity's window changes; other activities keep their own flag.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
