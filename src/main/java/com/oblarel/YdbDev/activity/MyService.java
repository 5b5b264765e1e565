/*
 * Downloads the offline package and the XML data on a started service, choosing what to fetch from
 * flag keys in the "filename" preferences and reading the URLs from the same file. Success clears
 * the flags and marks the package unpacked, and the service stops itself once the task ends either
 * way.
 */
package com.oblarel.YdbDev.activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.IBinder;

/**
 * 后台下载CheckVersionActivity记下的离线包与xml数据
 */
public class MyService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final SharedPreferences preference = getSharedPreferences("filename", MODE_PRIVATE);
		// The "zipxml" key alone sets both flags, so one key requests the package and the XML
		// together.
		final boolean zip = preference.contains("zip") || preference.contains("zipxml");
		final boolean xml = preference.contains("xml") || preference.contains("zipxml");
		new AsyncTask<Integer, Integer, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				// A null URL or name makes install skip that part.
				return ProgressDialogActivity.install(MyService.this,
						zip ? preference.getString("OffLinePackageUrls", "") : null,
						preference.getString("XmlDataRootUrl", ""),
						xml ? preference.getString("xmlname", "") : null);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// On failure the flag keys stay in preferences, since only this branch removes
				// them.
				if (result) {
					Editor edit = preference.edit();
					if (zip) {
						edit.putString("isunzip", "true");
					}
					edit.remove("zip");
					edit.remove("zipxml");
					edit.remove("xml");
					edit.commit();
				}
				stopSelf();
			}
		}.execute();
		return START_NOT_STICKY;
	}
}
