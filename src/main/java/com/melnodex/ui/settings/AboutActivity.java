package com.melnodex.ui.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;

/**
 * 关于页面: 应用名称、版本和介绍(同"更多"面板中的关于信息).
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.about_activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView nameView = (TextView) findViewById(R.id.about_activity_app_name);
		nameView.setText(getString(R.string.app_name) + " " + (versionName == null ? "" : versionName));

		TextView introView = (TextView) findViewById(R.id.about_activity_app_intro);
		introView.setText(getString(R.string.str_about_info_1) + "\n"
				+ getString(R.string.str_about_info_2) + "\n"
				+ getString(R.string.str_about_info_3) + "\n"
				+ getString(R.string.str_about_info_4) + "\n"
				+ getString(R.string.str_about_info_5));
	}
}
