/*
 * Shows the about screen: it inflates the about layout, writes the app name plus the version code
 * into its title text, and closes through a back-button listener that receives this fragment.
 */
package com.melnodex.cailing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.cailing.R;
import app.util.log.Logger;
import com.melnodex.cailing.util.ResUtil;

public class AboutFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("AboutFragment", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		TextView appName = (TextView) view.findViewById(R.id.about_app_name);
		// Joins ResUtil.VERSION_CODE straight onto the app name, with no separator.
		appName.setText(ResUtil.getString(R.string.app_name) + ResUtil.VERSION_CODE);
		
		View backBtn = view.findViewById(R.id.about_back);
		backBtn.setOnClickListener(new AboutBackClickListener(this));
		
		return view;
	}

}
