/*
 * Shows the sleep menu screen: inflates menu_sleepset_fragment and gives the view to a
 * MenuSleepController, which is released when the fragment is destroyed.
 */
package com.melnodex.cailing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.cailing.R;
import com.melnodex.cailing.controller.MenuSleepController;

public class MenuSleepSetFragment extends BaseFragment {

	private MenuSleepController controller;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_sleepset_fragment, container, false);
		controller = new MenuSleepController(view, getActivity());
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// controller exists only if onCreateView ran before destruction.
		controller.release();
	}
}
