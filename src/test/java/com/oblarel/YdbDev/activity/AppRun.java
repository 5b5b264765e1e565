/*
 * Launches the app's first screen in Robolectric against the local HTTPS server, waits for its
 * version check, and prints the title and message of the dialog it shows or, when none appeared,
 * the latest toast.
 */
package com.oblarel.YdbDev.activity;

import android.app.AlertDialog;
import android.widget.TextView;

import com.oblarel.YdbDev.appbywta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AppServer;

/** The start: mvn -q test -Dtest=AppRun. Launches the app against the stand-in and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
	@Test
	public void run() throws Exception {
		// The server must be up before the activity sends its request.
		AppServer.start();
		Robolectric.buildActivity(ZitianNewsActivity.class).setup();
		// Without this the task's result would not yet have reached the main thread, and nothing
		// would be shown.
		CheckVersionActivityTest.finishTasks();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println(((TextView) dialog.findViewById(R.id.updatetextview)).getText());
			System.out.println(((TextView) dialog.findViewById(R.id.updatetext)).getText());
		} else {
			System.out.println(ShadowToast.getTextOfLatestToast());
		}
	}
}
