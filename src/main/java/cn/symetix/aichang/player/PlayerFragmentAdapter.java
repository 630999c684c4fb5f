/*
 * Pager adapter with one page that creates a PlayerPhotoFragment on first use and then returns
 * that same fragment, passing later item changes on to it.
 */
package cn.symetix.aichang.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.garretra.kshare.requestobjs.WeiboItem;

class PlayerFragmentAdapter extends FragmentPagerAdapter {
	private int mCount = 1;
	private WeiboItem inputWeibo;
	private PlayerPhotoFragment mPlayerPhotoFragment;
	private View.OnClickListener userPhotoAreaOnClickListener;

	public PlayerFragmentAdapter(FragmentManager fm, WeiboItem input) {
		super(fm);
		this.inputWeibo = input;
	}

	@Override
	public Fragment getItem(int position) {
		// Every position gets the one cached fragment, so the click listener must be set before
		// the first getItem call or the fragment will not receive it.
		if (mPlayerPhotoFragment != null) {
			return mPlayerPhotoFragment;
		}
		mPlayerPhotoFragment = PlayerPhotoFragment.newInstance(inputWeibo,
				userPhotoAreaOnClickListener);
		return mPlayerPhotoFragment;
	}

	@Override
	public int getCount() {
		return mCount;
	}

	public void resetData(WeiboItem input) {
		this.inputWeibo = input;
		// Before the fragment exists, only the stored item changes; getItem passes it on when it
		// creates the fragment.
		if (mPlayerPhotoFragment != null) {
			mPlayerPhotoFragment.resetData(input);
		}
	}

	public PlayerPhotoFragment getmPlayerPhotoFragment() {
		return mPlayerPhotoFragment;
	}

	public void setOnClickListener(View.OnClickListener userPhotoAreaOnClickListener) {
		this.userPhotoAreaOnClickListener = userPhotoAreaOnClickListener;
	}
}
