/*
 * Common base of the live-room fragments (room and post lists, the download panel): a support
 * Fragment, so they can sit in the pager's child fragment manager and in a FragmentActivity.
 */
package cn.symetix.aichang.entry;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
