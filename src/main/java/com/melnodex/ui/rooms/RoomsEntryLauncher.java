/*
 * Swaps RoomsEntryFragment into the R.id.aichang_layout container of the given activity and forces
 * the transaction to run before showRoomsFragment returns.
 */
package com.melnodex.ui.rooms;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.cailing.R;

public class RoomsEntryLauncher {

	private Activity activity;

	public RoomsEntryLauncher(Activity activity) {
		this.activity = activity;
	}

	public void showRoomsFragment() {
		Fragment flowFragment = cn.symetix.aichang.entry.RoomsEntryFragment.newInstance();
		// The activity passed to the constructor must be a FragmentActivity, otherwise this cast
		// throws ClassCastException.
		FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.aichang_layout, flowFragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Allowing state loss lets the commit go through even after the activity has saved its
		// state, though the swap may then not survive a restore.
		transaction.commitAllowingStateLoss();
		flowFragment.getFragmentManager().executePendingTransactions(); // 同步
	}
}
