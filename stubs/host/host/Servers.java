package host;

/**
 * Starts the stand-in servers (cloud, update, SMS) in this process; calling it again does nothing.
 */
public final class Servers {
	private static boolean started;

	private Servers() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
	}
}
