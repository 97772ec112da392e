package com.jaldezo.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.jaldezo.monitor.interactive.update.IUpDateApkPresenter;
import com.jaldezo.monitor.interactive.update.PresnenterCallBack;
import com.jaldezo.monitor.interactive.update.UpDateApkPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	@Before
	public void startServers() {
		host.Servers.start();
	}

	/** Runs the main looper until the condition gives a non-null, non-false value (10 s at most). */
	static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	private final List<Object> results = new ArrayList<>();
	private final PresnenterCallBack<Object> callBack = args -> results.add(args[0]);

	@Test
	public void updateCheckDownloadsANewerBuild() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new UpDateApkPresenter(a, callBack).CheckVerson();
		AlertDialog d = await(ShadowAlertDialog::getLatestAlertDialog);
		assertTrue(shadowOf(d).getMessage().toString().contains("1.1"));
		assertEquals(IUpDateApkPresenter.CALLBACKRESULT, results.get(0));

		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = await(() -> shadowOf(a).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void updateCheckOffersNothingWhenCurrent() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PackageInfo info = shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName());
		info.versionCode = 2;
		new UpDateApkPresenter(a, callBack).CheckVerson();
		await(() -> !results.isEmpty());
		assertEquals(IUpDateApkPresenter.NOUPDATERESULT, results.get(0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
