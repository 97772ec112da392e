package host;

import android.net.TrafficStats;
import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * Stand-in (the phone's traffic counters): TrafficStats answers, for the app's uid, the bytes that
 * the app has sent to and received from the stand-in servers and cameras, which count them as they
 * move; Robolectric's own shadow answers the rest.
 */
@Implements(TrafficStats.class)
public class ShadowPhoneTraffic extends ShadowTrafficStats {
	/** Counts bytes the app sent and received. */
	public static void moved(long sent, long received) {
		counter("tx").addAndGet(sent);
		counter("rx").addAndGet(received);
	}

	// kept where every class loader finds them, as the servers serve every Robolectric sandbox
	private static AtomicLong counter(String name) {
		return (AtomicLong) System.getProperties().computeIfAbsent("host.traffic." + name, k -> new AtomicLong());
	}

	@Implementation
	protected static long getUidRxBytes(int uid) {
		// Only bytes reported through moved count here; Android counts all of the uid's network
		// traffic.
		return uid == Process.myUid() ? counter("rx").get() : TrafficStats.UNSUPPORTED;
	}

	@Implementation
	protected static long getUidTxBytes(int uid) {
		return uid == Process.myUid() ? counter("tx").get() : TrafficStats.UNSUPPORTED;
	}
}
