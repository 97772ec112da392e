/*
 * Startup screen that loads the stored device list, registers each device ID with gClient, and
 * subscribes to device status changes. It then waits 5000 ms on a background thread and opens
 * MainActivity with "pos" 1. The MonitorApp.loadingClose flag, checked before and after the wait,
 * keeps MainActivity from being opened twice. While running, status callbacks update the matching
 * entries in MonitorApp.mBeanCollections.oldlist and are forwarded to ProtocolInteractive.
 */
package com.jaldezo.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pritevo.atcloud.R;
import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;

import common.device.EyeDeviceManager;
import common.file.FileValues;
import common.utils.DButils;

import glnk.client.GlnkClient;
import glnk.io.OnDeviceStatusChangedListener;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity implements OnDeviceStatusChangedListener {

	/**
	 * Checked after the wait: when true, the automatic jump to MainActivity is skipped.
	 */
	private boolean adLoad = false;

	private static final int WaitTime = 5000; // 广告加载时间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		initNativeLogin();
		initLoading();
	}

	private void initNativeLogin() {
		FileValues.initFileValues(this);
		// The list is replaced with a new one before filling, so repeated runs do not stack
		// duplicate devices.
		MonitorApp.mBeanCollections.oldlist = new ArrayList<>();
		EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
		deviceMgr.setContext(getApplicationContext());
		// The store is read only once per process; later runs reuse the devices the manager has
		// already loaded.
		if (!deviceMgr.isLoaded()) {
			deviceMgr.loadStoreAll();
		} else {
			Log.e("", "do not load device");
		}
		MonitorApp.mBeanCollections.oldlist.addAll(DButils.oldDatasToBean(deviceMgr.findAllAtList()));
		for (BeanCollections.DeviceBean db : MonitorApp.mBeanCollections.oldlist) {
			gClient.addGID(db.devno);
		}
		GlnkClient.getInstance().setOnDeviceStatusChangedListener(WelcomeActivity.this);
	}

	private void initLoading() {

		final Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("pos", 1);
		// The activity is started from the application context, and starting from a non-Activity
		// context requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// The loadingClose flag, read before and after the wait, stops a second launch after
					// the first one has already opened MainActivity.
					if (MonitorApp.loadingClose == true) {
						return;
					}
					Thread.sleep(WaitTime);
					if (adLoad == false && MonitorApp.loadingClose == false) {
						getApplicationContext().startActivity(intent);
						WelcomeActivity.this.finish();
						MonitorApp.loadingClose = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	public void onChanged(String gid, int status) {
		if (MonitorApp.mBeanCollections.oldlist != null) {
			// There is no break, so every bean with this gid receives the new status.
			for (BeanCollections.DeviceBean db : MonitorApp.mBeanCollections.oldlist) {
				if (db.devno.equals(gid)) {
					db.status = status;
				}
			}

		}

		// The cloud list takes it too, and every status change is posted, even for IDs that are not in
		// the list.
		ProtocolInteractive.getInstance().onChanged(gid, status);
		System.out.println("status>>>>>>>>>>" + status);
		System.out.println("gid>>>>>>>>>>" + gid);

	}
}
