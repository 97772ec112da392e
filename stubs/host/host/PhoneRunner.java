package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ComponentCallbacks2;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Stand-in (the phone): runs the launcher, or the activity named on the command line, under
 * Robolectric with the stand-in servers, and drives it by commands read from standard input. The
 * phone has an id, plays sounds and is on Wi-Fi; services that the app starts run, and the app binds
 * to them; a singleTask activity gets new intents. A run keeps the app's storage in target/phone for
 * the next. Tests drive the app through it too (start, command, top, find), from empty storage.
 * Run as {@code java -cp <test class path> host.PhoneRunner [ActivityClass]}; type {@code help}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneRunner {
	/** What the push server does on {@code alarm GID CHANNEL TYPE}; the push server sets it. */
	public interface AlarmHook {
		void alarm(String gid, String channel, String type);
	}

	public static AlarmHook alarmHook;

	private static final String HELP = "commands: show | tap ID | type ID TEXT | item ID N | long ID N"
			+ " | drag ID DX [DY] | dialog positive|negative|neutral|TEXT | back | home | rotate | wait MS"
			+ " | alarm GID CHANNEL TYPE | shot FILE.png | quit  (ID: an id name, android:NAME, a visible text,"
			+ " or the class name of a view with neither; ID#N: the Nth of them, from 0)";
	/** Where the runner keeps the app's storage between its runs, as a phone keeps it between starts of the app. */
	private static final Path KEPT = Paths.get("target", "phone");

	/** An activity on the back stack and the request code it was started with. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final List<Screen> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private Application app;
	private int toasts;

	public static void main(String[] args) {
		if (args.length > 0) {
			System.setProperty("phone.activity", args[0]);
		}
		Result result = JUnitCore.runClasses(PhoneRunner.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application phoneApp = RuntimeEnvironment.getApplication();
		Path data = phoneApp.getDataDir().toPath(), external = phoneApp.getExternalFilesDir(null).toPath();
		copy(KEPT.resolve("data"), data);
		copy(KEPT.resolve("external"), external);
		try {
			commands();
		} finally {
			stopServices();
			delete(KEPT);
			copy(data, KEPT.resolve("data"));
			copy(external, KEPT.resolve("external"));
		}
	}

	/** Copies the files of a folder into another. */
	private static void copy(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			return;
		}
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void delete(Path dir) throws IOException {
		if (Files.isDirectory(dir)) {
			try (Stream<Path> files = Files.walk(dir)) {
				files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		}
	}

	/** Reads and carries out commands until the input ends, quit, or the app closes. */
	private void commands() throws Exception {
		if (!start(System.getProperty("phone.activity"))) {
			return;
		}
		boolean echo = System.console() == null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			if (echo) {
				System.out.println("> " + line);
			}
			if (line.equals("quit") || line.equals("exit")) {
				break;
			}
			try {
				command(line);
			} catch (Exception e) {
				System.out.println("error: " + e);
				e.printStackTrace();
			}
			System.out.flush();
		}
	}

	/** Starts the servers and the activity (the launcher for null); false if it cannot start. Tests drive the app with it too. */
	public boolean start(String name) throws Exception {
		Servers.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		// Every run reports this one fixed ANDROID_ID, unlike a real phone, where the value
		// differs between devices.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17e0c3d2f14b6e");
		// Every source prepares at once and lasts one second, unlike MediaPlayer on a phone, which
		// fails on a source it cannot play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // it plays any sound
		Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		if (!launch(intent, -1)) {
			return false;
		}
		settle();
		return true;
	}

	/** Carries out one command, then runs what is due and follows the activities. */
	public void command(String line) throws Exception {
		command(line, line.split("\\s+", 3));
		settle();
	}

	private void command(String line, String[] w) throws Exception {
		Activity top = top();
		switch (w[0]) {
		case "show":
			show();
			break;
		case "tap":
			View tapped = find(line.split("\\s+", 2)[1]);
			// a finger on a view that takes no clicks taps what holds it
			while (!tapped.isClickable() && tapped.getParent() instanceof View && !(tapped.getParent() instanceof AdapterView)) {
				tapped = (View) tapped.getParent();
			}
			tapped.performClick();
			break;
		case "type":
			((TextView) find(w[1])).setText(w.length > 2 ? w[2] : "");
			break;
		case "item":
		case "long":
			item(find(w[1]), Integer.parseInt(w[2]), w[0].equals("long"));
			break;
		case "drag":
			String[] move = line.split("\\s+");
			View bar = find(move[1]);
			bar.draw(new Canvas(Bitmap.createBitmap(Math.max(bar.getWidth(), 1), Math.max(bar.getHeight(), 1),
					Bitmap.Config.ARGB_8888))); // it is on the screen, drawn, when the finger comes
			float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f, dx = Float.parseFloat(move[2]);
			float dy = move.length > 3 ? Float.parseFloat(move[3]) : 0;
			long t = SystemClock.uptimeMillis();
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
			break;
		case "dialog":
			String b = line.substring(6).trim();
			int button = b.equals("positive") ? AlertDialog.BUTTON_POSITIVE : b.equals("negative")
					? AlertDialog.BUTTON_NEGATIVE : b.equals("neutral") ? AlertDialog.BUTTON_NEUTRAL : 0;
			List<Dialog> dialogs = dialogs();
			Dialog d = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
			if (d == null) {
				System.out.println("no dialog is open");
			} else if (button != 0 && d instanceof AlertDialog) {
				((AlertDialog) d).getButton(button).performClick();
			} else {
				View v = find(d.getWindow().getDecorView(), 0, b, new int[1]);
				if (v == null) {
					System.out.println("no button " + b + " in the dialog");
				} else {
					v.performClick();
				}
			}
			break;
		case "back":
			List<Dialog> open = dialogs();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (open.isEmpty()) {
					top.dispatchKeyEvent(key);
				} else {
					open.get(open.size() - 1).dispatchKeyEvent(key);
				}
			}
			break;
		case "home":
			// the app goes to the background, all its screens hidden, and its icon brings it back
			ActivityController<? extends Activity> shown = stack.get(stack.size() - 1).controller;
			shown.pause().stop();
			List<ComponentCallbacks2> told = new ArrayList<>();
			told.add(app);
			for (Screen s : stack) {
				told.add(s.controller.get());
			}
			for (ServiceController<? extends Service> s : services.values()) {
				told.add(s.get());
			}
			for (ComponentCallbacks2 c : told) {
				c.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
			}
			// Unlike a real home press, the app is back in front at once: only the top screen is
			// paused and stopped, and it is restarted and resumed right after the trim call.
			shown.restart().resume();
			break;
		case "rotate":
			boolean land = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
			stack.get(stack.size() - 1).controller.configurationChange().visible();
			System.out.println(land ? "portrait" : "landscape");
			break;
		case "wait":
			long end = System.currentTimeMillis() + Long.parseLong(w[1]);
			for (long left; (left = end - System.currentTimeMillis()) > 0 && !stack.isEmpty();) {
				Thread.sleep(Math.min(left, 50));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 50)));
				settle();
			}
			break;
		case "alarm":
			if (alarmHook == null) {
				System.out.println("no push server runs");
			} else {
				String[] a = line.split("\\s+", 4);
				alarmHook.alarm(a[1], a[2], a[3]);
			}
			break;
		case "shot":
			shot(top, w[1]);
			break;
		default:
			System.out.println(HELP);
		}
	}

	/** Runs what is due on the main looper, then follows started and finished activities. */
	private void settle() throws Exception {
		for (boolean changed = true; changed && !stack.isEmpty();) {
			shadowOf(Looper.getMainLooper()).idle();
			changed = false;
			for (Intent s; (s = shadowOf(app).getNextStartedService()) != null;) {
				startService(s);
				changed = true;
			}
			List<ShadowActivity.IntentForResult> started = new ArrayList<>();
			for (ShadowActivity.IntentForResult s; (s = shadowOf(top()).getNextStartedActivityForResult()) != null;) {
				started.add(0, s);
			}
			for (ShadowActivity.IntentForResult s : started) {
				changed |= launch(s.intent, s.requestCode);
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen s = stack.get(i);
				Activity a = s.controller.get();
				if (!a.isFinishing()) {
					continue;
				}
				changed = true;
				stack.remove(i);
				boolean wasTop = i == stack.size();
				if (wasTop) {
					s.controller.pause();
				}
				if (wasTop && i > 0) {
					Screen back = stack.get(i - 1);
					back.controller.restart();
					if (s.requestCode >= 0) {
						shadowOf(back.controller.get()).callOnActivityResult(s.requestCode,
								shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					}
					back.controller.resume();
					System.out.println("now: " + back.controller.get().getClass().getName());
				}
				if (wasTop) {
					s.controller.stop();
				}
				s.controller.destroy();
			}
		}
		if (stack.isEmpty()) {
			System.out.println("no activity left: the app has closed");
		}
	}

	/** Ends the services that run (as the system does when the app's process goes). */
	public void stopServices() {
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
	}

	/** Creates the service the intent names once, and gives it each start. */
	private void startService(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		ServiceController<? extends Service> c = services.get(name);
		if (c == null) {
			c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
			services.put(name, c);
			// bindService hands the app this service's binder
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(intent.getComponent()),
					intent.getComponent(), c.get().onBind(intent));
			System.out.println("service: " + name);
		}
		// The start id given is the number of services created so far. On Android each start of a
		// service gets a new id, so here repeated starts of one service share an id.
		c.startCommand(0, services.size());
	}

	/**
	 * Creates and resumes the activity the intent names, on top of the current one; a singleTask
	 * activity already on the stack comes to the top instead and gets the intent.
	 */
	private boolean launch(Intent intent, int requestCode) {
		String name = intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(name).asSubclass(Activity.class);
		} catch (Exception | LinkageError e) {
			System.out.println(name == null ? "started outside the app: " + intent : "cannot start " + name + ": " + e);
			return false;
		}
		boolean first = stack.isEmpty();
		int at = stack.size() - 1;
		try {
			// Only singleTask is honoured. A singleTop activity already on top gets a new instance
			// here, where Android would hand it the intent instead, and an activity whose info
			// cannot be read is launched as standard.
			if (app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
				at = -1;
			}
		} catch (Exception e) {
			at = -1;
		}
		while (at >= 0 && stack.get(at).controller.get().getClass() != cls) {
			at--;
		}
		if (at >= 0) {
			ActivityController<? extends Activity> c = stack.get(at).controller;
			if (at == stack.size() - 1) {
				c.pause();
			} else {
				stack.get(stack.size() - 1).controller.pause().stop();
				while (stack.size() > at + 1) {
					stack.remove(stack.size() - 1).controller.destroy();
				}
				c.restart();
			}
			c.newIntent(intent).resume();
			System.out.println("now: " + cls.getName() + " (new intent)");
			return true;
		}
		if (!first) {
			stack.get(stack.size() - 1).controller.pause();
		}
		stack.add(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
		if (!first) {
			stack.get(stack.size() - 2).controller.stop();
		}
		System.out.println("now: " + cls.getName());
		return true;
	}

	public Activity top() {
		return stack.get(stack.size() - 1).controller.get();
	}

	/** The open dialogs of the foreground activity, the topmost last. */
	private List<Dialog> dialogs() {
		List<Dialog> list = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (d.isShowing() && c == top()) {
				list.add(d);
			}
		}
		return list;
	}

	/**
	 * The first visible view with the id name (or showing the text, or of the class), in the dialogs first;
	 * NAME#N the Nth of them (from 0). android:edit names also an edit field that has no id.
	 */
	public View find(String name) {
		int[] skip = { 0 };
		int hash = name.lastIndexOf('#');
		if (hash > 0 && name.substring(hash + 1).matches("\\d+")) {
			skip[0] = Integer.parseInt(name.substring(hash + 1));
			name = name.substring(0, hash);
		}
		Resources r = app.getResources();
		int id = name.startsWith("android:") ? r.getIdentifier(name.substring(8), "id", "android")
				: r.getIdentifier(name, "id", app.getPackageName());
		if (id == 0) {
			id = r.getIdentifier(name, "drawable", app.getPackageName()); // views the code numbers by their picture
		}
		List<Dialog> dialogs = dialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = find(dialogs.get(i).getWindow().getDecorView(), id, name, skip);
			if (v != null) {
				return v;
			}
		}
		View v = find(top().getWindow().getDecorView(), id, name, skip);
		if (v == null) {
			throw new IllegalArgumentException("no visible view " + name);
		}
		return v;
	}

	private static View find(View v, int id, String text, int[] skip) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if ((id != 0 ? v.getId() == id || id == android.R.id.edit && v instanceof EditText && v.getId() == View.NO_ID
				: v instanceof TextView ? text.equals(((TextView) v).getText().toString())
						|| text.equals(String.valueOf(((TextView) v).getHint()))
						: text.equals(v.getClass().getSimpleName())) && skip[0]-- == 0) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), id, text, skip);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks or long-clicks item n of an AdapterView, or child n of another view group. */
	private static void item(View v, int n, boolean longClick) {
		if (!(v instanceof AdapterView)) {
			View child = ((ViewGroup) v).getChildAt(n);
			if (longClick) {
				child.performLongClick();
			} else {
				child.performClick();
			}
			return;
		}
		AdapterView<?> list = (AdapterView<?>) v;
		View child = list.getChildAt(n - list.getFirstVisiblePosition());
		if (child == null) {
			child = list.getAdapter().getView(n, null, list);
		}
		long id = list.getItemIdAtPosition(n);
		if (!longClick) {
			list.performItemClick(child, n, id);
		} else if (list.getOnItemLongClickListener() != null) {
			list.getOnItemLongClickListener().onItemLongClick(list, child, n, id);
		} else {
			System.out.println("no long-click listener on " + list);
		}
	}

	private void show() {
		System.out.println("activity " + top().getClass().getName() + " \"" + top().getTitle() + "\"");
		print(top().getWindow().getDecorView(), "  ");
		for (Dialog d : dialogs()) {
			System.out.println("dialog " + d.getClass().getName());
			print(d.getWindow().getDecorView(), "  ");
		}
		int count = ShadowToast.shownToastCount();
		if (count > toasts) {
			System.out.println("toast \"" + ShadowToast.getTextOfLatestToast() + "\""
					+ (count - toasts > 1 ? " (and " + (count - toasts - 1) + " before it)" : ""));
			toasts = count;
		}
	}

	/** Prints the visible views that have an id name, or show a text, one a line. */
	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = null;
		if (v.getId() != View.NO_ID) {
			try {
				Resources r = app.getResources();
				name = r.getResourceEntryName(v.getId());
				if (r.getResourcePackageName(v.getId()).equals("android")) {
					name = v instanceof TextView || v instanceof Checkable || v instanceof AdapterView ? "android:" + name : null;
				}
			} catch (Resources.NotFoundException e) {
				name = null;
			}
		}
		CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
		if (name != null || v instanceof EditText || text != null && text.length() > 0) {
			StringBuilder s = new StringBuilder(indent).append(name == null ? "-" : name)
					.append(' ').append(v.getClass().getSimpleName());
			if (text != null && text.length() > 0) {
				s.append(" \"").append(text).append('"');
			} else if (v instanceof TextView && ((TextView) v).getHint() != null) {
				s.append(" hint \"").append(((TextView) v).getHint()).append('"');
			}
			if (v instanceof Checkable) {
				s.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
			}
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
				s.append(" items=").append(((AdapterView<?>) v).getAdapter().getCount());
			}
			if (!v.isEnabled()) {
				s.append(" disabled");
			}
			System.out.println(s);
			indent += "  ";
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i), indent);
		}
	}

	/** Draws the screen and its open dialogs into a PNG file. */
	private void shot(Activity top, String file) throws Exception {
		View decor = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog d : dialogs()) {
			View v = d.getWindow().getDecorView();
			canvas.drawColor(0x80000000);
			canvas.save();
			canvas.translate((decor.getWidth() - v.getWidth()) / 2f, (decor.getHeight() - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
	}
}
