package glnk.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in (camera SDK): the simulated cameras, read from stubs/cameras.txt on the class path.
 */
public final class Cameras {
	public static final class Camera {
		public final String gid;
		public final String user;
		public final String password;
		public final int channels;

		Camera(String gid, String user, String password, int channels) {
			this.gid = gid;
			this.user = user;
			this.password = password;
			this.channels = channels;
		}
	}

	private static Map<String, Camera> all;

	/** The listed cameras by GID (or host:port), in file order. */
	public static synchronized Map<String, Camera> all() {
		if (all == null) {
			all = new LinkedHashMap<>();
			try (InputStream in = Cameras.class.getResourceAsStream("/cameras.txt");
					BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null;) {
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#")) continue;
					String[] f = line.split("\\s+");
					all.put(f[0], new Camera(f[0], f[1], f[2], Integer.parseInt(f[3])));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return all;
	}

	public static Camera find(String gid) {
		return all().get(gid);
	}
}
