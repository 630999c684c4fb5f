/*
 * Supplies four pager pages: positions 0, 1 and 3 are message lists built as
 * PrivateSessionFragment, and position 2 is a ConsumerListFragment for the room. The touch
 * callback, message adapters and gift view are copied into each fragment when getItem creates it,
 * so they must be set before the pager asks for pages.
 */
package cn.symetix.aichang.room;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.message.LiveMessage;
import cn.symetix.aichang.utils.ULog;

import com.garretra.kshare.requestobjs.RoomInfo;

import java.util.List;

public class SessionFragmentAdapter extends FragmentPagerAdapter {

	private int fragmentNum = 4;
	private ListViewOnTouch mOnTouch;
	private List<ArrayListAdapter<LiveMessage>> mAdapters;
	private LiveCenterGiftView mCenterGiftView = null;
	private RoomInfo room;

	/**
	 * This constructor leaves the adapter list null until setAdapters is called. The other
	 * constructor leaves room null, and that null is what ConsumerListFragment then receives.
	 */
	public SessionFragmentAdapter(FragmentManager fm, RoomInfo room) {
		super(fm);
		this.room = room;
	}

	public SessionFragmentAdapter(FragmentManager fm,
			List<ArrayListAdapter<LiveMessage>> adapters) {
		super(fm);
		this.mAdapters = adapters;
	}

	public void setAdapters(List<ArrayListAdapter<LiveMessage>> adapters) {
		this.mAdapters = adapters;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		ULog.d("PrivateSessionFragment", position + " DestroyItem");
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 2) {
			return ConsumerListFragment.newInstance(room);
		}

		// Page 3 is the third message list, so it takes adapter index 2 and logs as id 2.
		if (position == 3)
			position = 2;

		PrivateSessionFragment fragment = new PrivateSessionFragment();
		fragment.mId = position;
		fragment.setListViewOnTouch(mOnTouch);
		fragment.setAdapter(getAdapter(position));
		if (position == 0) {
			fragment.setCenterGiftView(mCenterGiftView);
		}
		return fragment;
	}

	private ArrayListAdapter<LiveMessage> getAdapter(int index) {
		if (mAdapters == null) {
			return null;
		} else {
			// With an index of at most 2 and four pages, the modulo leaves the index unchanged. An
			// index past the end of the list, such as 2 with two adapters, gives null and so an
			// empty page.
			if (index % getCount() < mAdapters.size())
				return mAdapters.get(index % getCount());
			else
				return null;
		}
	}

	@Override
	public int getCount() {
		return fragmentNum;
	}

	public ListViewOnTouch getOnTouch() {
		return mOnTouch;
	}

	public void setOnTouch(ListViewOnTouch onTouch) {
		this.mOnTouch = onTouch;
	}

	public LiveCenterGiftView getCenterGiftView() {
		return mCenterGiftView;
	}

	public void setCenterGiftView(LiveCenterGiftView centerGiftView) {
		this.mCenterGiftView = centerGiftView;
	}

}
