/*
 * Shows a grid of hot search keywords and a search button. onCreate makes a KeywordLoader, and
 * onCreateView registers this fragment as its listener, attaches a HotKeywordAdapter and starts
 * loading. onKeywordsLoaded refreshes the grid when results arrive. onDestroyView unregisters the
 * listener, drops view references and detaches the view tree so it can be reclaimed.
 */
package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.soldaren.wallpaper.category.KeywordListener;
import com.soldaren.wallpaper.category.KeywordLoader;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements KeywordListener {
	static final String TAG = SearchFragment.class.getSimpleName();
    Button searchButton = null;
    
    boolean hintShown = false;
    
    View rootView = null;
    
	KeywordLoader keywordManager;
	private HotKeywordAdapter keywordAdapter;
	private GridView keywordGrid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DDLog.info(TAG, "SearchFragment onCreate");
		super.onCreate(savedInstanceState);
		// Built once per fragment instance, so the loader survives view recreation while the views
		// are rebuilt each time.
		keywordManager = new KeywordLoader(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DDLog.info(TAG, "SearchFragment onCreateView");
		
		rootView = inflater.inflate(AppUtils.getResId("R.layout.wallpaperdd_search_fragment_layout"),
				container, false);
		// Set on each view creation and cleared in onDestroyView before keywordGrid and
		// keywordAdapter are nulled.
		keywordManager.setListener(this);
		
		rootView.findViewById(AppUtils.getResId("R.id.search_hint_panel"));

		keywordGrid = (GridView)rootView.findViewById(AppUtils.getResId("R.id.hotKeywordGrid"));
		
		searchButton = (Button) rootView.findViewById(AppUtils.getResId("R.id.search_button"));
		if (searchButton != null) {
			searchButton.setOnClickListener(searchClickListener);
		}
		
		keywordAdapter = new HotKeywordAdapter(this);
		keywordGrid.setAdapter(keywordAdapter);
        keywordGrid.setOnItemClickListener(new HotKeywordItemClickListener(this));

		DDLog.info(TAG, "hot keyword retrieve data.");
		// Loading starts only after the adapter is attached, so the first callback has an adapter
		// to notify.
		keywordManager.load();

		return rootView;
	}

	private View.OnClickListener searchClickListener = new SearchClickListener(this);

	// 递归解除背景回调并移除子视图，便于回收
	private void recycleViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			// Children are only visited inside the loop, so getChildCount stays stable until
			// removeAllViews runs afterwards.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (keywordManager != null) {
			keywordManager.setListener(null);
		}
		if (searchButton != null) {
			searchButton.setOnClickListener(null);
			searchButton = null;
		}
		if (keywordGrid != null){
			keywordGrid.setOnItemClickListener(null);
			keywordGrid = null;
		}
		if (keywordAdapter != null) {
			keywordAdapter = null;
		}
		
		recycleViews(rootView);
		rootView = null;
		
		System.gc();
	}

	@Override
	public void onKeywordsLoaded(ArrayList keywords, int category) {
		// The adapter is notified only while the grid is visible; a hidden grid is left as is.
		if (keywordGrid.getVisibility() != View.VISIBLE){
			return;
		}
		keywordAdapter.notifyDataSetChanged();
	}
}
