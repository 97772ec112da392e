package host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Stand-in (the phone's clock): SystemClock.sleep on a background thread waits as on a phone, so
 * that what the thread posts afterwards comes when the app expects; on the main thread it moves
 * Robolectric's clock on, as Robolectric's own shadow does.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowPhoneClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long ms) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(ms);
			return;
		}
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// An interrupt ends this wait early; Android's SystemClock.sleep waits the full time.
			Thread.currentThread().interrupt();
		}
	}
}
