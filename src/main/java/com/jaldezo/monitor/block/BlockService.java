package com.jaldezo.monitor.block;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Keeps the app locked while the app lock is on: at start, and whenever the app comes back after all
 * its screens were hidden, the lock prompt (BlockActivity) covers its screens until the right password
 * is given.
 */
public class BlockService extends Service implements Application.ActivityLifecycleCallbacks {
	/** True while the lock prompt must be answered before the app's screens can be used. */
	static boolean locked;

	private BlockPreference blockPreference;

	@Override
	public void onCreate() {
		super.onCreate();
		blockPreference = new BlockPreference(this);
		// This is read at start; onTrimMemory reads it again, so turning the lock on or off takes
		// effect at the app's next return.
		locked = blockPreference.isBlock();
		getApplication().registerActivityLifecycleCallbacks(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (locked)
			showPrompt();
		// START_STICKY lets the system restart the service after a kill, and onCreate then reads
		// the lock state again.
		return START_STICKY;
	}

	@Override
	public void onTrimMemory(int level) {
		// All of the app's screens are hidden: it locks again for its return.
		if (level == TRIM_MEMORY_UI_HIDDEN)
			locked = blockPreference.isBlock();
	}

	private void showPrompt() {
		Intent intent = new Intent(this, BlockActivity.class);
		// NEW_TASK is needed to start a screen from a service. REORDER_TO_FRONT brings up an
		// existing prompt instead of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		// The prompt itself is skipped, or starting it would show it again.
		if (locked && !(activity instanceof BlockActivity))
			showPrompt();
	}

	@Override
	public void onDestroy() {
		getApplication().unregisterActivityLifecycleCallbacks(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityResumed(Activity activity) {
	}

	public void onActivityPaused(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}
}
