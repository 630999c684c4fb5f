/*
 * Common base of the live-room activities (player, room). FragmentActivity keeps its own TAG
 * private, so the log tag the subclasses write is declared here: the simple name of the running
 * class.
 */
package cn.symetix.aichang.ui;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	protected final String TAG = getClass().getSimpleName();
}
