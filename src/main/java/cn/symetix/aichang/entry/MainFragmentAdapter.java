/*
 * Supplies the four fixed tabs of a pager. Each tab holds either a room list or a post list. When
 * at least four config entries are given, tab i is built from entry i's type and url, and the
 * result is cached in mFragments. Otherwise a fixed mapping of tabs to room and post list types is
 * used, with each fragment kept in its own field. Positions outside 0 to 3 yield null.
 */
package cn.symetix.aichang.entry;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garretra.kshare.requestobjs.RoomListRequest.RequestType;
import com.garretra.kshare.requestobjs.SdkConfigRequest;
import com.garretra.kshare.requestobjs.WeiboListRequest.ListType;

import java.util.ArrayList;
import java.util.List;

class MainFragmentAdapter extends FragmentPagerAdapter
{
	public static final String TAG = "DynamicFragment";

	/**
	 * The tab titles; their count also sets the tab count and the valid positions.
	 */
	private static final String[] CONTENT = new String[] { "直播房", "精选", "喊麦", "新人" };

	private HotWeiBoFragment newSongFragment;
	private HotWeiBoFragment hmWeibosFragment;
	private HotWeiBoFragment weibosFragment;
	private HotRoomFragment roomsFragment;

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>(CONTENT.length);

	List<SdkConfigRequest.Entry> mEntrys = null;

	public MainFragmentAdapter(FragmentManager fm, List<SdkConfigRequest.Entry> entrys)
	{
		super(fm);
		mEntrys = entrys;

		// Pre-filled with nulls so that set(position, …) in getItem works for every valid
		// position.
		for (int i = 0; i < CONTENT.length; i++)
		{
			mFragments.add(null);
		}
	}

	@Override
	public Fragment getItem(int position)
	{
		Fragment fragment = null;
		if (position >= 0 && position < CONTENT.length)
		{
			fragment = mFragments.get(position);
			if (fragment == null)
			{
				// Config entries are used only when there are at least as many as tabs; extra
				// entries are ignored.
				if (mEntrys != null && mEntrys.size() >= CONTENT.length)
				{
					SdkConfigRequest.Entry entry = mEntrys.get(position);
					switch (entry.type)
					{
					case Rooms:
						fragment = HotRoomFragment.newInstance(RequestType.HotUrl, entry.url);
						break;
					case WeiBos:
						fragment = HotWeiBoFragment.newInstance(ListType.HotUrl, entry.url);
						break;
					default:
						fragment = null;
						break;
					}
					// A null from an unknown entry type is cached too, so the next call tries to
					// build that tab again.
					mFragments.set(position, fragment);
				}
				else
				{
					// The fallback always maps tab 0 to rooms, tab 1 to TodaySelected, tab 2 to
					// HMSelected and tab 3 to NEWPeopleSong, each with no url.
					switch (position)
					{
					case 0:
						if (roomsFragment == null)
						{
							roomsFragment = HotRoomFragment.newInstance();
						}
						fragment = roomsFragment;
						break;
					case 1:
						if (weibosFragment == null)
						{
							weibosFragment = HotWeiBoFragment.newInstance(ListType.TodaySelected, null);
						}
						fragment = weibosFragment;
						break;
					case 2:
						if (hmWeibosFragment == null)
						{
							hmWeibosFragment = HotWeiBoFragment.newInstance(ListType.HMSelected, null);
						}
						fragment = hmWeibosFragment;
						break;
					case 3:
						if (newSongFragment == null)
						{
							newSongFragment = HotWeiBoFragment.newInstance(ListType.NEWPeopleSong, null);
						}
						fragment = newSongFragment;
						break;
					default:
						fragment = null;
						break;
					}
				}
			}
		}

		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// The modulo wraps positions past the last tab, so position 5 gets the title of tab 1.
		return CONTENT[position % CONTENT.length].toUpperCase();
	}

	@Override
	public int getCount()
	{
		return CONTENT.length;
	}

}
