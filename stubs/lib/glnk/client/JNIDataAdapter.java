package glnk.client;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (camera SDK): joins a listener to a DataChannel. The native side calls back through
 * postEventFromNative with the weak reference that DataChannel gave to native_setup, an event code
 * of DataChannel (or one of the data codes below) and the callback's arguments in order; the
 * listener gets the callback on the main thread.
 */
public final class JNIDataAdapter {
	public static final int VOD_ONSEARCH_ITEM = 40;
	public static final int DATA_VIDEO = 100;
	public static final int DATA_AUDIO = 101;
	public static final int DATA_IOCTRL = 102;

	private static final Map<Long, IDataSourceForJava> listeners = new ConcurrentHashMap<>();

	private final long context;

	public JNIDataAdapter(IDataSourceForJava l, DataChannel c) {
		context = c.getChannelContext();
		listeners.put(context, l);
	}

	public void release() {
		listeners.remove(context);
	}

	public static void postEventFromNative(Object channelRef, final int what, final Object... a) {
		DataChannel c = (DataChannel) ((WeakReference<?>) channelRef).get();
		if (c == null) {
			return;
		}
		final long ctx = c.getChannelContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				IDataSourceForJava l = listeners.get(ctx);
				if (l != null) {
					dispatch(l, what, a);
				}
			}
		});
	}

	private static void dispatch(IDataSourceForJava l, int what, Object[] a) {
		switch (what) {
		case DataChannel.CHANNEL_ONCONNECTING:
			l.onConnecting();
			break;
		case DataChannel.CHANNEL_ONCONNECTED:
			l.onConnected(i(a, 0), (String) a[1], i(a, 2));
			break;
		case DataChannel.CHANNEL_ONDISCONNECTED:
			l.onDisconnected(i(a, 0));
			break;
		case DataChannel.CHANNEL_ONAUTH:
			l.onAuthorized(i(a, 0));
			break;
		case DataChannel.CHANNEL_ONTALK_RESP:
			l.onTalkingResp(i(a, 0), i(a, 1), i(a, 2), i(a, 3), i(a, 4));
			break;
		case VOD_ONSEARCH_ITEM:
			l.onRemoteFileSearchItem((String) a[0], i(a, 1), i(a, 2), i(a, 3), i(a, 4), i(a, 5), i(a, 6), i(a, 7),
					i(a, 8), i(a, 9), i(a, 10), i(a, 11), i(a, 12), i(a, 13), i(a, 14), i(a, 15));
			break;
		case DataChannel.VOD_ONSEARCH_RESP:
			l.onRemoteFileSearchResp(i(a, 0), i(a, 1));
			break;
		case DataChannel.VOD_ONREMOTEFILE_RESP:
			l.onRemoteFileResp(i(a, 0), i(a, 1), i(a, 2));
			break;
		case DataChannel.VOD_ONREMOTEFILE_CTRL_RESP:
			l.onRemoteFileCtrlResp(i(a, 0), i(a, 1));
			break;
		case DataChannel.VOD_ONREMOTEFILE_EOF:
			l.onRemoteFileEOF();
			break;
		case DATA_VIDEO:
			l.onVideoData((byte[]) a[0], i(a, 1), i(a, 2), (Boolean) a[3]);
			break;
		case DATA_AUDIO:
			l.onAudioData((byte[]) a[0], i(a, 1));
			break;
		case DATA_IOCTRL:
			l.onIOCtrl(i(a, 0), (byte[]) a[1]);
			break;
		}
	}

	private static int i(Object[] a, int n) {
		return (Integer) a[n];
	}
}
