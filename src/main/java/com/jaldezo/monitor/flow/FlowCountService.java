package com.jaldezo.monitor.flow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.HashMap;

/**
 * Records this app's traffic over time: each minute the bytes it sent and received since the last look
 * are stored with the time and whether the network in use was mobile (else Wi-Fi). The binder sums
 * them over a time range.
 */
public class FlowCountService extends Service {
	/**
	 * One minute in milliseconds.
	 */
	private static final long INTERVAL = 60 * 1000;

	/** Bytes sent and received: all of them, and those over the mobile network. */
	public static class TransmitData {
		public long transmit;
		public long transmitMobile;
	}

	public class SimpleBinder extends Binder {
		/** This app's traffic between start and end (ms), keyed by its package name. */
		public HashMap<String, TransmitData> queryAppFlowByMs(long start, long end) {
			TransmitData d = new TransmitData();
			// The bounds are inclusive, and the result has one row for mobile = 0 and one for
			// mobile = 1. For example, 300 bytes over Wi-Fi and 200 over mobile give transmit 500
			// and transmitMobile 200.
			Cursor c = db.rawQuery("SELECT mobile, SUM(bytes) FROM flow WHERE time >= ? AND time <= ? GROUP BY mobile",
					new String[] { String.valueOf(start), String.valueOf(end) });
			while (c.moveToNext()) {
				d.transmit += c.getLong(1);
				if (c.getInt(0) == 1)
					d.transmitMobile = c.getLong(1);
			}
			c.close();
			HashMap<String, TransmitData> map = new HashMap<String, TransmitData>();
			map.put(getPackageName(), d);
			return map;
		}

		public void clean() {
			db.delete("flow", null, null);
		}
	}

	private final SimpleBinder binder = new SimpleBinder();
	private final Handler handler = new Handler();
	private SQLiteDatabase db;
	private long lastBytes;

	private final Runnable tick = new Runnable() {
		public void run() {
			record();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		db = new SQLiteOpenHelper(this, "flow.db", null, 1) {
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE flow (time INTEGER, mobile INTEGER, bytes INTEGER)");
			}

			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		// This baseline makes the first record count only the bytes used since the service
		// started.
		lastBytes = appBytes();
		// The first tick comes one minute after start, and each tick then schedules the next.
		handler.postDelayed(tick, INTERVAL);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(tick);
		// A last record before closing keeps the traffic of the part-minute since the last tick.
		record();
		db.close();
		super.onDestroy();
	}

	private long appBytes() {
		int uid = getApplicationInfo().uid;
		return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
	}

	/** Stores the bytes since the last look under the network now in use. */
	private void record() {
		long bytes = appBytes();
		// Only growth is stored. If the count is not higher, no row is written and the baseline
		// simply moves to it.
		if (bytes > lastBytes) {
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// With no active network, the bytes count as not mobile.
			boolean mobile = info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
			db.execSQL("INSERT INTO flow (time, mobile, bytes) VALUES (?, ?, ?)",
					new Object[] { System.currentTimeMillis(), mobile ? 1 : 0, bytes - lastBytes });
		}
		lastBytes = bytes;
	}
}
