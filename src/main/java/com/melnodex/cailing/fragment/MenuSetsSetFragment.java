/*
 * Shows the sets menu screen: inflates menu_setset_fragment and hands the view to a
 * MenuSetsController, which is released when the fragment is destroyed.
 */
package com.melnodex.cailing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.cailing.R;
import com.melnodex.cailing.controller.MenuSetsController;

public class MenuSetsSetFragment extends BaseFragment {

	private MenuSetsController controller;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_setset_fragment, container, false);
		controller = new MenuSetsController(view, getActivity());
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// controller is assigned only in onCreateView, so it is set here only if the view was
		// created.
		controller.release();
	}

}
