/*
 * Search screen with a grid of hot keywords held in dataList and an input box. The box's drop-down
 * lists past searches from bookLoader plus a clear-history entry. Pressing search, tapping a
 * suggestion or a hot keyword, or a pending push action each call openSearch, which puts a new
 * AudioListBaseFragment in app_child_layout. Adding or clearing history goes through bookLoader
 * with historyCallback, which rebuilds the drop-down when done. updateViewState switches between
 * the loading, results and reload states, and acts only after onCreateView has built the views.
 */
package com.melnodex.cailing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.melnodex.cailing.R;
import com.melnodex.cailing.controller.PlayController;
import com.melnodex.cailing.data.loader.callback.HistoryCallback;
import com.melnodex.cailing.model.RingInfo;
import com.melnodex.cailing.util.GlobalState;
import com.melnodex.cailing.util.NetworkUtil;
import com.melnodex.cailing.util.TipText;
import com.melnodex.cailing.util.TipUtil;

import java.util.List;

public class SearchFragment extends AudioListBaseFragment {

	public SearchFragment(){
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		historyArray = null;
	}

	GridView gridView;
	AutoCompleteTextView searchInput;
	private ArrayAdapter historyAdapter;
	private String[] historyArray = null;
	private ImageView clearButton;
	boolean initialized = false;
	private final String TAG = "SearchController";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = LayoutInflater.from(getActivity());
		PlayController.getInstance().addListener(playbackListener);
		rootView = layoutInflater.inflate(R.layout.search_fragment, container, false);
		rootView.findViewById(R.id.search_reload_btn).setOnClickListener(this);
		rootView.findViewById(R.id.search_btn).setOnClickListener(this);
		searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.search_input_edit);
		searchInput.setOnItemClickListener(suggestionClickListener);
		searchInput.setOnFocusChangeListener(focusListener);
		searchInput.setThreshold(0);
		searchInput.addTextChangedListener(inputWatcher);
		searchInput.setOnClickListener(this);

		clearButton = (ImageView) rootView.findViewById(R.id.search_clear_btn);
		clearButton.setOnClickListener(this);

		setupListView(R.id.hotKeywordGrid);

		showMobileTrafficTip();

		viewCreated = true;
		// If the first load has already finished, its state is applied here, because
		// updateViewState returned early while viewCreated was false.
		if (!awaitingFirstLoad) {
			updateViewState(dataList.size() != 0, false);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// A push action of the form name=keyword starts one search and is then cleared. Example:
		// "tag=rain" splits into two parts and searches "rain" with method 205. Any other number
		// of parts leaves the action set, so it is checked again on every onStart.
		if (!GlobalState.PushAction.equals("")) {
			String[] params = GlobalState.PushAction.split("=");
			if (params.length == 2) {
				String keyword = params[1];
				openSearch(keyword, 205);
				GlobalState.PushAction = "";
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setupListView(int id) {
		gridView = (GridView) rootView.findViewById(id);
		gridView.setOnScrollListener(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	protected void updateViewState(boolean showListView, boolean isDataLoading) {
		// the views exist only once onCreateView has run
		if (!viewCreated) {
			return;
		}
		// Loading takes precedence over showListView. The last branch covers no data: the reload
		// button shows the no-result text or the reload text, depending on noResult.
		if (isDataLoading) {
			rootView.findViewById(R.id.search_tip_loading).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.search_lv_rl).setVisibility(View.GONE);
			rootView.findViewById(R.id.search_reload_btn).setVisibility(View.GONE);
			loadMoreButton.setVisibility(View.GONE);
		} else if (showListView) {
			rootView.findViewById(R.id.search_tip_loading).setVisibility(View.GONE);
			rootView.findViewById(R.id.search_reload_btn).setVisibility(View.GONE);
			rootView.findViewById(R.id.search_lv_rl).setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		} else {
			checkNetworkAndSpace();
			rootView.findViewById(R.id.search_tip_loading).setVisibility(View.GONE);
			rootView.findViewById(R.id.search_reload_btn).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.search_lv_rl).setVisibility(View.GONE);
			if (this.noResult) {
				((Button) rootView.findViewById(R.id.search_reload_btn)).setText(R.string.no_result_tip);
			} else {
				((Button) rootView.findViewById(R.id.search_reload_btn)).setText(R.string.reload_btn);
			}
		}
	}

	List searchHistory;

	/**
	 * Loads the search history into the input's drop-down. The clear-history text is appended to
	 * the list returned by getSearchHistory, then copied to an array, so two saved keywords give a
	 * three-entry drop-down. With no history, the adapter and both fields are set to null, so the
	 * click and focus handlers open no drop-down.
	 */
	final void showMobileTrafficTip() {
		searchHistory = bookLoader.getSearchHistory();
		if (searchHistory != null && searchHistory.size() != 0) {
			// The last drop-down entry is the clear-history item, which suggestionClickListener
			// recognises by its text.
			searchHistory.add(TipText.TIP_CLEAR_HISTORY);
			historyArray = new String[searchHistory.size()];
			for (int i = 0; i < searchHistory.size(); i++) {
				historyArray[i] = new String((String) searchHistory.get(i));
			}
			historyAdapter = new ArrayAdapter(this.getActivity(), R.layout.auto_textview_item, historyArray);
			searchInput.setAdapter(historyAdapter);
		} else {
			searchInput.setAdapter((ArrayAdapter) null);
			searchHistory = null;
			historyArray = null;
		}
	}

	/**
	 * Runs after history is added or cleared and reloads the drop-down from bookLoader.
	 */
	HistoryCallback historyCallback = new HistoryCallback() {

		@Override
		public void onComplete(int errorNo, Object data) {
			showMobileTrafficTip();
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_clear_btn:
			bookLoader.clearSearchHistory(historyCallback);
			break;
		case R.id.search_btn: // 点击搜索按钮
			TipUtil.hideKeyboard(getActivity(), v);
			// The network is checked before the input, so with no connection an empty box still
			// shows the no-network tip.
			if (!NetworkUtil.isNetworkAvailable()) {
				TipUtil.showTip(TipText.TIP_SEARCH_NONETWORK);
				return;
			}
			// 输入框为空时提示
			if (searchInput.getText() == null || searchInput.getText().toString().trim().equals("")) {
				TipUtil.showTip(TipText.TIP_SEARCH_TIP);
			}
			// 输入框不为空时
			else {
				// Saves the trimmed keyword to history and searches it with method 205.
				String key = searchInput.getText().toString().trim();
				bookLoader.addSearchHistory(key, historyCallback);
				openSearch(key, 205);
			}
			break;
		case R.id.search_input_edit:
			if (searchHistory != null && searchHistory.size() != 0) {
				try {
					// Exceptions from opening the drop-down are swallowed and the box stays as it
					// is.
					searchInput.showDropDown();
				} catch (Exception e) {
				}
			}
			break;
		case R.id.search_clear_btn:
			searchInput.setText("");
			break;
		case R.id.search_reload_btn:
			// Shows loading by hand, then reloads the hot keywords through loadData.
			rootView.findViewById(R.id.search_tip_loading).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.search_reload_btn).setVisibility(View.GONE);
			rootView.findViewById(R.id.search_lv_rl).setVisibility(View.GONE);
			this.loadData();
			break;
		}
	}

	/**
	 * Builds the result screen's arguments. id is always -1, method is 205 for typed, suggested or
	 * pushed keywords and 203 for hot-keyword taps, and the key is both title and hotkey.
	 */
	private void openSearch(String key, int method) {
		AudioListBaseFragment searchResultFragment = new AudioListBaseFragment();
		Bundle args = new Bundle();
		new RingInfo();
		int id = -1;
		args.putInt("id", id);
		args.putInt("method", method);
		args.putString("title", key);
		args.putString("hotkey", key);
		searchResultFragment.setArguments(args);
		replaceFragment(R.id.app_child_layout, searchResultFragment);
	}

	private long lastItemClickTime = 0;
	private long currentClickTime;

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Only taps more than 2000 ms after the last accepted one go through; the first tap passes
		// because lastItemClickTime starts at 0. Example: taps at 10000 and 11500 ms open only one
		// search.
		currentClickTime = System.currentTimeMillis();
		// ignore repeated clicks within two seconds
		if (currentClickTime - lastItemClickTime > 2000) {
			lastItemClickTime = currentClickTime;
			TipUtil.hideKeyboard(getActivity(), searchInput);
			openSearch(((RingInfo) dataList.get(position)).name, 203);
		}
	}

	/**
	 * 搜索输入框的监听器 改变搜索输入框得清除按键
	 */
	private TextWatcher inputWatcher = new TextWatcher() {

		// afterTextChanged and onTextChanged apply the same rule: the clear button is visible and
		// clickable only while the box holds text.
		@Override
		public void afterTextChanged(Editable s) {
			updateClearButton(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateClearButtonForText(s);
		}

	};

	/**
	 * 搜索框suggestion监听器
	 */
	private AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clear-history entry added in showMobileTrafficTip is not a keyword.
			String item = parent.getItemAtPosition(position).toString();
			// The clear-history entry clears history instead of starting a search.
			if (item.equals(TipText.TIP_CLEAR_HISTORY)) {
				bookLoader.clearSearchHistory(historyCallback);
				return;
			}
			// History records the text in the input box, while the search opens with the tapped
			// entry's text.
			String key = searchInput.getText().toString().trim();
			bookLoader.addSearchHistory(key, historyCallback);
			openSearch(item, 205);
		}
	};

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				// Opens the drop-down on focus only when it is not already showing and there is
				// history to list.
				if (searchInput.isPopupShowing() || searchHistory == null || searchHistory.size() == 0) {
					return;
				}
				try {
					searchInput.showDropDown();
				} catch (Exception e) {
				}
			}
		}
	};

	private void updateClearButton(Editable editable) {
		if (editable.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setClickable(true);
		} else {
			clearButton.setVisibility(View.GONE);
			clearButton.setClickable(false);
		}
	}

	private void updateClearButtonForText(CharSequence s) {
		if (s.length() > 0) {
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setClickable(true);
		} else {
			clearButton.setVisibility(View.GONE);
			clearButton.setClickable(false);
		}
	}

	protected BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

}
