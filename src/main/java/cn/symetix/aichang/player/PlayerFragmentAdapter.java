package cn.symetix.aichang.player;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.garretra.kshare.requestobjs.v;

class PlayerFragmentAdapter extends FragmentPagerAdapter {
	private int mCount = 1;
	private v inputWeibo;
	private PlayerPhotoFragment mPlayerPhotoFragment;
	private View.OnClickListener userPhotoAreaOnClickListener;

	public PlayerFragmentAdapter(FragmentManager fm, v input) {
		super(fm);
		this.inputWeibo = input;
	}

	@Override
	public Fragment getItem(int position) {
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

	public void resetData(v input) {
		this.inputWeibo = input;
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
