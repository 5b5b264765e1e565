/*
 * Runs a whole update against the local HTTPS server: a version check's prompt or background mode
 * leads to ProgressDialogActivity or MyService doing the real download and unzip. The tests then
 * check the files under external storage and the saved preferences, reusing
 * CheckVersionActivityTest's helpers.
 */
package com.oblarel.YdbDev.activity;

import static com.oblarel.YdbDev.activity.CheckVersionActivityTest.answer;
import static com.oblarel.YdbDev.activity.CheckVersionActivityTest.check;
import static com.oblarel.YdbDev.activity.CheckVersionActivityTest.finishTasks;
import static com.oblarel.YdbDev.activity.CheckVersionActivityTest.preferences;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.oblarel.YdbDev.appbywta.R;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	@BeforeClass
	public static void startServer() throws Exception {
		AppServer.start();
	}

	/**
	 * The package unpacks into zip/1001 and each listed XML name becomes a file under xml; both
	 * installers set isunzip on success.
	 */
	static void assertInstalled() {
		File root = new File(Environment.getExternalStorageDirectory(), "com.oblarel.YdbDev.appbywta");
		assertTrue(new File(root, "zip/1001/www/index.html").isFile());
		assertTrue(new File(root, "xml/menu.xml").isFile());
		assertTrue(new File(root, "xml/news.xml").isFile());
		assertEquals("true", preferences().getString("isunzip", ""));
	}

	@Test
	public void promptConfirmInstallsThePackageAndTheXml() throws Exception {
		CheckVersionActivityTest.network(ConnectivityManager.TYPE_WIFI);
		Activity main = check(answer());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.releativereconfirm).performClick();
		// Builds the activity from the intent the prompt started, so onCreate runs the real
		// install task.
		Activity activity = Robolectric.buildActivity(ProgressDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		finishTasks();
		assertInstalled();
		assertEquals("2.0", preferences().getString("XmlVersions", ""));
		assertEquals("2", preferences().getString("ResourceVersion", ""));
		assertTrue(activity.isFinishing());
		// A fresh check now takes the saved 2.0, since the unpacked files exist.
		CheckVersionActivity next = new CheckVersionActivity(activity);
		next.getsvnversion();
		assertEquals("2.0", next.SvnOnlineVersion);
	}

	@Test
	public void failedDownloadSavesNoVersion() throws Exception {
		// The server has no such file and answers 404, so install fails before any unzip.
		Intent intent = new Intent().putExtra("zipurl", "https://download.example/missing.zip").putExtra("SvnOnlineVersions", "2.0");
		Activity activity = Robolectric.buildActivity(ProgressDialogActivity.class, intent).setup().get();
		finishTasks();
		assertEquals("更新下载失败", ShadowToast.getTextOfLatestToast());
		assertFalse(preferences().contains("SvnOnlineVersions"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceInstallsWhatTheCheckSaved() throws Exception {
		Activity main = check(answer("UpdateMode", "3", "IsWifiUpdate", "false"));
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, which launches the
		// background task.
		MyService service = Robolectric.buildService(MyService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1).get();
		finishTasks();
		assertInstalled();
		// The flag key is removed only after a successful install.
		assertFalse(preferences().contains("zipxml"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
