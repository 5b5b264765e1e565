/*
 * Downloads an offline package and a list of XML files behind a progress dialog, then records the
 * new versions. onCreate reads URLs and names from the launching intent and starts InstallTask,
 * whose background step calls the static install that MyService also uses. onPostExecute dismisses
 * the dialog, then either saves the versions carried by the same intent or shows a failure toast,
 * and finishes the activity in both cases.
 */
package com.oblarel.YdbDev.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.oblarel.YdbDev.appbywta.R;
import com.oblarel.YdbDev.utility.HttpDataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 下载离线包与xml数据，显示进度框
 */
public class ProgressDialogActivity extends Activity {
	ProgressDialog progressDialog;
	String zipurl;
	String xmlname;
	String XmlDataRootUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Taken from "zipurl", or else from "zipxml"; with neither it stays null and install skips
		// the package.
		zipurl = intent.hasExtra("zipurl") ? intent.getStringExtra("zipurl") : intent.getStringExtra("zipxml");
		// Read only when "zipxml" or "xml" is present, so an intent with just "zipurl" and
		// "xmlname" fetches no XML.
		if (intent.hasExtra("zipxml") || intent.hasExtra("xml")) {
			xmlname = intent.getStringExtra("xmlname");
		}
		XmlDataRootUrl = intent.getStringExtra("XmlDataRootUrl");
		// Indeterminate and not cancellable, so back cannot dismiss it while the task runs.
		progressDialog = ProgressDialog.show(this, null, getString(R.string.downloading), true, false);
		new InstallTask().execute();
	}

	class InstallTask extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			return install(ProgressDialogActivity.this, zipurl, XmlDataRootUrl, xmlname);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				Intent intent = getIntent();
				Editor edit = getSharedPreferences("filename", MODE_PRIVATE).edit();
				// A version is saved only for the part that was downloaded; a failed run writes
				// nothing and the previous versions stay.
				if (zipurl != null) {
					edit.putString("SvnOnlineVersions", intent.getStringExtra("SvnOnlineVersions"));
					edit.putString("isunzip", "true");
				}
				if (xmlname != null) {
					edit.putString("XmlVersions", intent.getStringExtra("XmlVersions"));
					edit.putString("ResourceVersion", intent.getStringExtra("ResourceVersion"));
				}
				edit.commit();
			} else {
				Toast.makeText(ProgressDialogActivity.this, R.string.downloadfail, Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}

	/**
	 * 下载并解压离线包（zipurl不为空时），下载xml数据（xmlname不为空时），全部成功时返回true
	 */
	static boolean install(Context context, String zipurl, String XmlDataRootUrl, String xmlname) {
		String root = Environment.getExternalStorageDirectory() + "/" + context.getPackageName();
		if (zipurl != null) {
			String appid = context.getResources().getString(R.string.appsid);
			File zip = new File(root + "/zip/" + appid + ".zip");
			// Unzipping runs only after a successful download, and the zip is deleted only when
			// both succeed, so a failed unpack leaves it on disk.
			if (!HttpDataUtils.downLoadFile(zipurl, zip) || !unzip(zip, new File(root + "/zip/" + appid))) {
				return false;
			}
			zip.delete();
		}
		if (xmlname != null) {
			// Names are split on commas, trimmed, and empty ones skipped: "menu.xml, ,news.xml"
			// fetches menu.xml and news.xml, each from XmlDataRootUrl with the name appended
			// directly. The first failure returns false and keeps earlier files.
			for (String name : xmlname.split(",")) {
				name = name.trim();
				if (name.length() != 0 && !HttpDataUtils.downLoadFile(XmlDataRootUrl + name, new File(root + "/xml/" + name))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Each entry is written under dir by its stored name, with folders made for directory entries
	 * and parent folders for files; any exception returns false, leaving what was already
	 * extracted.
	 */
	private static boolean unzip(File zip, File dir) {
		try {
			ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				HttpDataUtils.copy(in, out);
				out.close();
			}
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
