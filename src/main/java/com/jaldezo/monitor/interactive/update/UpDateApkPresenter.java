/*
 * Runs the version check on a new thread and brings every outcome back to the main thread through
 * a main-looper handler. A newer build is one whose server vercode exceeds this package's
 * versionCode; its url is stored in apkUrl so that the download started from the dialog can read
 * it. The download runs on another thread and passes the finished file to installApk.
 */
package com.jaldezo.monitor.interactive.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.pritevo.atcloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import common.file.FileValues;

/**
 * 检测apk更新: asks the update server for the newest build; when it is newer than this one, asks
 * the user, downloads it into the app's folder and hands it to the installer.
 */
public class UpDateApkPresenter implements IUpDateApkPresenter {

	public interface CheckResultCallBack {
		void onResult(String result);
	}

	private final Activity activity;
	private final PresnenterCallBack callBack;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set only when a newer build is offered, and downLoadApk reads it, so a download works only
	 * after an offer.
	 */
	private String apkUrl;

	public UpDateApkPresenter(Activity activity, PresnenterCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	@Override
	public void CheckVerson() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BeanCollections.CheckVersionBean bean = new BeanCollections.CheckVersionBean();
				bean.appname = activity.getPackageName();
				bean.appos = "android";
				bean.buildtime = getApkVersonCode();
				try {
					ProtocolInteractive.getInstance().checkVersion(bean, new CheckResultCallBack() {
						@Override
						public void onResult(String result) {
							JsonObject json = new JsonParser().parse(result).getAsJsonObject();
							// For example, a server vercode of 12 against an installed versionCode
							// of 10 offers the update, while 10 against 10, or any re other than
							// 1, reports that there is none.
							if (json.get("re").getAsInt() == 1
									&& json.get("vercode").getAsInt() > Integer.parseInt(getApkVersonCode())) {
								apkUrl = json.get("url").getAsString();
								offer(json.get("vername").getAsString());
							} else {
								report(NOUPDATERESULT);
							}
						}
					});
				} catch (Exception e) {
					LogUtil.e(MonitorApp.tag, "version check failed: " + e);
					// A request that throws is still reported to the caller, as no update.
					report(NOUPDATERESULT);
				}
			}
		}).start();
	}

	private void offer(final String versionName) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The caller hears CALLBACKRESULT before the dialog appears; the later button only
				// dismisses the dialog.
				callBack.onAcivityResult(CALLBACKRESULT);
				new AlertDialog.Builder(activity).setTitle(R.string.kUpdateTitle)
						.setMessage(activity.getString(R.string.kUpdateFound, versionName))
						.setPositiveButton(R.string.kUpdateNow, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								downLoadApk();
							}
						}).setNegativeButton(R.string.kUpdateLater, null).show();
			}
		});
	}

	private void report(final int code) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onAcivityResult(code);
			}
		});
	}

	private PackageInfo packageInfo() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (Exception e) {
			// The checked lookup exception is rethrown unchecked, so the version getters need no
			// throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getApkVersonName() {
		return packageInfo().versionName;
	}

	@Override
	public String getApkVersonCode() {
		return String.valueOf(packageInfo().versionCode);
	}

	@Override
	public void downLoadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file takes its name from the url's last path segment, so ".../app-2.apk"
				// becomes app-2.apk in PROJECT_PATH, and an existing file of that name is
				// overwritten.
				final File file = new File(FileValues.PROJECT_PATH, Uri.parse(apkUrl).getLastPathSegment());
				try (InputStream in = new URL(apkUrl).openStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; )
						out.write(buf, 0, n);
				} catch (Exception e) {
					MonitorApp.showMessage(activity.getString(R.string.kUpdateFailed));
					return;
				}
				// The installer starts on the main thread, and only after the try block has
				// written the whole file and closed both streams.
				handler.post(new Runnable() {
					@Override
					public void run() {
						installApk(file);
					}
				});
			}
		}).start();
	}

	@Override
	public void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// ACTION_VIEW with the package-archive type lets the system installer open the file;
		// NEW_TASK is added so the installer opens in a task of its own.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
