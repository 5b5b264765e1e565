/*
 * Shows a single button and runs a version check when created; tapping the button sets
 * titleversion and runs another check.
 */
package com.oblarel.YdbDev.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.oblarel.YdbDev.appbywta.R;

public class ZitianNewsActivity extends Activity {
	public static String titleversion = null;//手动检测更新时不为空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button checkversion = new Button(this);
		checkversion.setText(R.string.checkversion);
		checkversion.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before getversion so that the check it starts can see the mark.
				titleversion = "1";
				new CheckVersionActivity(ZitianNewsActivity.this).getversion();
			}
		});
		setContentView(checkversion);
		new CheckVersionActivity(this).getversion();
	}
}
