/*
 * Builds a four-tab pager screen from a remote configuration. onCreateView inflates the layout and
 * starts an SdkConfigRequest, and the adapter and ViewPager are wired only when that request
 * answers, with success or with error. The pager and the RadioGroup mirror each other: a checked
 * button moves the pager, and a selected page checks its button, so both always show the same tab.
 * The entries from the response feed both the adapter and the button titles.
 */
package cn.symetix.aichang.entry;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.symetix.aichang.res.AppResources;

import com.android.volley.VolleyError;
import com.garretra.kshare.requestobjs.SdkConfigRequest;
import com.garretra.kshare.requestobjs.ToastErrorListener;

import java.util.List;

import org.json.JSONObject;

public class RoomsEntryFragment extends BaseFragment {
	private ViewPager mPager;
	private MainFragmentAdapter mAdapter;
	private RadioGroup mRadioGroup = null;
	private View container;
	public SdkConfigRequest mSdkConfig = null;
	private List<SdkConfigRequest.Entry> mEntrys = null;

	public static RoomsEntryFragment newInstance() {
		return new RoomsEntryFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Views are wired asynchronously: initUI runs from the request callbacks, not from here, so
	 * mPager, mAdapter and mRadioGroup stay null until the first response or error arrives.
	 */
	private void initData() {
		mSdkConfig = new SdkConfigRequest();
		mSdkConfig.setListener(new ToastErrorListener() {
			@Override
			public void onResponse(JSONObject response) {
				if (!isAdded()) {
					return; // the screen was left before the answer came
				}
				// Entries are read only after parseResponse has been applied to this response.
				mSdkConfig.parseResponse(response);
				mEntrys = mSdkConfig.entries;
				mAdapter = new MainFragmentAdapter(getChildFragmentManager(), mEntrys);
				initUI();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				if (!isAdded()) {
					return;
				}
				// On error mEntrys keeps whatever it held before, which is null on the first load.
				// The adapter is still built, so the screen is laid out either way.
				mAdapter = new MainFragmentAdapter(getChildFragmentManager(), mEntrys);
				initUI();
			}
		});
		mSdkConfig.load();
	}

	private void initUI() {
		mPager = (ViewPager) container.findViewById(AppResources.Ids.pager);
		// The limit equals the page count, so with four entries all four child pages stay attached
		// while swiping.
		mPager.setOffscreenPageLimit(mAdapter.getCount());
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(mOnPageChangeListener);

		mRadioGroup = (RadioGroup) container.findViewById(AppResources.Ids.radiogroup_ad_type);
		// Titles are applied only when at least four entries came back. With fewer or none, the
		// buttons keep their layout text, and entries past the fourth get no button.
		if (mEntrys != null && mEntrys.size() >= 4) {
			((RadioButton) container.findViewById(AppResources.Ids.adbtn_1)).setText(mEntrys.get(0).title);
			((RadioButton) container.findViewById(AppResources.Ids.adbtn_2)).setText(mEntrys.get(1).title);
			((RadioButton) container.findViewById(AppResources.Ids.adbtn_3)).setText(mEntrys.get(2).title);
			((RadioButton) container.findViewById(AppResources.Ids.adbtn_4)).setText(mEntrys.get(3).title);
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button ids map to page indexes 0 to 3; any other id leaves the pager where it
				// is.
				if (checkedId == AppResources.Ids.adbtn_1) {
					mPager.setCurrentItem(0);
				}
				if (checkedId == AppResources.Ids.adbtn_2) {
					mPager.setCurrentItem(1);
				}
				if (checkedId == AppResources.Ids.adbtn_3) {
					mPager.setCurrentItem(2);
				}
				if (checkedId == AppResources.Ids.adbtn_4) {
					mPager.setCurrentItem(3);
				}
			}
		});
		// Checking the first button fires the listener set just above, which moves the pager to
		// page 0, so this call must come after setOnCheckedChangeListener.
		mRadioGroup.check(AppResources.Ids.adbtn_1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent. this.container must be set before initData,
		// because initUI later looks up every view inside it.
		this.container = (ViewGroup) inflater.inflate(AppResources.Layouts.fra_main_tab, null);
		initData();
		return this.container;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// This is the reverse of the radio listener: pages 0 to 3 check their button, and the
			// resulting onCheckedChanged asks the pager for the page it is already on. Pages above
			// 3 change nothing.
			switch (arg0) {
			case 0:
				mRadioGroup.check(AppResources.Ids.adbtn_1);
				break;
			case 1:
				mRadioGroup.check(AppResources.Ids.adbtn_2);
				break;
			case 2:
				mRadioGroup.check(AppResources.Ids.adbtn_3);
				break;
			case 3:
				mRadioGroup.check(AppResources.Ids.adbtn_4);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
