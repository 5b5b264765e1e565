/*
 * Checks this app's version and resource state against a remote JSON service and decides what
 * update or shutdown step to take. getversion refreshes the Wi-Fi flag, reconciles the stored
 * web-package and XML versions with the bundled resource versions, and reads the installed
 * version. It then runs GetVersionTask, which fetches on a background thread and handles the
 * result on the UI thread. That result fills instance fields and public static flags, is partly
 * saved to the "filename" shared preferences, and leads to at most one outcome: an exit dialog, an
 * install prompt, a resource update through a dialog, ProgressDialogActivity or MyService, or a
 * toast.
 */
package com.oblarel.YdbDev.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.YdbDev.appbywta.R;
import com.oblarel.YdbDev.utility.HttpDataUtils;
import com.oblarel.YdbDev.utility.NetUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckVersionActivity {
	public static boolean isonresume = false;//判断onResume是否执行
	public static boolean issvnresum = false;//判断onResume是否执行离线包
	public static boolean issdcard = false;//判断sdCard是否存在或有权限
	public static boolean isversion = false;//判断是否在检测更新
	/**
	 * Default "3" is overwritten by the server's package_id and restored to "3" when the response
	 * is missing or fails to parse.
	 */
	public static String package_id = "3";
	/**
	 * Set true whenever an update is handed to ProgressDialogActivity, either directly in mode 2
	 * or from the confirm button of showDialog.
	 */
	public static boolean isResume = false;
	/**
	 * Host activity used for resources, preferences, dialogs and launching; it must stay alive
	 * until onPostExecute runs, because that method shows dialogs on it.
	 */
	public Activity AboutActivty;
	String AlerTexts;
	String apps_id;
	public String SvnOnlineVersion = "";
	public String XmlVersion = "";
	String IsWifiUpdates = "true";
	String UpdateModes = "1";//更新模式
	String SvnOnlineVersions = "";
	String OffLinePackageUrls = "";
	String XmlVersions = "";
	String xmlname = "";
	String XmlDataRootUrl = "";
	String xmlRootPath = "";
	boolean iswifi = true;
	/**
	 * "0" means nothing to update, "1" both package and XML, "2" package only, "3" XML only;
	 * derived after a response by comparing stored and server versions.
	 */
	String isupdate = "0";
	/**
	 * True when the network allowed by the server's IsWifiUpdate setting is available; any
	 * resource update needs it.
	 */
	boolean iswificonnect = false;
	AlertDialog builds = null;
	String isTimeOut = "0";//过期状态
	public String appState = "";//关闭或过期文字描述
	/**
	 * Both version fields hold ToVersion results, so they compare as numbers rather than strings.
	 */
	public static float app_version;
	public static float local_version;
	public static String local_version_name;
	public static String packageName;
	public static String app_update_url;
	public static String upgraderemindinfos;
	/**
	 * The install prompt appears when local_version is lower than this.
	 */
	public static float low_version;
	String id = "";
	String appid = "";
	String ResourceVersion = "0";
	public CheckVersionActivity(Activity AboutActivty) {
		this.AboutActivty = AboutActivty;
	}
	/**
	 * 获取迭代版本信息
	 */
	public void getsvnversion() {
		// Loads the stored package and XML versions and falls back to the bundled resource
		// versions when none is stored or the files they describe are gone, so later comparisons
		// never count on files that are absent.
		SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
		 SvnOnlineVersion = preference.getString("SvnOnlineVersions", "");
		 XmlVersion = preference.getString("XmlVersions", "");
		 appid = AboutActivty.getResources().getString(R.string.appsid);
		// An empty value means nothing was ever stored; the bundled version is saved and isunzip
		// is set to "false" so the package counts as not extracted.
		if (SvnOnlineVersion.length() == 0) {
			SvnOnlineVersion = AboutActivty.getResources().getString(R.string.YDBsvnversion);
			SharedPreferences preferen = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
			Editor editor = preferen.edit();
			editor.putString("SvnOnlineVersions", SvnOnlineVersion);
			editor.putString("isunzip", "false");
			editor.commit();
		}else {
				//判断解压文件夹是否存在
				String zipurl = Environment
						.getExternalStorageDirectory() + "/"
						+ AboutActivty.getPackageName() + "/zip/"+appid+"/www/index.html";
				File files = new File(zipurl);
				if (!files.exists()) {
					SvnOnlineVersion = AboutActivty.getResources().getString(R.string.YDBsvnversion);
					SharedPreferences preferen = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
					Editor editor = preferen.edit();
					editor.putString("SvnOnlineVersions", SvnOnlineVersion);
					editor.putString("isunzip", "false");
					editor.commit();
				}
			}
		// Same reconciliation for the XML version, checked against the <external storage>/<package
		// name>/xml folder.
		if (XmlVersion.length() == 0) {
			XmlVersion = AboutActivty.getResources().getString(R.string.YDBxmlversion);
			SharedPreferences preferen = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
			Editor editor = preferen.edit();
			editor.putString("XmlVersions", XmlVersion);
			editor.commit();
			}else {
				//判断xml文件夹
				String zipurl = Environment
						.getExternalStorageDirectory() + "/"
						+ AboutActivty.getPackageName() + "/xml";
				File files = new File(zipurl);
				if (!files.exists()) {
					XmlVersion = AboutActivty.getResources().getString(R.string.YDBxmlversion);
					SharedPreferences preferen = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
					Editor editor = preferen.edit();
					editor.putString("XmlVersions", XmlVersion);
					editor.commit();
				}else {
					//判断是否有文件
					File[] filezips = files.listFiles();
					if (filezips.length == 0) {
						XmlVersion = AboutActivty.getResources().getString(R.string.YDBxmlversion);
						SharedPreferences preferen = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
						Editor editor = preferen.edit();
						editor.putString("XmlVersions", XmlVersion);
						editor.commit();
					}
				}
			}
	}
	/**
	 * The order matters: getwifi, getsvnversion and getCurrentVersion set iswifi,
	 * SvnOnlineVersion, XmlVersion and local_version, and onPostExecute reads all of them. The
	 * resource strings loaded next are defaults that a server response may replace.
	 */
	public void getversion() {
		getwifi();
		getsvnversion();
		getCurrentVersion();
		apps_id = AboutActivty.getResources().getString(R.string.appsid);
		upgraderemindinfos = AboutActivty.getResources().getString(R.string.upgraderemindinfo);
		AlerTexts = AboutActivty.getResources().getString(R.string.alerttext);
		GetVersionTask getversiontask = new GetVersionTask();
		getversiontask.execute();
	}
	public void getwifi()
	{
		// iswifi is true only when Wi-Fi is connected and NetUtil.detect also succeeds;
		// onPostExecute relies on it when the server demands Wi-Fi-only updates.
		if (NetUtil.isWifiContected(AboutActivty)&&NetUtil.detect(AboutActivty)) {
			iswifi = true;
		} else {
			iswifi = false;

		}
	}

	// 获取当前软件版本
	public void getCurrentVersion()
	{
		try {
			// A versionname resource of "0" means the manifest versionName is used instead.
			PackageInfo info = AboutActivty.getPackageManager().getPackageInfo(AboutActivty.getPackageName(), 0);
			local_version_name = AboutActivty.getResources().getString(R.string.versionname);
			if (local_version_name.equalsIgnoreCase("0")) {
				local_version_name = info.versionName;
			}
			local_version = ToVersion(local_version_name);
			packageName = info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the version record off the UI thread; onPostExecute applies it and decides what to
	 * show.
	 */
	class GetVersionTask extends AsyncTask<Integer, Integer, String> {

		private String jsonData = null;
		JSONObject jsonObject;
		// 在doInBackground方法当中，作用是后台处理
		@Override
		protected String doInBackground(Integer... params) {
			// Without a usable network it returns null, and onPostExecute takes the offline path.
			// isversion stays true until the end of onPostExecute.
			if (NetUtil.isNetworkConnected(AboutActivty)&&NetUtil.detect(AboutActivty)) {
				isversion = true;
				jsonData = HttpDataUtils.getJsonData("https://api.example/Default.aspx?type=app&id="
						+ Integer.parseInt(apps_id));
						return jsonData;
			}else{
				return null;
			}
			
		}

		// 执行完毕后，更新UI
		@Override
		protected void onPostExecute(String result) {
			try {
				jsonData = result;
				if (jsonData != null) {
					jsonObject = new JSONObject(jsonData);

					// The response must be an object whose "Table" value is a JSON array; only its
					// first row is used.
					JSONArray array = new JSONArray(jsonObject.getString("Table"));
					JSONObject json_data = (JSONObject) array.get(0);
					if (json_data.has("isTimeOut")) {
						isTimeOut = json_data.getString("isTimeOut");
					}else {
						isTimeOut = "0";
					}
						// Any required key read with getString, such as version, package_id,
						// appState, id or IsWifiUpdate, throws JSONException when missing and
						// sends control to the catch block. jsonData is still non-null there, so
						// the version comparison after the try block still runs.
						app_version = ToVersion(json_data.getString("version"));
						// Both fields come from the same "version" value, so the install prompt
						// appears exactly when the installed version is older than the server's.
						low_version = ToVersion(json_data.getString("version"));
						if (json_data.getString("UpgradeRemindInfo") != null
								&&json_data.getString("UpgradeRemindInfo").length() != 0) {
							upgraderemindinfos = json_data.getString("UpgradeRemindInfo");
						}
						// SignKey and createtime are saved only when the row contains them;
						// otherwise earlier saved values remain.
						if (json_data.has("SignKey")) {
							String SignKey = json_data.getString("SignKey");
							SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
							Editor edit = preference.edit();
							edit.putString("SignKey", SignKey);
							edit.commit();
						}
						if (json_data.has("createtime")) {
							String createtime = json_data.getString("createtime");
							SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
							Editor edit = preference.edit();
							edit.putString("createtime", createtime);
							edit.commit();
						}
						package_id = json_data.getString("package_id");
						appState = json_data.getString("appState");

						// Saved so that the offline path can restore the expiry state and message
						// without a response.
						SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
						Editor edit = preference.edit();
						edit.putString("isTimeOut", isTimeOut);
						edit.putString("appState", appState);
						edit.putString("package_id", package_id);
	                    edit.commit();
						id = json_data.getString("id");//id
						IsWifiUpdates = json_data.getString("IsWifiUpdate");
						UpdateModes = json_data.getString("UpdateMode");
						AlerTexts = json_data.getString("AlerText");

						SvnOnlineVersions = json_data.getString("SvnOnlineVersion");
						OffLinePackageUrls = json_data.getString("OffLinePackageUrl");
						XmlVersions = json_data.getString("XmlVersion");
						xmlname = json_data.getString("XmlNames");
						// Optional; when absent ResourceVersion keeps its previous value,
						// initially "0".
						if (json_data.has("ResourceVersion")) {
							ResourceVersion = json_data.getString("ResourceVersion");
						}
						XmlDataRootUrl = json_data.getString("XmlDataRootUrl");
						if (json_data.has("XmlDataRootUrl")) {
							xmlRootPath = json_data.getString("XmlDataRootUrl");
						}
						// Download address for the install prompt, built from apps_id.
						app_update_url = "https://download.example/DownLoad/"+apps_id + "/apk";
				} else {
					// Offline path: equal versions keep the install prompt from appearing, while
					// isTimeOut and appState restored from preferences let an expiry seen earlier
					// still block the app. id "0" keeps the removal dialog away.
					app_version = local_version;
					low_version = local_version;
					app_update_url = null;
					SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
					isTimeOut = preference.getString("isTimeOut", "");
					appState = preference.getString("appState", "");
					IsWifiUpdates = "true";
					UpdateModes = "1";//更新模式
					AlerTexts = "";

					SvnOnlineVersions = AboutActivty.getResources().getString(R.string.YDBsvnversion);
					OffLinePackageUrls = "";
					XmlVersions = AboutActivty.getResources().getString(R.string.YDBxmlversion);
					XmlDataRootUrl = "";
					xmlRootPath = "";
					xmlname = "";
					iswifi = true;
					isupdate = "0";
					package_id = "3";
					id = "0";
				}
			} catch (Exception e) {
				e.printStackTrace();
				app_version = local_version;
				low_version = local_version;
				app_update_url = null;
				appState = "";
				IsWifiUpdates = "true";
				UpdateModes = "1";//更新模式
				AlerTexts = "";

				SvnOnlineVersions = AboutActivty.getResources().getString(R.string.YDBsvnversion);
				OffLinePackageUrls = "";
				XmlVersions = AboutActivty.getResources().getString(R.string.YDBxmlversion);
				XmlDataRootUrl = "";
				xmlRootPath = "";
				xmlname = "";
				iswifi = true;
				isupdate = "0";
				package_id = "3";
				id = "0";
			}
			if (jsonData != null) {
				// When the bundled package version is at least the server's, the stored version
				// falls back to the bundled one. Example: bundled "5", server "4", stored "6"
				// gives stored "5", and no package update follows because 5 < 4 is false.
				if (SvnOnlineVersions.length() != 0&&(Float.parseFloat(AboutActivty.getResources().getString(R.string.YDBsvnversion)))>= Float.parseFloat(SvnOnlineVersions)) {
					SvnOnlineVersion = AboutActivty.getResources().getString(R.string.YDBsvnversion);
					SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
					Editor edit = preference.edit();
					edit.putString("SvnOnlineVersions", SvnOnlineVersion);
					edit.putString("isunzip", "false");
					edit.commit();
				}
				// Same rule for XML; the downloaded xml and logo folders are also cleared so the
				// bundled copies are used.
				if (XmlVersions.length() != 0&&(Float.parseFloat(AboutActivty.getResources().getString(R.string.YDBxmlversion)))>= Float.parseFloat(XmlVersions)) {
					XmlVersion = AboutActivty.getResources().getString(R.string.YDBxmlversion);
					SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
					Editor edit = preference.edit();
					edit.putString("XmlVersions", XmlVersion);
					edit.commit();
					//删除xml与logo文件
						String zipurles = Environment.getExternalStorageDirectory()
								+ "/" + AboutActivty.getPackageName() + "/xml";
						File file = new File(zipurles);
						if (file.exists()) {
							File[] filexmls = file.listFiles();
							for (int i = 0; i < filexmls.length; i++) {
								delete(filexmls[i]);
							}
						}
						String logourlpath = Environment.getExternalStorageDirectory()
								+ "/" + AboutActivty.getPackageName()+"/logo";
						File file_dir  = new File(logourlpath);
						if (file_dir.exists()) {
							File[] filelogos = file_dir.listFiles();
							for (int i = 0; i < filelogos.length; i++) {
								delete(filelogos[i]);
							}
						}
				}
				// An empty server version is read as "0" so the float comparisons below can parse
				// it.
				if (SvnOnlineVersions.length() == 0) {
					SvnOnlineVersions = "0";
				}
				if (XmlVersions.length() == 0) {
					XmlVersions = "0";
				}
				// Example: stored package 2 and server 3, stored XML 1 and server 1, gives
				// isupdate "2", package only.
				if (Float.parseFloat(SvnOnlineVersion)< Float.parseFloat(SvnOnlineVersions)&&Float.parseFloat(XmlVersion)< Float.parseFloat(XmlVersions)) {
					isupdate = "1";
				}else if(Float.parseFloat(SvnOnlineVersion)< Float.parseFloat(SvnOnlineVersions))
				{
					isupdate = "2";
				}else if(Float.parseFloat(XmlVersion)< Float.parseFloat(XmlVersions))
				{
					isupdate = "3";
				}else {
					isupdate = "0";
				}
				// IsWifiUpdate "true" requires the Wi-Fi check from getwifi; any other value
				// accepts any connected network.
				if (IsWifiUpdates.equalsIgnoreCase("true")) {
					if (iswifi) {
						iswificonnect = true;
					}else {
						iswificonnect = false;
					}
				} else {
					if (NetUtil.isNetworkConnected(AboutActivty)) {
						iswificonnect = true;
					}else {
						iswificonnect = false;
					}
				}
			}
			// The branches are checked in a fixed order: removal, expiry, install, update modes 1,
			// 2 and 3, then the toast. An id of "-1" shows a dialog that cannot be cancelled and
			// has its cancel button hidden; confirming ends the application and kills the process.
			if (id.equalsIgnoreCase("-1")) {
				
				RelativeLayout layouts = (RelativeLayout) LayoutInflater
						.from(AboutActivty).inflate(R.layout.layout_updatedialog, null);
				final AlertDialog buildes = new AlertDialog.Builder(AboutActivty).create();
				buildes.setCancelable(false);
				buildes.show();
				buildes.getWindow().setContentView(layouts);
				TextView updatetextview = buildes.findViewById(R.id.updatetextview);
				updatetextview.setText(AboutActivty.getResources().getString(R.string.Remindering));
				TextView updatetext = buildes.findViewById(R.id.updatetext);
				updatetext.setText(appState);
				RelativeLayout dialogcancelremind = buildes.findViewById(R.id.dialogcancelremind);//取消按钮
				RelativeLayout dialogconfirmupdate = buildes.findViewById(R.id.dialogconfirmupdate);//确定按钮
				dialogcancelremind.setVisibility(View.GONE);
				dialogconfirmupdate.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buildes.dismiss();
						SysApplication.getInstance().exit();
						AboutActivty.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
					
				});
			}else 
			if (isTimeOut.equalsIgnoreCase("1")) {
				if (appState == null || appState.length() == 0) {
					appState = AboutActivty.getResources().getString(R.string.isTimeOut);
				}
				
					RelativeLayout layouts = (RelativeLayout) LayoutInflater
							.from(AboutActivty).inflate(R.layout.layout_updatedialog, null);
					final AlertDialog buildes = new AlertDialog.Builder(AboutActivty).create();
					buildes.setCancelable(false);
					buildes.show();
					buildes.getWindow().setContentView(layouts);
					TextView updatetextview = buildes.findViewById(R.id.updatetextview);
					updatetextview.setText(AboutActivty.getResources().getString(R.string.Remindering));
					TextView updatetext = buildes.findViewById(R.id.updatetext);
					updatetext.setText(appState);
					RelativeLayout dialogcancelremind = buildes.findViewById(R.id.dialogcancelremind);//取消按钮
					RelativeLayout dialogconfirmupdate = buildes.findViewById(R.id.dialogconfirmupdate);//确定按钮
					dialogcancelremind.setVisibility(View.GONE);
					dialogconfirmupdate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							buildes.dismiss();

							SysApplication.getInstance().exit();
							AboutActivty.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
						
					});
			}else
			if (local_version < low_version) {
				
				RelativeLayout layouts = (RelativeLayout) LayoutInflater
						.from(AboutActivty).inflate(R.layout.layout_updatedialog, null);
				final AlertDialog buildes = new AlertDialog.Builder(AboutActivty).create();
				buildes.setCancelable(false);
				buildes.show();
				buildes.getWindow().setContentView(layouts);
				TextView updatetextview = buildes.findViewById(R.id.updatetextview);
				updatetextview.setText(AboutActivty.getResources().getString(R.string.appupgrade));
				TextView updatetext = buildes.findViewById(R.id.updatetext);
				updatetext.setText(upgraderemindinfos);
				RelativeLayout dialogcancelremind = buildes.findViewById(R.id.dialogcancelremind);//取消按钮
				RelativeLayout dialogconfirmupdate = buildes.findViewById(R.id.dialogconfirmupdate);//确定按钮
				dialogcancelremind.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						buildes.dismiss();
					}
					
				});
				dialogconfirmupdate.setOnClickListener(new OnClickListener() {
					//跳转下载页
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(app_update_url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						AboutActivty.startActivity(intent);
						
						buildes.dismiss();
					}
					
				});
			}else
			if (!isupdate.equalsIgnoreCase("0")&&UpdateModes.equalsIgnoreCase("1")&&iswificonnect&&jsonData != null) {
				showDialog(AboutActivty, 2);
			}else if (!isupdate.equalsIgnoreCase("0")&&UpdateModes.equalsIgnoreCase("2")&&iswificonnect&&jsonData != null) {
				isResume = true;
				// Extras depend on isupdate. "zipxml" carries the package URL when both parts
				// update, "zipurl" when only the package does, and "xml" marks an XML-only update.
				// isonresume and issvnresum record which parts were started.
				Intent intent = new Intent();
				if (isupdate.equalsIgnoreCase("1")) {
					isonresume = true;
					issvnresum = true;
					intent.putExtra("xmlname", xmlname);
					intent.putExtra("xmlRootPath", xmlRootPath);
					intent.putExtra("XmlDataRootUrl", XmlDataRootUrl);
					intent.putExtra("zipxml", OffLinePackageUrls);
					intent.putExtra("SvnOnlineVersions", SvnOnlineVersions);
					intent.putExtra("XmlVersions", XmlVersions);
					intent.putExtra("ResourceVersion", ResourceVersion);
				}else if (isupdate.equalsIgnoreCase("2")) {
					issvnresum = true;
					intent.putExtra("zipurl", OffLinePackageUrls);
					intent.putExtra("SvnOnlineVersions", SvnOnlineVersions);
				}else {
					isonresume = true;
					intent.putExtra("xmlname", xmlname);
					intent.putExtra("xml", "xml");
					intent.putExtra("xmlRootPath", xmlRootPath);
					intent.putExtra("XmlDataRootUrl", XmlDataRootUrl);
					intent.putExtra("XmlVersions", XmlVersions);
					intent.putExtra("ResourceVersion", ResourceVersion);
				}
				intent.setClass(AboutActivty, ProgressDialogActivity.class);
				AboutActivty.startActivity(intent);
			}else if(!isupdate.equalsIgnoreCase("0")&&UpdateModes.equalsIgnoreCase("3")&&iswificonnect&&jsonData != null)
			{
				// Mode 3 passes its data through preferences instead of extras, with "zipxml",
				// "zip" or "xml" marking which parts MyService should update.
				SharedPreferences preference = AboutActivty.getSharedPreferences("filename", Context.MODE_PRIVATE);
				Editor edit = preference.edit();
				if (isupdate.equalsIgnoreCase("1")) {
					edit.putString("OffLinePackageUrls", OffLinePackageUrls); 
					edit.putString("SvnOnlineVersions", SvnOnlineVersions); 
					edit.putString("XmlVersions", XmlVersions);
					edit.putString("ResourceVersion", ResourceVersion);
					edit.putString("zipxml", "zipxml");
					edit.putString("xmlname", xmlname);
					edit.putString("XmlDataRootUrl", XmlDataRootUrl);
					edit.putString("xmlRootPath", xmlRootPath);
					edit.commit();
				}else if(isupdate.equalsIgnoreCase("2"))
				{
					Log.i("zip", "offlinezip");
					edit.putString("zip", "zip");
					edit.putString("OffLinePackageUrls", OffLinePackageUrls); 
					edit.putString("SvnOnlineVersions", SvnOnlineVersions); 
					edit.commit();
				}else {
					edit.putString("xml", "xml");
					edit.putString("xmlname", xmlname);
					edit.putString("XmlVersions", XmlVersions); 
					edit.putString("ResourceVersion", ResourceVersion);
					edit.putString("XmlDataRootUrl", XmlDataRootUrl);
					edit.putString("xmlRootPath", xmlRootPath);
					edit.commit();
				}
				Intent intent = new Intent(AboutActivty, MyService.class);
				AboutActivty.startService(intent);
			}else
			{
				// No action taken: the "already newest" toast appears only when
				// ZitianNewsActivity.titleversion is set, and clearing it keeps the toast to once
				// per request.
				if (ZitianNewsActivity.titleversion != null) {
					Toast.makeText(AboutActivty, R.string.isnewversion, Toast.LENGTH_SHORT).show();
					ZitianNewsActivity.titleversion = null;
				}
			}
			// Clears the in-progress flag set in doInBackground. It also runs after offline
			// results, where it was never set.
			isversion = false;
			super.onPostExecute(result);
		}
	}
	

	// 将版本号各段按每段三位组成数字，不足三段的补零段
	private float ToVersion(String version) {
		float sversion = 0;
		String[] array = version.split("\\.");
		for (int i = 0; i < array.length; i++) {
			sversion = sversion * 1000 + Integer.parseInt(array[i]);
		}
		for (int i = array.length; i < 3; i++) {
			sversion = sversion * 1000;
		}
		return sversion;
	}
	
	

	/**
	 * Only id 2 does anything, and it uses AboutActivty rather than the context argument. The
	 * dialog is kept in the builds field so both button listeners can dismiss it.
	 */
	public void showDialog(Context context, int id) {
		switch (id) {
		case 2:
			
			RelativeLayout layout = (RelativeLayout) LayoutInflater
					.from(AboutActivty).inflate(R.layout.layout_xmldialog, null);
			builds = new AlertDialog.Builder(AboutActivty).create();
			builds.setCancelable(false);
			builds.show();
			builds.getWindow().setContentView(layout);
			TextView updatetextviews = builds.findViewById(R.id.updatetextviews);
			// When AlerTexts is empty, the text defined in the layout stays.
			if (AlerTexts.length() != 0) {
				updatetextviews.setText(AlerTexts);
			}
			final RelativeLayout dialogcancel = builds.findViewById(R.id.releativerecancel);
			RelativeLayout dialogconfirm = builds.findViewById(R.id.releativereconfirm);
			dialogcancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					builds.dismiss();
				}
			});
			
			dialogconfirm.setOnClickListener(new OnClickListener() {
				//跳转更新页
				@Override
				public void onClick(View v) {
					// Confirm starts the same ProgressDialogActivity launch as mode 2, with the
					// same extras and flags for each isupdate value.
					builds.dismiss();
					isResume = true;
					Intent intent = new Intent();
					if (isupdate.equalsIgnoreCase("1")) {
						isonresume = true;
						issvnresum = true;
						intent.putExtra("xmlname", xmlname);
						intent.putExtra("XmlDataRootUrl", XmlDataRootUrl);
						intent.putExtra("xmlRootPath", xmlRootPath);
						intent.putExtra("zipxml", OffLinePackageUrls);
						intent.putExtra("SvnOnlineVersions", SvnOnlineVersions);
						intent.putExtra("XmlVersions", XmlVersions);
						intent.putExtra("ResourceVersion", ResourceVersion);
					}else if (isupdate.equalsIgnoreCase("2")) {
						issvnresum = true;
						intent.putExtra("zipurl", OffLinePackageUrls);
						intent.putExtra("SvnOnlineVersions", SvnOnlineVersions);
					}else {
						intent.putExtra("xml", "xml");
						intent.putExtra("xmlname", xmlname);
						intent.putExtra("XmlDataRootUrl", XmlDataRootUrl);
						intent.putExtra("xmlRootPath", xmlRootPath);
						intent.putExtra("XmlVersions", XmlVersions);
						intent.putExtra("ResourceVersion", ResourceVersion);
						isonresume = true;
					}
					intent.setClass(AboutActivty, ProgressDialogActivity.class);
					AboutActivty.startActivity(intent);
				}
			});
			break;

		}
	}
	/**
	 * Deletes depth first: children go before their directory, because File.delete does not remove
	 * a non-empty directory. Results of delete are ignored, and a null listFiles result is handled
	 * like an empty directory.
	 */
	public void delete(File file){
		
		if (file.isFile()) {
			file.getAbsoluteFile().delete();
		}
		if (file.isDirectory()) {
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.getAbsoluteFile().delete();
			}else {
			for (int i = 0; i < childFiles.length; i++) {
				
				delete(childFiles[i]);
			}
			file.getAbsoluteFile().delete();
			}
		}
	}
}
