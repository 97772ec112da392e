package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.interactive.ProtocolUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Stand-in (cloud server): the URLs of ProtocolInteractive that the app calls, over the accounts, their cameras
 * (dlist), favourites (clist), security questions and validate codes it keeps, and the global-show
 * list with the pictures it serves. Seeded from stubs/cloud.json. Runs on one thread; the push
 * server asks it whom an alarm goes to.
 */
class CloudServer implements HttpHandler {
	private final JsonObject accounts;
	private final JsonObject vlist;
	private int nextId = 100;

	CloudServer(JsonObject seed) {
		accounts = seed.getAsJsonObject("accounts");
		vlist = seed.getAsJsonObject("vlist");
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			Servers.reply(ex, 200, picture(path), "image/png");
			return;
		}
		JsonObject q = JsonParser.parseString(ProtocolUtil.decoderJson(Servers.body(ex))).getAsJsonObject();
		JsonObject r = answer(path.substring(path.lastIndexOf('/') + 1), q, "http://" + ex.getRequestHeaders().getFirst("Host"));
		if (r == null)
			Servers.reply(ex, 404, new byte[0], "text/plain");
		else
			Servers.reply(ex, 200, ProtocolUtil.encoderJson(r.toString()).getBytes("UTF-8"), "text/plain");
	}

	private JsonObject answer(String op, JsonObject q, String base) {
		String ua = s(q, "ua");
		JsonObject acc = ua.isEmpty() ? null : accounts.getAsJsonObject(ua);
		JsonObject r = new JsonObject();
		int re = 1;
		switch (op) {
		case "reg.php":
			if (ua.isEmpty() || s(q, "up").isEmpty())
				re = 3;
			else if (acc != null)
				re = 4;
			else {
				acc = new JsonObject();
				for (String k : new String[] { "up", "securityQu", "securityAn" })
					acc.addProperty(k, s(q, k));
				acc.add("dlist", new JsonArray());
				acc.add("clist", new JsonArray());
				accounts.add(ua, acc);
			}
			break;
		case "sign.php":
			r.add("dlist", new JsonArray());
			r.add("clist", new JsonArray());
			if (ua.isEmpty() || s(q, "up").isEmpty())
				re = 3;
			else if (acc == null || !s(acc, "up").equals(s(q, "up")))
				re = 2;
			else if (s(acc, "stoken").length() > 0 && s(acc, "token").equals(s(q, "token")))
				re = 4; // this phone is still signed in
			else {
				re = s(acc, "stoken").length() > 0 ? 5 : 1; // 5: signed in on another phone, now moved here
				acc.addProperty("token", s(q, "token"));
				acc.addProperty("stoken", s(q, "stoken"));
				r.add("dlist", acc.get("dlist"));
				r.add("clist", acc.get("clist"));
			}
			break;
		case "devadd.php":
			if (ua.isEmpty() || s(q, "dev").isEmpty())
				re = 3;
			else if (acc == null)
				re = 5;
			else if (find(acc, "dlist", "devno", s(q, "dev")) != null)
				re = 6;
			else if (owner(s(q, "dev")) != null)
				re = 7;
			else {
				JsonObject d = new JsonObject();
				d.addProperty("did", String.valueOf(++nextId));
				d.addProperty("comid", "1");
				acc.getAsJsonArray("dlist").add(d);
				setDevice(d, q);
				r.addProperty("devid", s(d, "did"));
				r.addProperty("comid", s(d, "comid"));
			}
			break;
		case "devedit.php": {
			JsonObject d = acc == null ? null : find(acc, "dlist", "did", s(q, "did"));
			JsonObject same = acc == null ? null : find(acc, "dlist", "devno", s(q, "dev"));
			if (acc == null)
				re = 5;
			else if (d == null)
				re = 4;
			else if (same != null && same != d)
				re = 6;
			else
				setDevice(d, q);
			break;
		}
		case "devdel.php": {
			JsonObject d = acc == null ? null : find(acc, "dlist", "devno", s(q, "devno"));
			if (acc == null)
				re = 2;
			else if (d == null)
				re = 4;
			else {
				acc.getAsJsonArray("dlist").remove(d);
				JsonObject f;
				while ((f = find(acc, "clist", "devno", s(q, "devno"))) != null)
					acc.getAsJsonArray("clist").remove(f);
			}
			break;
		}
		case "vlist.php":
			if (!vlist.has(s(q, "tid")))
				re = 4;
			else if (vlist.getAsJsonArray(s(q, "tid")).size() == 0)
				re = 5;
			else {
				JsonArray list = vlist.getAsJsonArray(s(q, "tid")).deepCopy();
				for (JsonElement e : list)
					e.getAsJsonObject().addProperty("imgurl", base + "/img/" + s(e.getAsJsonObject(), "devno") + ".png");
				r.add("vlist", list);
			}
			break;
		case "uinfoedit.php":
			if (ua.isEmpty() || s(q, "userpwd").isEmpty())
				re = 3;
			else if (acc == null)
				re = 4;
			else if (!s(acc, "up").equals(s(q, "userpwd0")))
				re = 5;
			else
				acc.addProperty("up", s(q, "userpwd"));
			break;
		case "getpwd_e.php":
		case "getpwd_m.php":
		case "getpwd_security.php":
			r.addProperty("up", "");
			if (ua.isEmpty())
				re = 3;
			else if (acc == null)
				re = 4;
			else if (op.equals("getpwd_security.php") && (s(acc, "securityAn").isEmpty() || !s(acc, "securityAn").equals(s(q, "securityAn"))))
				re = 2;
			else if (op.equals("getpwd_e.php"))
				Servers.deliver("Mail to " + ua + ": your password is " + s(acc, "up"));
			else
				r.addProperty("up", s(acc, "up"));
			break;
		case "getSecurityQu.php":
			if (ua.isEmpty())
				re = 3;
			else if (acc == null)
				re = 4;
			else if (s(acc, "securityQu").isEmpty())
				re = 2;
			else {
				JsonObject info = new JsonObject();
				info.addProperty("securityQu", s(acc, "securityQu"));
				r.add("info", info);
			}
			break;
		case "editSecurity.php":
			if (ua.isEmpty() || s(q, "securityQu").isEmpty() || s(q, "securityAn").isEmpty())
				re = 3;
			else if (acc == null)
				re = 4;
			else if (!s(acc, "up").equals(s(q, "up")))
				re = 5;
			else {
				acc.addProperty("securityQu", s(q, "securityQu"));
				acc.addProperty("securityAn", s(q, "securityAn"));
			}
			break;
		case "quit.php":
			if (ua.isEmpty())
				re = 3;
			else if (acc == null)
				re = 4;
			else
				acc.remove("stoken");
			break;
		case "getcode.php":
			r.addProperty("code", "");
			if (ua.isEmpty())
				re = 3;
			else if (acc != null)
				re = 4;
			else {
				String code = String.format("%06d", new Random().nextInt(1000000));
				r.addProperty("code", code);
				Servers.deliver("Mail to " + ua + ": your validate code is " + code);
			}
			break;
		default:
			return null;
		}
		r.addProperty("re", re);
		return r;
	}

	/** The push token of the signed-in account that owns the camera, if its alarm push is on; else null. */
	synchronized String alarmToken(String gid) {
		for (Map.Entry<String, JsonElement> e : accounts.entrySet()) {
			JsonObject acc = e.getValue().getAsJsonObject(), d = find(acc, "dlist", "devno", gid);
			if (d != null && s(d, "pushflag").equals("1") && s(acc, "stoken").length() > 0)
				return s(acc, "token");
		}
		return null;
	}

	/** The fields of an add or edit request, as the device list keeps them. */
	private static void setDevice(JsonObject d, JsonObject q) {
		String[][] names = { { "devno", "dev" }, { "devname", "dname" }, { "devuser", "duser" }, { "devpwd", "dpwd" },
				{ "chanums", "dchanums" }, { "chaname", "chaname" }, { "gidtype", "gidtype" }, { "pushflag", "pushflag" } };
		for (String[] n : names)
			d.addProperty(n[0], s(q, n[1]));
	}

	private String owner(String devno) {
		for (Map.Entry<String, JsonElement> e : accounts.entrySet())
			if (find(e.getValue().getAsJsonObject(), "dlist", "devno", devno) != null)
				return e.getKey();
		return null;
	}

	private static JsonObject find(JsonObject acc, String list, String key, String value) {
		for (Iterator<JsonElement> it = acc.getAsJsonArray(list).iterator(); it.hasNext(); ) {
			JsonObject o = it.next().getAsJsonObject();
			if (s(o, key).equals(value))
				return o;
		}
		return null;
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** A plain picture for the camera named in the path: one colour per camera. */
	private static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 320, 180);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
