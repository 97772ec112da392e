package com.jaldezo.monitor.interactive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.MessageActivity;
import com.jaldezo.monitor.util.LogUtil;
import com.pritevo.atcloud.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Receives the alarms of the signed-in account: started after login, it tells the push server
 * (R.string.push_address) this phone's token and keeps the connection open. Each alarm, one JSON
 * line, becomes an AlarmMessage in alarList and opens MessageActivity with its fields as extras. The
 * connection ends with the service.
 */
public class PushService extends Service {
	/** The token that the phone logs in with is this prefix, a slash and the phone's id. */
	public static final String TOKEN_PREFIX = "Atcl";

	private static PushService instance;
	private Thread listener;
	private Socket socket;

	public static PushService getInstance() {
		if (instance == null)
			instance = new PushService();
		return instance;
	}

	public void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start keeps the running connection rather than opening a second one.
		if (listener == null || !listener.isAlive()) {
			listener = new Thread() {
				public void run() {
					listen();
				}
			};
			listener.start();
		}
		// START_STICKY asks Android to restart the service if it is killed, and that start
		// connects again.
		return START_STICKY;
	}

	private void listen() {
		// push_address must be "host:port".
		String[] address = getString(R.string.push_address).split(":");
		// Alarms are handled on the main thread, where activities are started and alarList is
		// changed.
		Handler handler = new Handler(Looper.getMainLooper());
		try (Socket socket = new Socket(address[0], Integer.parseInt(address[1]))) {
			// Kept so that onDestroy can close it; closing makes readLine throw, which ends this
			// thread.
			this.socket = socket;
			OutputStream out = socket.getOutputStream();
			// The login line is the token and a newline, so the server reads it as one line.
			out.write((TOKEN_PREFIX + "/" + MonitorApp.getIMEI() + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// readLine returns null once the server closes the connection; this thread then ends,
			// and only a new start command connects again.
			for (String line; (line = in.readLine()) != null;) {
				// A line that is not a JSON object throws here and ends the connection.
				final JsonObject alarm = JsonParser.parseString(line).getAsJsonObject();
				handler.post(new Runnable() {
					public void run() {
						alarm(alarm);
					}
				});
			}
		} catch (Exception e) {
			LogUtil.e(MonitorApp.tag, "push connection ended: " + e);
		}
	}

	private void alarm(JsonObject alarm) {
		// gid, channelId, type and alarmTime must all be present in the alarm.
		MonitorApp.mBeanCollections.alarList.add(new AlarmMessage(alarm.get("gid").getAsString(),
				alarm.get("channelId").getAsString(), alarm.get("type").getAsString(), alarm.get("alarmTime").getAsString()));
		// An alarm screen already open shows the next alarm when the current one is dismissed.
		if (!MessageActivity.showMessage) {
			Intent intent = new Intent(this, MessageActivity.class);
			// A service is not an activity, so the new activity needs a task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Every field becomes a string extra under its own name.
			for (String key : alarm.keySet())
				intent.putExtra(key, alarm.get(key).getAsString());
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
