/*
 * Shows the current hot search words as a ranked grid and reports a tapped word to the host
 * activity. The adapter keeps no copy of the data: each call reads the list from
 * ModuleRegistry.getSearchMgr().getHotWords(). Whenever an OBSERVER_SEARCH_HOT_WORD event fires,
 * dataObserver refreshes the grid. The observer is attached when the view is created and detached
 * when it is destroyed.
 */
package com.melnodex.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.callbacks.ReloadObserver;
import com.melnodex.cailing.R;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.search.HotWord;

public class HotWordFrag extends Fragment {

	/**
	 * 热门搜索词按钮点击回调
	 */
	public interface HotWordListener {
		/**
		 * Receives the tapped word's text; SearchActivity implements this by filling the search
		 * box and running a search.
		 */
		void onHotWordSelected(String word);
	}

	private GridView gridView;

	private HotWordAdapter hotWordAdapter;
	private HotWordListener hotWordListener;

	/**
	 * Only has a grid to refresh while attached to ObserverHub, which spans onCreateView to
	 * onDestroyView.
	 */
	private ReloadObserver dataObserver = new ReloadObserver() {
		@Override
		public void onReload() {
			hotWordAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host is checked when the fragment attaches, so a host that lacks the interface
			// fails at once rather than on the first tap.
			hotWordListener = (HotWordListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException(activity.toString() + "must implements IHotKeyWordListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_hotword, container, false);
		gridView = (GridView) view.findViewById(R.id.hotKeywordGrid);

		hotWordAdapter = new HotWordAdapter();
		gridView.setAdapter(hotWordAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same shared list that getCount measures, so a row maps
				// straight to its HotWord.
				HotWord hw = ModuleRegistry.getSearchMgr().getHotWords().get(position);
				if (hw != null) {
					hotWordListener.onHotWordSelected(hw.text);
				}
			}
		});
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_SEARCH_HOT_WORD, dataObserver);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_SEARCH_HOT_WORD, dataObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	/**
	 * Holds no data of its own, so a refresh needs only notifyDataSetChanged.
	 */
	class HotWordAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public HotWordAdapter() {
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public int getCount() {
			// A null list gives an empty grid instead of an error.
			if (ModuleRegistry.getSearchMgr().getHotWords() != null) {
				return ModuleRegistry.getSearchMgr().getHotWords().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (ModuleRegistry.getSearchMgr().getHotWords() != null) {
				return ModuleRegistry.getSearchMgr().getHotWords().get(position);
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Recycled rows skip inflation, but every child is reset below so a reused row
				// does not keep the previous word's icons.
				view = inflater.inflate(R.layout.hot_keyword_item, null, false);
			}
			HotWord hw = ModuleRegistry.getSearchMgr().getHotWords().get(position);
			TextView snText = (TextView) view.findViewById(R.id.hot_keyword_ranklist_item_sn);
			// Ranks are 1-based: position 0 shows "1".
			snText.setText(String.valueOf(position + 1));
			TextView textView = (TextView) view.findViewById(R.id.hot_keyword_ranklist_item);
			textView.setText(hw.text);

			// 热词趋势
			ImageView trendIcon = (ImageView) view.findViewById(R.id.trend_icon);
			// The sign of trend picks the icon: 3 shows the up arrow, -2 the down arrow, and 0
			// removes it with GONE.
			if (hw.trend > 0) {
				trendIcon.setImageResource(R.drawable.search_up);
				trendIcon.setVisibility(View.VISIBLE);
			} else if (hw.trend < 0) {
				trendIcon.setImageResource(R.drawable.search_down);
				trendIcon.setVisibility(View.VISIBLE);
			} else {
				trendIcon.setVisibility(View.GONE);
			}
			// 热词新热
			ImageView newIcon = (ImageView) view.findViewById(R.id.new_icon);
			if (hw.newCount > 0) {
				newIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space, so rows with and without it stay aligned.
				newIcon.setVisibility(View.INVISIBLE);
			}

			return view;
		}
	}
}
