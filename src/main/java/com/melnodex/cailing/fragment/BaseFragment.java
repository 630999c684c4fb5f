/*
 * Base fragment that gives subclasses a public title, empty until set, and a protected Bundle
 * named extras created for each instance.
 */
package com.melnodex.cailing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	public String title;
	protected Bundle extras = new Bundle();
	
	public BaseFragment() {
		super();
		title = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
