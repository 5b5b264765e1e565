/*
 * Tests CheckVersionActivity's decisions, mostly by handing GetVersionTask.onPostExecute an answer
 * built from the app 1001 record with chosen fields replaced. Each test then checks the dialog
 * shown, the activity or service started, or the "filename" preferences. A few go through
 * ZitianNewsActivity or doInBackground so the request reaches the local HTTPS server, which is
 * started once per class.
 */
package com.oblarel.YdbDev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.YdbDev.appbywta.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CheckVersionActivityTest {
	@BeforeClass
	public static void startServer() throws Exception {
		AppServer.start();
	}

	/** The statics as a new process has them. */
	@Before
	public void newProcess() {
		// low_version is static, so a value left by one test would otherwise carry into the next
		// in the same JVM.
		CheckVersionActivity.low_version = 0;
	}

	/** Waits for the AsyncTasks started so far, then runs what they posted to the main thread. */
	static void finishTasks() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it; the wait gives up after 30 s without failing.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await(30, TimeUnit.SECONDS);
		// onPostExecute and other posted work run on the main looper, which Robolectric holds
		// until it is idled here.
		ShadowLooper.idleMainLooper();
	}

	/** The stand-in's record with the given fields changed, as the server's answer. */
	static String answer(String... fields) throws Exception {
		// Read relative to the working directory. Fields come as name/value pairs, e.g.
		// answer("version", "1.1") sets version to "1.1"; an odd count throws.
		JSONObject record = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/apps/1001.json")), "UTF-8"));
		for (int i = 0; i < fields.length; i += 2) {
			record.put(fields[i], fields[i + 1]);
		}
		return new JSONObject().put("Table", new JSONArray().put(record)).toString();
	}

	static void network(int type) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all; any other type gives a connected network
		// of that type.
		shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The version check of a new activity, with the local versions read as getversion reads them. */
	static CheckVersionActivity checker(String apps_id) {
		// Runs only the local reading steps; sending the request is left to the caller.
		CheckVersionActivity check = new CheckVersionActivity(Robolectric.buildActivity(Activity.class).setup().get());
		check.getwifi();
		check.getsvnversion();
		check.getCurrentVersion();
		// Set last, so a test can ask about an id with no record, such as "9".
		check.apps_id = apps_id;
		return check;
	}

	/** Runs the version check of a new activity on the given server answer. */
	static Activity check(String answer) {
		CheckVersionActivity check = checker("1001");
		// Called on the test thread, so the answer is handled at once with no background task.
		check.new GetVersionTask().onPostExecute(answer);
		return check.AboutActivty;
	}

	static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("filename", Context.MODE_PRIVATE);
	}

	@Test
	public void startUpShowsExpiryDialogAndStoresTheRecord() throws Exception {
		// Every answer from the local server carries isTimeOut "1", so a plain start shows the
		// expiry dialog without the cancel-remind button and stores the record's fields.
		Robolectric.buildActivity(ZitianNewsActivity.class).setup();
		finishTasks();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", text(dialog, R.id.updatetextview));
		assertEquals("应用服务已于2026年11月30日到期，请续费后使用", text(dialog, R.id.updatetext));
		assertEquals(View.GONE, dialog.findViewById(R.id.dialogcancelremind).getVisibility());
		assertEquals("b7e1c2d4", preferences().getString("SignKey", ""));
		assertEquals("1", preferences().getString("isTimeOut", ""));
		assertNull(ZitianNewsActivity.titleversion);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void closedAppDialogEndsTheApp() throws Exception {
		// Created before the check, so its finishing shows that the confirm button closes every
		// open activity, not only the checking one.
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		Activity activity = check(answer("id", "-1", "appState", "应用已关闭"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("应用已关闭", text(dialog, R.id.updatetext));
		// Not cancellable, so the closed-app notice can only be left by ending the app.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.dialogconfirmupdate).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void expiryWithoutStateShowsTheBuiltInText() throws Exception {
		// An empty appState falls back to the built-in expiry message.
		check(answer("isTimeOut", "1", "appState", ""));
		assertEquals("应用服务已过期", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.updatetext));
	}

	@Test
	public void forcedUpgradeOpensTheDownloadPage() throws Exception {
		// Version 0.11 brings no dialog, while 1.1 brings the forced upgrade.
		check(answer("version", "0.11"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Activity activity = check(answer("version", "1.1"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本升级", text(dialog, R.id.updatetextview));
		assertEquals("请升级到最新版本", text(dialog, R.id.updatetext));
		dialog.findViewById(R.id.dialogconfirmupdate).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://download.example/DownLoad/1001/apk", intent.getDataString());
		assertFalse(dialog.isShowing());
		// A null answer, as from a failed request, shows no new dialog.
		check(null);
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updatePromptStartsTheDownload() throws Exception {
		// On WiFi the record as stored asks first; confirming passes both parts to
		// ProgressDialogActivity under the single "zipxml" extra, along with the XML names and the
		// package version.
		network(ConnectivityManager.TYPE_WIFI);
		Activity activity = check(answer());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的资源包，是否立即更新？", text(dialog, R.id.updatetextviews));
		dialog.findViewById(R.id.releativereconfirm).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgressDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://download.example/package.zip", intent.getStringExtra("zipxml"));
		assertEquals("menu.xml,news.xml", intent.getStringExtra("xmlname"));
		assertEquals("2.0", intent.getStringExtra("SvnOnlineVersions"));
	}

	@Test
	public void updateOnMobileDataWaitsForWifi() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		// The same record on mobile data shows nothing and starts nothing.
		Activity activity = check(answer());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void directUpdateStartsTheDownloadWithoutAsking() throws Exception {
		// UpdateMode 2 starts the download with no dialog; with XmlVersion 1.0 the intent carries
		// the package under "zipurl".
		Activity activity = check(answer("UpdateMode", "2", "IsWifiUpdate", "false", "XmlVersion", "1.0"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProgressDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://download.example/package.zip", intent.getStringExtra("zipurl"));
	}

	@Test
	public void backgroundUpdateStartsTheService() throws Exception {
		// UpdateMode 3 hands the work to MyService; with SvnOnlineVersion 1.0 only the "xml" flag
		// is saved before the service starts.
		Activity activity = check(answer("UpdateMode", "3", "IsWifiUpdate", "false", "SvnOnlineVersion", "1.0"));
		assertEquals("xml", preferences().getString("xml", ""));
		assertEquals(MyService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void localVersionsFallBackWhenTheFilesAreMissing() throws Exception {
		// The folders exist but hold no files, so the stored 2.0 versions are ignored and 1.0 is
		// reported.
		File root = new File(Environment.getExternalStorageDirectory(), "com.oblarel.YdbDev.appbywta");
		new File(root, "zip/1001/www").mkdirs();
		new File(root, "xml").mkdirs();
		preferences().edit().putString("SvnOnlineVersions", "2.0").putString("XmlVersions", "2.0").commit();
		CheckVersionActivity check = checker("1001");
		assertEquals("1.0", check.SvnOnlineVersion);
		assertEquals("1.0", check.XmlVersion);
		// Once each folder holds a file, the stored versions are taken; getsvnversion rereads
		// them.
		new File(root, "zip/1001/www/index.html").createNewFile();
		new File(root, "xml/menu.xml").createNewFile();
		preferences().edit().putString("SvnOnlineVersions", "2.0").putString("XmlVersions", "2.0").commit();
		check.getsvnversion();
		assertEquals("2.0", check.SvnOnlineVersion);
		assertEquals("2.0", check.XmlVersion);
	}

	@Test
	public void serverNotNewerRestoresTheBuiltInVersionsAndDeletesTheXml() throws Exception {
		File xml = new File(Environment.getExternalStorageDirectory(), "com.oblarel.YdbDev.appbywta/xml/menu.xml");
		xml.getParentFile().mkdirs();
		xml.createNewFile();
		preferences().edit().putString("SvnOnlineVersions", "2.0").putString("XmlVersions", "2.0").commit();
		// Server versions of 1.0, not newer than the stored 2.0, reset both stored versions to 1.0
		// and delete the downloaded XML.
		check(answer("SvnOnlineVersion", "1.0", "XmlVersion", "1.0"));
		assertFalse(xml.exists());
		assertEquals("1.0", preferences().getString("XmlVersions", ""));
		assertEquals("1.0", preferences().getString("SvnOnlineVersions", ""));
	}

	@Test
	public void checkByHandSaysUpToDateWhenOffline() throws Exception {
		// With no active network the check at startup stays silent; clicking the content view's
		// only child, the check button, gives the up-to-date toast and leaves titleversion null
		// again.
		network(-1);
		ZitianNewsActivity activity = Robolectric.buildActivity(ZitianNewsActivity.class).setup().get();
		finishTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		finishTasks();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(ZitianNewsActivity.titleversion);
	}

	@Test
	public void unknownAppOnTheServerFallsBackWithoutADialog() throws Exception {
		// The real request runs through doInBackground on the test thread; with no record for id 9
		// the server answers 404, no dialog appears, and the version falls back to 1.0.
		CheckVersionActivity check = checker("9");
		CheckVersionActivity.GetVersionTask task = check.new GetVersionTask();
		task.onPostExecute(task.doInBackground());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("1.0", check.SvnOnlineVersion);
	}
}
