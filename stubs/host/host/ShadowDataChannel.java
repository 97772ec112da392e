package host;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import glnk.client.DataChannel;
import glnk.client.JNIDataAdapter;
import glnk.client.RecPlayCtrl;
import glnk.io.Cameras;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import make.r2d2.serialization.NArchive;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in (camera SDK's native library): the native side of glnk.client.DataChannel, served by
 * the simulated cameras of stubs/cameras.txt. It connects and authorizes a channel, sends live
 * frames (stream type 1), finds and plays recordings (stream type 2) and answers device info, PTZ,
 * talk and video mode requests. Its timing runs on the main looper's clock.
 */
@Implements(DataChannel.class)
public class ShadowDataChannel {
	private static final int FRAME_MS = 200;
	private static final int VIDEOMODE_REQ = 0x01AF, VIDEOMODE_RSP = 0x01B0;
	private static final AtomicLong contexts = new AtomicLong();
	private static final String NAME_TIME = "yyyyMMddHHmmss";

	@RealObject
	private DataChannel real;
	private Object self;
	private Handler handler;
	private Cameras.Camera camera;
	private String user, password;
	private int channel, streamType, port;
	private boolean running, authorized;
	private int width = 640, height = 360, frameIndex;
	// the recording being played
	private String file;
	private long fileStart;
	private int fileLength, position;
	private float speed = 1;
	private boolean paused;
	private final Runnable tick = this::tick;

	@Implementation
	protected void native_setup(Object self, long providerHandle) {
		this.self = self;
		handler = new Handler(Looper.getMainLooper());
		ReflectionHelpers.setField(real, "mNativeContext", contexts.incrementAndGet());
	}

	@Implementation
	protected synchronized int native_setMetaData(byte[] gid, byte[] uname, byte[] passwd, int channelNO,
			int streamType, int dataType) {
		return meta(new String(gid), uname, passwd, channelNO, streamType);
	}

	@Implementation
	protected synchronized int native_setMetaData2(String host, int port, byte[] uname, byte[] passwd,
			int channelNO, int streamType, int dataType) {
		this.port = port;
		return meta(host + ":" + port, uname, passwd, channelNO, streamType);
	}

	private int meta(String gid, byte[] uname, byte[] passwd, int channelNO, int streamType) {
		camera = Cameras.find(gid);
		user = new String(uname);
		password = new String(passwd);
		channel = channelNO;
		this.streamType = streamType;
		return 0;
	}

	@Implementation
	protected void native_setReconnectable(boolean reconn) {
	}

	@Implementation
	protected void native_setModeChangeable(boolean chg) {
	}

	@Implementation
	protected synchronized int native_start() {
		running = true;
		emit(DataChannel.CHANNEL_ONCONNECTING);
		later(this::connect, 100);
		return 0;
	}

	private synchronized void connect() {
		if (!running) {
			return;
		}
		if (camera == null) {
			running = false;
			emit(DataChannel.CHANNEL_ONDISCONNECTED, -1);
			return;
		}
		// 4: LAN TCP to an address, 256: relayed TCP to a GID
		emit(DataChannel.CHANNEL_ONCONNECTED, port != 0 ? 4 : 256, "127.0.0.1", port);
		authorized = camera.user.equals(user) && camera.password.equals(password);
		emit(DataChannel.CHANNEL_ONAUTH, authorized ? 1 : 0);
		if (!authorized) {
			running = false;
			emit(DataChannel.CHANNEL_ONDISCONNECTED, -2);
		} else if (streamType == 1) {
			later(tick, FRAME_MS);
		}
	}

	private synchronized void tick() {
		if (!running) {
			return;
		}
		if (streamType == 1) {
			frame(frameIndex * FRAME_MS, System.currentTimeMillis());
			emit(JNIDataAdapter.DATA_AUDIO, new byte[8000 * 2 * FRAME_MS / 1000], frameIndex * FRAME_MS);
		} else if (file != null && !paused) {
			frame(position, fileStart + position);
			position += (int) (FRAME_MS * speed);
			if (position >= fileLength) {
				file = null;
				emit(DataChannel.VOD_ONREMOTEFILE_EOF);
				return;
			}
		} else {
			return;
		}
		later(tick, FRAME_MS);
	}

	private void frame(int timestamp, long time) {
		String text = String.format(Locale.US, "%d %d %s  CH%d  %tF %<tT", width, height, camera.gid, channel + 1,
				time);
		emit(JNIDataAdapter.DATA_VIDEO, text.getBytes(), frameIndex, timestamp, frameIndex++ % 25 == 0);
	}

	@Implementation
	protected synchronized void native_stop() {
		running = false;
		authorized = false;
		file = null;
		handler.removeCallbacksAndMessages(this);
	}

	@Implementation
	protected void native_release() {
		native_stop();
	}

	@Implementation
	protected String native_getDeviceInfo() {
		Cameras.Camera c = camera;
		return c == null ? "{}"
				: String.format("{\"channels\":\"%d\",\"comid\":\"%s\",\"goosvr\":\"127.0.0.1\"}", c.channels, c.gid);
	}

	@Implementation
	protected synchronized int native_sendPTZCmd(int cmd, int arg) {
		return authorized ? 0 : -1;
	}

	/** 1 starts talking, 2 stops; a start is answered with the camera's sound format. */
	@Implementation
	protected synchronized int native_sendTalkCmd(int cmd) {
		if (!authorized || (cmd != 1 && cmd != 2)) {
			return -1;
		}
		if (cmd == 1) {
			emit(DataChannel.CHANNEL_ONTALK_RESP, 0, 0, 1, 8000, 16);
		}
		return 0;
	}

	/** A video mode request (int, short channel, short, int mode) sets the picture size. */
	@Implementation
	protected synchronized int native_sendData2(int type, byte[] data) {
		if (!authorized || type != VIDEOMODE_REQ || data.length < 12) {
			return -1;
		}
		ShadowPhoneTraffic.moved(data.length, 0);
		int mode = ByteBuffer.wrap(data, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		width = mode == 7 ? 1280 : mode == 5 ? 320 : mode == 4 ? 160 : 640;
		height = width * 9 / 16;
		byte[] rsp = new byte[12];
		NArchive ar = NArchive.createFromBuffer(rsp, false);
		ar.writeInt(0);
		ar.writeShort((short) channel);
		ar.writeShort((short) 0);
		ar.writeInt(mode);
		emit(JNIDataAdapter.DATA_IOCTRL, VIDEOMODE_RSP, rsp);
		return 0;
	}

	/**
	 * Each channel records once an hour, from minute 10 + 3 * channel, for 5, 10 or 15 minutes by
	 * the hour. The recordings starting inside the range are reported newest first, then their
	 * count.
	 */
	@Implementation
	protected synchronized int native_searchRemoteFile(long channelMask, int typeMask, int startYear,
			int startMonth, int startDay, int startHour, int startMintue, int startSecond, int endYear, int endMonth,
			int endDay, int endHour, int endMintue, int endSecond) {
		if (!authorized) {
			return -1;
		}
		Calendar from = time(startYear, startMonth, startDay, startHour, startMintue, startSecond);
		Calendar to = time(endYear, endMonth, endDay, endHour, endMintue, endSecond);
		List<Object[]> items = new ArrayList<>();
		for (int ch = 0; ch < camera.channels; ch++) {
			if ((channelMask >> ch & 1) == 0) {
				continue;
			}
			Calendar hour = (Calendar) from.clone();
			hour.set(Calendar.MINUTE, 0);
			hour.set(Calendar.SECOND, 0);
			for (; !hour.after(to); hour.add(Calendar.HOUR_OF_DAY, 1)) {
				Calendar s = (Calendar) hour.clone();
				s.add(Calendar.MINUTE, 10 + 3 * ch);
				if (s.before(from) || s.after(to)) {
					continue;
				}
				int seconds = (5 + 5 * (s.get(Calendar.HOUR_OF_DAY) % 3)) * 60;
				Calendar e = (Calendar) s.clone();
				e.add(Calendar.SECOND, seconds);
				String name = ch + "_" + new SimpleDateFormat(NAME_TIME, Locale.US).format(s.getTime()) + "_" + seconds;
				items.add(0, new Object[] { name, 1, s.get(Calendar.YEAR), s.get(Calendar.MONTH) + 1,
						s.get(Calendar.DAY_OF_MONTH), s.get(Calendar.HOUR_OF_DAY), s.get(Calendar.MINUTE), 0, 0,
						e.get(Calendar.YEAR), e.get(Calendar.MONTH) + 1, e.get(Calendar.DAY_OF_MONTH),
						e.get(Calendar.HOUR_OF_DAY), e.get(Calendar.MINUTE), e.get(Calendar.SECOND), 0 });
			}
		}
		for (Object[] item : items) {
			emit(JNIDataAdapter.VOD_ONSEARCH_ITEM, item);
		}
		emit(DataChannel.VOD_ONSEARCH_RESP, 0, items.size());
		return 0;
	}

	private static Calendar time(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c;
	}

	/** Plays a recording named by the search: CHANNEL_yyyyMMddHHmmss_SECONDS. */
	@Implementation
	protected synchronized int native_remoteFileRequest(String filename) {
		if (!authorized || streamType != 2) {
			return -1;
		}
		String[] f = filename.split("_");
		try {
			fileStart = new SimpleDateFormat(NAME_TIME, Locale.US).parse(f[1]).getTime();
			fileLength = Integer.parseInt(f[2]) * 1000;
		} catch (ParseException | RuntimeException e) {
			emit(DataChannel.VOD_ONREMOTEFILE_RESP, 1, -1, 0);
			return -1;
		}
		file = filename;
		position = 0;
		paused = false;
		emit(DataChannel.VOD_ONREMOTEFILE_RESP, 1, 0, fileLength / 1000);
		handler.removeCallbacks(tick);
		later(tick, FRAME_MS);
		return 0;
	}

	/** Seek to a percentage of the recording, pause, resume, or play faster (plus) or slower (minus). */
	@Implementation
	protected synchronized int native_remoteFileCtrlRequest(int ctrlCmd, int cmdValue, int reqStartime,
			int reqEndtime) {
		if (file == null) {
			return -1;
		}
		if (ctrlCmd == RecPlayCtrl.Play_Ctrl_SeekTo.value()) {
			position = (int) ((long) fileLength * cmdValue / 100);
		} else if (ctrlCmd == RecPlayCtrl.Play_Ctrl_Plus.value()) {
			speed = Math.max(cmdValue, 1);
		} else if (ctrlCmd == RecPlayCtrl.Play_Ctrl_Minus.value()) {
			speed = 1f / Math.max(cmdValue, 1);
		} else if (ctrlCmd == RecPlayCtrl.Play_Ctrl_Pause.value()) {
			paused = true;
		} else if (ctrlCmd == RecPlayCtrl.Play_Ctrl_Resume.value()) {
			paused = false;
			handler.removeCallbacks(tick);
			later(tick, FRAME_MS);
		} else {
			return -1;
		}
		emit(DataChannel.VOD_ONREMOTEFILE_CTRL_RESP, 0, ctrlCmd);
		return 0;
	}

	private void later(Runnable r, long ms) {
		handler.postAtTime(r, this, SystemClock.uptimeMillis() + ms);
	}

	private void emit(int what, Object... args) {
		for (Object a : args) {
			if (a instanceof byte[]) {
				ShadowPhoneTraffic.moved(0, ((byte[]) a).length);
			}
		}
		JNIDataAdapter.postEventFromNative(self, what, args);
	}
}
