package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in (the servers): starts the cloud server (R.string.user_url), the update server (the
 * fixed host name of ProtocolInteractive.CHECK_VERSION_URL) and the SMS verification service
 * (api.sms.mob.com), both HTTPS on port 443, on 127.0.0.1, and the push server (PUSH_PORT). The host names reach 127.0.0.1 through
 * stubs/hosts (-Djdk.net.hosts.file); HTTPS uses the key store the build makes, named by
 * -Djavax.net.ssl.trustStore.
 */
public class Servers {
	public static final int CLOUD_PORT = 18087;
	/** The push server's port (R.string.push_address). */
	public static final int PUSH_PORT = 18088;
	private static final String UPDATE_KEY = "<rc4-key>";
	private static JsonObject update;
	/** SMS codes sent, by zone and phone. */
	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	/** Starts all servers once; later calls do nothing. */
	public static synchronized void start() {
		PhoneRunner.alarmHook = (gid, channel, type) -> System.out.println(alarm(gid, channel, type));
		// system properties are shared by every class loader; each Robolectric sandbox loads this class anew
		if (System.getProperty("host.servers.started") != null)
			return;
		try {
			JsonObject seed;
			try (InputStream in = Servers.class.getClassLoader().getResourceAsStream("cloud.json")) {
				seed = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
			}
			update = seed.getAsJsonObject("update");
			HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", CLOUD_PORT), 0);
			CloudServer cloudServer = new CloudServer(seed);
			cloud.createContext("/", cloudServer);
			new PushServer(cloudServer).start(PUSH_PORT);
			HttpsServer sms = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			sms.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			sms.createContext("/sms/", Servers::sms);
			sms.createContext("/", Servers::update);
			cloud.start();
			sms.start();
		} catch (Exception e) {
			throw new IllegalStateException("cannot start the servers", e);
		}
		System.setProperty("host.servers.started", "true");
	}

	private static SSLContext sslContext() throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore");
		if (store == null)
			throw new IllegalStateException("-Djavax.net.ssl.trustStore=target/sms.jks is not set");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(store)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** get_version.php answers the newest build (RC4-keyed protocol); the .apk path serves it. */
	private static void update(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String apk = "/" + update.get("appname").getAsString() + "-" + update.get("vername").getAsString() + ".apk";
		if (path.equals("/get_version.php")) {
			JsonObject q = JsonParser.parseString(ProtocolUtil.decoderJson(body(ex), UPDATE_KEY)).getAsJsonObject();
			JsonObject r = new JsonObject();
			boolean known = update.get("appname").getAsString().equals(q.get("appname").getAsString());
			r.addProperty("re", known ? 1 : 2);
			if (known) {
				for (String k : new String[] { "appname", "appos", "vercode", "vername", "buildtime" })
					r.add(k, update.get(k));
				r.addProperty("url", "https://" + ex.getRequestHeaders().getFirst("Host") + apk);
			}
			reply(ex, 200, ProtocolUtil.encoderJson(r.toString(), UPDATE_KEY).getBytes("UTF-8"), "text/plain");
		} else if (path.equals(apk)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
				zip.write(("Manifest-Version: 1.0\nVersion-Name: " + update.get("vername").getAsString() + "\n").getBytes("UTF-8"));
			}
			reply(ex, 200, bytes.toByteArray(), "application/vnd.android.package-archive");
		} else {
			reply(ex, 404, new byte[0], "text/plain");
		}
	}

	/** /sms/send texts a new code to zone+phone; /sms/verify answers status 200 for that code once. */
	private static void sms(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body(ex).split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String phone = p.get("zone") + " " + p.get("phone");
		String r;
		if (ex.getRequestURI().getPath().equals("/sms/send")) {
			String code = String.format("%04d", new Random().nextInt(10000));
			smsCodes.put(phone, code);
			r = "{\"status\":200,\"code\":\"" + code + "\"}";
		} else if (p.get("code") != null && p.get("code").equals(smsCodes.get(phone))) {
			smsCodes.remove(phone);
			r = "{\"status\":200}";
		} else {
			r = "{\"status\":468}";
		}
		reply(ex, 200, r.getBytes("UTF-8"), "application/json");
	}

	/** Raises an alarm for the camera at the push server; returns what the server did. */
	public static String alarm(String gid, String channel, String type) {
		return PushServer.raise(gid, channel, type);
	}

	/** Shows a mail or message the servers send, where the user of the runner reads it. */
	static void deliver(String text) {
		System.out.println(text);
	}

	static String body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
		}
		ShadowPhoneTraffic.moved(out.size(), 0);
		return out.toString("UTF-8");
	}

	static void reply(HttpExchange ex, int status, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ShadowPhoneTraffic.moved(0, data.length);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
