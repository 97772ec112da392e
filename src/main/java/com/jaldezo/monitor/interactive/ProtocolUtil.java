package com.jaldezo.monitor.interactive;

import android.util.Base64;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ThreadPoolUtil;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The protocol's encoding (Base64 of the JSON text; with a key, RC4 under that key and then Base64)
 * and the HTTP posts that carry it.
 */
public class ProtocolUtil {

	/**
	 * One client serves every post, so its connections and threads are shared.
	 */
	private static final OkHttpClient client = new OkHttpClient();
	private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

	public static String encoderJson(String json) {
		// NO_WRAP keeps the encoded body on one line, with no line breaks inside it.
		return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String encoderJson(String json, String key) {
		return Base64.encodeToString(rc4(json.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
	}

	/** Null for null, so that a failed post fails the caller's parse. */
	public static String decoderJson(String data) {
		if (data == null)
			return null;
		// trim drops whitespace around the text, such as a trailing newline in the response,
		// before it is decoded.
		return new String(Base64.decode(data.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public static String decoderJson(String data, String key) {
		if (data == null)
			return null;
		return new String(rc4(Base64.decode(data.trim(), Base64.DEFAULT), key), StandardCharsets.UTF_8);
	}

	private static byte[] rc4(byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("RC4");
			// RC4 is a stream cipher whose encryption and decryption are the same XOR with the key
			// stream, so ENCRYPT_MODE serves both encoderJson and decoderJson.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// Rethrows the checked exceptions of Cipher unchecked, so callers need no try.
			throw new IllegalStateException(e);
		}
	}

	/** Posts the encoded body; returns the response text, or null when the request fails. */
	public static String postOkHttp(String url, String body) {
		return send(url, RequestBody.create(TEXT, body));
	}

	public static String post(String url, String body) {
		return postOkHttp(url, body);
	}

	/** Posts from a worker thread and waits for it, so that it may be called on the main thread. */
	public static String postInThread(final String url, final String body) {
		try {
			return ThreadPoolUtil.getInstance().submit(new Callable<String>() {
				@Override
				public String call() {
					return postOkHttp(url, body);
				}
			}).get();
		} catch (Exception e) {
			// An interrupted wait and a failure in the worker both come back as null, the same as
			// a failed post.
			return null;
		}
	}

	/** Posts form parameters ("a=1&b=2") and returns the response text, or null on failure. */
	public static String requestData(String url, String params) {
		return send(url, RequestBody.create(FORM, params));
	}

	private static String send(String url, RequestBody body) {
		// try-with-resources closes the response, so its connection is released; the body must be
		// read inside the block.
		try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
			return response.body().string();
		} catch (Exception e) {
			LogUtil.e(MonitorApp.tag, "post " + url + " failed: " + e);
			return null;
		}
	}
}
