/*
 * An Activity that only shows the test_btn_bkg layout.
 */
package com.melnodex.ui.utils;

import android.app.Activity;
import android.os.Bundle;

import com.melnodex.cailing.R;

public class TestBtnBkg extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_btn_bkg);
	}
}
