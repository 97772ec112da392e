package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in (SMS verification SDK): asks the verification service to text a code to a phone and
 * delivers that text the way the phone would show it: on standard output and in the log.
 */
public class SMSSDK {
	private static final int EVENT_GET_VERIFICATION_CODE = 2;
	private static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;
	private static final String SEND_URL = "https://api.sms.mob.com/sms/send";
	private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static String appkey;

	/**
	 * The context and appsecret are ignored in this stub, which keeps only the key for its
	 * requests, unlike the real SDK, which registers the app with both key and secret.
	 */
	public static void initSDK(Context context, String appkey, String appsecret) {
		SMSSDK.appkey = appkey;
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(final String zone, final String phone, Object listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int result = RESULT_ERROR;
				try {
					HttpsURLConnection conn = (HttpsURLConnection) new URL(SEND_URL).openConnection();
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) {
						out.write(("appkey=" + appkey + "&zone=" + zone + "&phone=" + URLEncoder.encode(phone, "UTF-8")).getBytes("UTF-8"));
					}
					String reply;
					try (InputStream in = conn.getInputStream()) {
						reply = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					}
					Matcher m = Pattern.compile("\"code\":\"(\\d+)\"").matcher(reply);
					if (m.find()) {
						String text = "SMS to +" + zone + " " + phone + ": your verification code is " + m.group(1);
						System.out.println(text);
						Log.i("SMSSDK", text);
						result = RESULT_COMPLETE;
					}
				} catch (Exception e) {
					Log.e("SMSSDK", "getVerificationCode failed: " + e);
				}
				for (EventHandler handler : handlers)
					handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, null);
			}
		}).start();
	}
}
