package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;

/**
 * Stand-in (push server): a phone connects and sends its push token on one line; an alarm raised
 * for a camera goes, as one JSON line, to the phone of the signed-in account that owns the camera
 * when the camera's alarm push is on. A line "ALARM GID CHANNEL TYPE" raises one (the runner's alarm
 * command, through any class loader) and is answered with what was done.
 */
class PushServer {
	private final CloudServer cloud;
	/** The open connections of the phones, by token. */
	private final Map<String, OutputStream> phones = new HashMap<String, OutputStream>();

	PushServer(CloudServer cloud) {
		this.cloud = cloud;
	}

	void start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s), "push-connection");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "push-server");
		accept.setDaemon(true);
		accept.start();
	}

	private void serve(Socket s) {
		String token = null;
		OutputStream out = null;
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null)
				return;
			if (line.startsWith("ALARM ")) {
				String[] w = line.split(" ", 4);
				socket.getOutputStream().write((alarm(w[1], w[2], w[3]) + "\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
			token = line;
			ShadowPhoneTraffic.moved(line.length() + 1, 0);
			out = socket.getOutputStream();
			synchronized (phones) {
				phones.put(token, out);
			}
			while (in.readLine() != null)
				;
		} catch (IOException e) {
			// the phone went away
		} finally {
			synchronized (phones) {
				phones.remove(token, out);
			}
		}
	}

	private String alarm(String gid, String channel, String type) {
		String token = cloud.alarmToken(gid);
		if (token == null)
			return "no signed-in account has alarm push on for " + gid;
		JsonObject a = new JsonObject();
		a.addProperty("gid", gid);
		a.addProperty("channelId", channel);
		a.addProperty("type", type);
		a.addProperty("alarmTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		a.addProperty("alarminfo", type + " on channel " + channel);
		a.addProperty("recordName", "");
		synchronized (phones) {
			OutputStream out = phones.get(token);
			try {
				if (out == null)
					return "no phone listens for " + token;
				byte[] bytes = (a + "\n").getBytes(StandardCharsets.UTF_8);
				out.write(bytes);
				ShadowPhoneTraffic.moved(0, bytes.length);
				out.flush();
			} catch (IOException e) {
				phones.remove(token);
				return "the phone of " + token + " went away";
			}
		}
		return "alarm sent to " + token;
	}

	/** Raises an alarm at the push server of this machine and returns its answer. */
	static String raise(String gid, String channel, String type) {
		try (Socket s = new Socket("127.0.0.1", Servers.PUSH_PORT)) {
			s.getOutputStream().write(("ALARM " + gid + " " + channel + " " + type + "\n").getBytes(StandardCharsets.UTF_8));
			return new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
		} catch (IOException e) {
			return "no push server: " + e;
		}
	}
}
