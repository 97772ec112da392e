package glnk.io;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in (camera SDK's service): keeps the added GIDs and, once started, reports each to the
 * status listener as online when it is a simulated camera (stubs/cameras.txt) and offline otherwise,
 * and again at the auto-update interval while that is on.
 */
public class GlnkService {
	public static final int ONLINE = 1;
	public static final int OFFLINE = -1;

	private static GlnkService instance;

	private final Set<String> gids = new LinkedHashSet<>();
	private OnDeviceStatusChangedListener listener;
	private boolean started;
	private Timer autoUpdate;

	public static synchronized GlnkService getInstance() {
		if (instance == null) {
			instance = new GlnkService();
		}
		return instance;
	}

	public static String getGlnkIOVersion() {
		return "stub";
	}

	public static String getGlnkBuildDate() {
		return "2026-12-12";
	}

	public int init(Context context, String sID1, String sID2, String sID3, int iplatform, int iosidx) {
		return 0;
	}

	public int start() {
		started = true;
		reportAll();
		return 0;
	}

	public int addGID(String gid, String sIP, short wPort1, short wPort2) {
		synchronized (gids) {
			gids.add(gid);
		}
		if (started) {
			report(gid);
		}
		return 0;
	}

	public void setOnDeviceStatusChangedListener(OnDeviceStatusChangedListener l) {
		listener = l;
		if (started) {
			reportAll();
		}
	}

	/** The cameras that answer a search of the local network: the simulated ones that have a GID. */
	public String[] searchLan() {
		List<String> found = new ArrayList<>();
		for (String gid : Cameras.all().keySet()) {
			if (gid.indexOf(':') < 0) {
				found.add(gid);
			}
		}
		return found.toArray(new String[0]);
	}

	/** The push server of a camera: its alarms come through the app's push service. */
	public String GetPushSvrInfo(String sDevId) {
		return Cameras.find(sDevId) == null ? "" : sDevId;
	}

	public int setNeedKeepHole(boolean keep) {
		return 0;
	}

	public synchronized int setStatusAutoUpdate(boolean sau, int intervalMs) {
		if (autoUpdate != null) {
			autoUpdate.cancel();
			autoUpdate = null;
		}
		if (sau) {
			autoUpdate = new Timer("glnk-status", true);
			autoUpdate.schedule(new TimerTask() {
				public void run() {
					if (started) {
						reportAll();
					}
				}
			}, intervalMs, intervalMs);
		}
		return 0;
	}

	public void release() {
		started = false;
		setStatusAutoUpdate(false, 0);
		synchronized (gids) {
			gids.clear();
		}
		synchronized (GlnkService.class) {
			instance = null;
		}
	}

	private void reportAll() {
		String[] all;
		synchronized (gids) {
			all = gids.toArray(new String[0]);
		}
		for (String gid : all) {
			report(gid);
		}
	}

	private void report(String gid) {
		OnDeviceStatusChangedListener l = listener;
		if (l != null) {
			l.onChanged(gid, Cameras.find(gid) != null ? ONLINE : OFFLINE);
		}
	}
}
