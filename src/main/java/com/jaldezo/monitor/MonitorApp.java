package com.jaldezo.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;

import java.io.File;
import java.util.Locale;

import common.file.FileValues;

/**
 * The application: holds the state that the screens share (the device lists, the signed-in user)
 * and shows messages from any thread.
 */
public class MonitorApp extends Application {
	/**
	 * The log tag for this app.
	 */
	public static final String tag = "Monitor";
	/** Keys of the SMS verification service. */
	public static final String APPKEY = "atcloud-sms";
	public static final String APPSECRET = "atcloud-sms-secret";

	public static BeanCollections mBeanCollections = new BeanCollections();
	/** The signed-in user; null when signed out. */
	public static BeanCollections.LoginBean loginInstance;
	/** Set once the welcome screen may close. */
	public static boolean loadingClose = false;
	public static int screenWidth;
	/** Where snapshots and recordings are kept. */
	public static String LOCAL_MEDIA_PATH;

	private static MonitorApp instance;
	private static Handler mainHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		// getContext, getIMEI and both showMessage methods read this, so they work only after
		// onCreate has run.
		instance = this;
		// Toasts must be shown from a thread with a looper, so showMessage posts to the main
		// thread and can then be called from any thread.
		mainHandler = new Handler(Looper.getMainLooper());
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// This runs before PROJECT_PATH is read on the next line.
		FileValues.initFileValues(this);
		LOCAL_MEDIA_PATH = FileValues.PROJECT_PATH + "/media";
		// The result of mkdirs is ignored, and a folder that already exists is left as it is.
		new File(LOCAL_MEDIA_PATH).mkdirs();
		ProtocolInteractive.init(this);
	}

	public static Context getContext() {
		return instance;
	}

	/** The device's id, used in the push token. */
	public static String getIMEI() {
		return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** The protocol's language code: 1 for Chinese, 2 for any other language. */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage().equals("zh") ? "1" : "2";
	}

	/** The protocol's phone type: 3 is Android. */
	public static String getPhoneType() {
		return "3";
	}

	public static void showMessage(final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Shows the entry for a result code from a string array of messages; -1 (no answer) shows entry 0. */
	public static void showMessage(int arrayId, int code) {
		// The code is used as the array index, so any code other than -1 that lies outside the
		// array throws ArrayIndexOutOfBoundsException.
		showMessage(instance.getResources().getStringArray(arrayId)[code == -1 ? 0 : code]);
	}
}
