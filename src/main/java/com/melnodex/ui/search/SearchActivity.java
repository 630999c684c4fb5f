/*
 * Hosts a search box above two stacked fragments: the hot-word grid, shown first, and the result
 * list, shown after a search. Every way of searching ends in searchClickListener: typed text, the
 * IME action, a history or suggestion pick, a hot-word tap, or an incoming intent. That listener
 * adds the word to a comma-joined history in SharedPreferences, swaps the fragments and asks the
 * result fragment to load. The from* flags record how the current search began. They must be set
 * before the input text changes, are read by both the text watcher and the click handler, and are
 * all cleared after each search.
 */
package com.melnodex.ui.search;

import com.melnodex.util.DeviceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.log.FileLog;
import com.melnodex.callbacks.ErrorObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.player.PlayerService;
import com.melnodex.search.SearchSuggest;
import com.melnodex.ui.cailing.TestCmcc;
import com.melnodex.ui.cailing.TestCtcc;
import com.melnodex.ui.cailing.TestCucc;
import com.melnodex.ui.home.MelnodexAdContainer;
import com.melnodex.ui.utils.BaseFragmentActivity;
import com.melnodex.util.AdUtils;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.StringUtils;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * search页面，是一个activity类，主要显示了两个fragment，一个是显示热词的，一个是根据搜索的关键词，显示搜索得到的列表的。
 * search页面主要有一个搜索框，下方这两个fragment，一开始显示热词，点击搜索后，显示搜索列表
 */
public class SearchActivity extends BaseFragmentActivity implements HotWordFrag.HotWordListener {
	
	/**
	 * The what-value sent to DropDownHandler; the handler opens the dropdown without inspecting
	 * it.
	 */
	private static int DROPDOWN_MSG = 1;

	private ImageButton backButton;
	private ImageButton clearButton;

	/**
	 * Holds the latest text seen by the watcher; suggestion replies for any other word are dropped
	 * by comparing against it.
	 */
	private String currentWord;
	/**
	 * The history rows shown when the input is empty; saveSearchHistory and clearSearchHistory
	 * keep it in step with SharedPreferences.
	 */
	private String[] historyWords;
	/**
	 * Set when a dropdown row is picked, so the suggestion reply caused by that row's text does
	 * not reopen the dropdown. It is cleared after the next non-empty reply.
	 */
	private boolean fromItemClick;
	private Button searchButton;
	private AutoCompleteTextView searchInput;

	// 各个从外部进入search页面的方式
	private boolean fromHotWord = false;
	private boolean fromRingId = false;
	private boolean fromPush = false;
	private boolean fromSuggest = false;

	private DropDownHandler handler = new DropDownHandler();

	// 广告条
	private MelnodexAdContainer adContainer;
	private boolean feedAdEnabled;

	private HotWordFrag hotWordFrag;
	private SearchResultFrag searchResultFrag;


	/**
	 * VIP users lose the banner. Other users see it again only when AdUtils.isAdBlocked() holds
	 * and feedAdEnabled is false, the same test onCreate uses. Nothing happens when adContainer was
	 * never looked up.
	 */
	private ErrorObserver vipListener = new ErrorObserver() {
		@Override
		public void onError(int error) {
			if (adContainer != null) {
				if (ModuleRegistry.getUserInfoMgr().isVip()) {
					adContainer.setVisibility(View.GONE);
				} else {
					if (AdUtils.isAdBlocked() && !feedAdEnabled) {
						adContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setTheme(R.style.StyledIndicators);
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		setupAutoComplete(searchInput);
		backButton = (ImageButton) findViewById(R.id.backButton);
		backButton.setOnClickListener(backClickListener);
		clearButton = (ImageButton) findViewById(R.id.clear_edit_text);
		clearButton.setVisibility(View.INVISIBLE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) { 
				searchInput.setText(""); 
				clearButton.setVisibility(View.INVISIBLE); 
			} 
		});

		this.searchButton = (Button) findViewById(R.id.search_button);
		if (this.searchButton != null){
			this.searchButton.setOnClickListener(this.searchClickListener);
		}

		hotWordFrag = new HotWordFrag();
		searchResultFrag = new SearchResultFrag();

		// feedAdEnabled is read once from AdUtils.isFeedAdEnabled(). The banner is set up only when
		// MobclickAgent.getConfigParams returns exactly "true" for "search_banner_switch"; otherwise
		// adContainer stays null.
		feedAdEnabled = AdUtils.isFeedAdEnabled();
		String searchValue = MobclickAgent.getConfigParams(getApplicationContext(), "search_banner_switch");
		if ("true".equals(searchValue)) {
			adContainer = (MelnodexAdContainer) findViewById(R.id.ad_container);
			if (AdUtils.isAdBlocked() && !feedAdEnabled) {
				adContainer.setVisibility(View.VISIBLE);
				adContainer.initAd();
			} else {
				adContainer.setVisibility(View.GONE);
			}
		}
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_VIP, vipListener);

		addFragments();

		// The intent is handled through ObserverHub.post after the fragment transaction has been
		// committed, not inline.
		ObserverHub.getInstance().post(new ObserverHub.EventAction() {
			@Override
			public void run() {
				loadIntentSearch();
			}
		});
	}


	/**
	 * Set by addFragments so the show methods never add the same fragment a second time.
	 */
	private boolean ringListAdded;
	private boolean hotWordAdded;

	private void addFragments() {
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.hotword_layout, hotWordFrag);
		hotWordAdded = true;

		ft.add(R.id.ringlist_layout, searchResultFrag);
		ringListAdded = true;
		// Both fragments exist from the start, with results hidden; switching views is then only
		// show and hide.
		ft.hide(searchResultFrag);
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets loadIntentSearch read the new extras rather than those
		// of the launching intent.
		setIntent(intent);
		loadIntentSearch();
	}

	/**
	 * 检测是否由外部intent直接跳转到搜索页，如果是，则做相应搜索及其它处理
	 */
	private void loadIntentSearch() {
		final Intent intent = getIntent();
		if (intent != null) {
			String from = intent.getStringExtra("from");
			String keyword = intent.getStringExtra("key");
			// Any non-empty "from" extra runs a search for the "key" extra, but only "push"
			// changes the reported source. With no "from" extra, the hot words are shown.
			if (!TextUtils.isEmpty(from)) {
				if (from.equals("push")) {
					fromPush = true;
				}
				searchInput.setText(keyword);
				searchButton.performClick();
			} else {
				showHotwordList();
			}
		}
	}

	private final View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PlayerService playerService = PlayerHolder.getInstance().getPlayerService();
			if (playerService != null && playerService.isPlaying()) {
				playerService.stopPlayback();
			}
			// Back from the results returns to the hot words; back from the hot words closes the
			// screen. Playback stops in both cases.
			if (hotWordFrag.isVisible()) {
				finish();
			} else {
				showHotwordList();
			}
		}
	};

	private final View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AppLog.debug("SearchActivity", "Search Button Clicked!");
			final String word = searchInput.getText().toString();
			// Empty input only shows a toast; history and fragments are left as they are.
			if (TextUtils.isEmpty(word)) {
				ToastUtil.show("请输入搜索关键词");
			} else {
				PlayerService playerService = PlayerHolder.getInstance().getPlayerService();
				if (playerService != null && playerService.isPlaying()) {
					playerService.stopPlayback();
				}
				hideKeyboard();
				// Saved before the branches below, so command words also enter the history.
				saveSearchHistory(word);
				// Input starting with "*#06#" runs a diagnostic instead of a search, compared
				// case-insensitively. The diagnostics show the install source, open a carrier test
				// activity, turn on AppLog, or dump logcat to a file.
				if(word.equalsIgnoreCase("*#06#getinstallsrc")){
					Toast.makeText(SearchActivity.this, DeviceInfo.getChannelVersion(), Toast.LENGTH_LONG).show();
				}	
				else if(word.equalsIgnoreCase("*#06#testctcc")){
					Intent intent = new Intent(SearchActivity.this,TestCtcc.class);
					startActivity(intent);
				}
				else if(word.equalsIgnoreCase("*#06#testcucc")){
					Intent intent = new Intent(SearchActivity.this,TestCucc.class);
					startActivity(intent);
				}
				else if(word.equalsIgnoreCase("*#06#testcmcc")){
					Intent intent = new Intent(SearchActivity.this,TestCmcc.class);
					startActivity(intent);
				}
				else if (word.equalsIgnoreCase("*#06#debug")) {
					AppLog.enabled = true;
					FileLog.enabled = false;
					ToastUtil.show("已开启调试模式， 日志文件路径：/sdcard/soldaren/CailingDD/ddlog.txt");
				}
				else if (word.equalsIgnoreCase("*#06#logcat")) {
					// Runs on the UI thread and blocks until logcat -d finishes; a failure is only
					// printed.
					String[] cmd = { "logcat", "-v", "time", "-d", "-f", "/sdcard/logcat.log" };
					Runtime run = Runtime.getRuntime();
					try {
						Process proc = run.exec(cmd);
						proc.waitFor();
						proc.exitValue();
						Toast.makeText(SearchActivity.this, "日志已取出，请拷贝/sdcard/logcat.log", Toast.LENGTH_LONG).show();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// The source label is chosen by precedence push, then hot, then suggest,
					// otherwise "input"; a hot-word tap, for example, sends "hot".
					String fromString = "input";
					String queryString = word;
					if (fromRingId) {
						queryString = "&rid=" + word;
					}
					if (fromPush) {
						fromString = "push";
					} else if (fromHotWord) {
						fromString = "hot";
					} else if (fromSuggest) {
						fromString = "suggest";
					}
					// The result fragment is shown first, and the query is handed to it through
					// ObserverHub.post.
					showSearchRingList();

					final String keywordParam = queryString;
					final String sourceParam = fromString;
					ObserverHub.getInstance().post(new ObserverHub.EventAction() {
						@Override
						public void run() {
							searchResultFrag.showResult(keywordParam, sourceParam);
						}
					});

					// Resetting every flag makes the next typed search report "input" and lets the
					// watcher fetch suggestions again.
					fromHotWord = false;
					fromPush = false;
					fromRingId = false;
					fromSuggest = false;
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key does exactly what the back button does and is always consumed.
			backButton.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops pending dropdown messages so none reaches a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_VIP, vipListener);
	}

	public void showHotwordList() {
		AppLog.debug("SearchActivity", "showHotwordlist");
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The empty branch is taken whenever addFragments ran, so the fragment is only shown,
		// never added twice.
		if (hotWordFrag.isAdded() || hotWordAdded) {

		} else {
			ft.add(R.id.hotword_layout, hotWordFrag);
		}
		ft.show(hotWordFrag);
		// Results are hidden only when they are present and showing.
		if (searchResultFrag.isAdded() && searchResultFrag.isVisible()) {
			ft.hide(searchResultFrag);
		}
		ft.commitAllowingStateLoss();
	}

	public void showSearchRingList() {
		AppLog.debug("SearchActivity", "showSearchRingList");
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (searchResultFrag.isAdded() || ringListAdded) {

		} else {
			ft.add(R.id.ringlist_layout, searchResultFrag);
		}
		ft.show(searchResultFrag);
		// Mirrors showHotwordList: the grid is hidden only when it is present and showing.
		if (hotWordFrag.isAdded() && hotWordFrag.isVisible()) {
			ft.hide(hotWordFrag);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onHotWordSelected(String word) {
		if (this.searchButton != null) {
			// The flag is set before setText, so the watcher skips suggestions for this
			// programmatic text and the search reports "hot".
			fromHotWord = true;
			searchInput.setText(word);
			this.searchButton.performClick();
		}
	}

	private void setupAutoComplete(final AutoCompleteTextView searchView) {
		String[] history = loadSearchHistory();
		// Seeded with the stored history. historyWords holds the same array so it can be restored
		// when the input is cleared.
		ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, history);
		historyWords = history;
		searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				boolean handled = false;
				// IME_NULL covers the Enter key, so it searches like the keyboard's search action;
				// the dropdown is closed afterwards.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					searchButton.performClick();
					searchInput.dismissDropDown();
					handled = true;
				}
				return handled;
			}
		});
		searchView.setAdapter(autoAdapter);
		// A threshold of 1 makes filtering start at one character.
		searchView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		searchView.setThreshold(1);

		searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				final AutoCompleteTextView view = (AutoCompleteTextView) v;
				AppLog.debug("SearchActivity", "autocompletetextview, onFocusChange:" + hasFocus);
				if (hasFocus && view.isShown()) {
					SharedPreferences prefer = RingDDApp.getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
					String storedHistory = prefer.getString("history", "清空搜索历史");
					// A stored value equal to the clear entry alone means nothing has been saved,
					// so the dropdown is not opened just to offer clearing.
					if (!storedHistory.equals("清空搜索历史")) {
						view.showDropDown();
					}
				}
			}
		});

		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String inputed = searchInput.getText().toString();
				// Tapping an empty field reopens the saved history.
				if (inputed.length() == 0) {
					SharedPreferences prefer = RingDDApp.getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
					String storedHistory = prefer.getString("history", "清空搜索历史");
					if (!storedHistory.equals("清空搜索历史")) {
						searchInput.showDropDown();
					}
				}
			}
		});

		searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long id) {
				// The row's own text is read to recognise the clear entry; for other rows,
				// AutoCompleteTextView has already put the chosen text into the field.
				TextView hiddenText = (TextView) view.findViewById(R.id.auto_complete_item);
				fromItemClick = true;
				// The clear row wipes storage and the field; any other row searches with the
				// "suggest" source.
				if (hiddenText.getText().equals("清空搜索历史")) {
					clearSearchHistory();
					searchInput.dismissDropDown();
					searchInput.setText("");
				} else {
					if (searchButton != null) {
						fromSuggest = true;
						searchButton.performClick();
					}
				}
			}
		});

		searchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence chars, int start, int before, int count) {
				AppLog.debug("SearchActivity", "onTextChanged, :" + chars);
				// The clear button is shown exactly when the field has text.
				if (chars != null && chars.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
				// Text set for a hot word or a push is searched directly, so suggestion lookup is
				// skipped.
				if (!fromHotWord && !fromPush && !fromRingId) {
					if (chars != null) {
						currentWord = chars.toString();
					}
					if (TextUtils.isEmpty(currentWord)) {
						// An empty field swaps the dropdown back to the history rows.
						updateDropDown(historyWords);
					} else {
						SearchSuggest searchSuggest = new SearchSuggest();
						// A new lookup starts on every change, and replies may arrive after newer
						// text.
						searchSuggest.getSuggestions(currentWord, new SearchSuggest.SuggestCallback() {
							@Override
							public void onSuggestionsLoaded(String word, String[] suggestions) {
								// A reply is used only when its word matches currentWord or is
								// null or empty. After typing "a" then "ab", a late reply for "a"
								// is logged and dropped.
								if (word == null || word.length() == 0 || word.equals(currentWord)) {
									if (suggestions != null && suggestions.length > 0) {
										AppLog.debug("SearchActivity", "onSuggestData, key:" + word + " ,data:" + StringUtils.join(suggestions, ","));
										if (!fromItemClick) {
											updateDropDown(suggestions);
											AppLog.debug("SearchActivity", "show drop down");
											// The dropdown opens through the handler, which first
											// checks that the activity is not finishing.
											handler.sendEmptyMessage(DROPDOWN_MSG);
										} else {
											AppLog.debug("SearchActivity", "from item click, not show");
										}
										// Cleared only by a non-empty reply, so one suppressed
										// show applies to the next usable result.
										fromItemClick = false;
									} else {
										AppLog.debug("SearchActivity", "onSuggestData, key:" + word + ", data:null");
									}
								} else {
									AppLog.debug("SearchActivity", "不是当前检索词的联想结果， curword:" + currentWord + ", return word:" + word);
								}
							}
						});
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	private String[] loadSearchHistory() {
		SharedPreferences prefer = RingDDApp.getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
		String storedHistory = prefer.getString("history", "清空搜索历史");
		// Entries are comma-separated, newest first, with the clear entry last. The default value
		// splits into that single entry.
		String[] history = storedHistory.split(",");
		String[] dropdowm_history;
		// The dropdown is capped at 25 rows: 30 stored entries give the first 24 plus the clear
		// entry.
		if (history.length > 25) {
			dropdowm_history = new String[25];
			System.arraycopy(history, 0, dropdowm_history, 0, 24);
			dropdowm_history[24] = "清空搜索历史";
		} else {
			dropdowm_history = history;
		}
		return dropdowm_history;
	}

	private void updateDropDown(String[] adapter) {
		// The adapter is replaced on every update rather than edited in place.
		ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(this, R.layout.dropdown_item, adapter);
		searchInput.setAdapter(autoAdapter);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) RingDDApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		/* 隐藏键盘 */
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void saveSearchHistory(String keyword) {
		SharedPreferences prefer = RingDDApp.getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
		String storedHistory = prefer.getString("history", "清空搜索历史");
		// If the stored string already contains the keyword followed by a comma, the history is
		// left unchanged and not reordered.
		if (storedHistory.contains(keyword + ",")) {

		} else {
			StringBuilder sb = new StringBuilder(storedHistory);
			// Prepending keeps the newest first and the clear entry last: saving "b" into
			// "a,清空搜索历史" gives "b,a,清空搜索历史".
			sb.insert(0, keyword + ",");
			String[] entries = sb.toString().split(",");
			// With more than 25 pieces, the oldest are dropped: the 24 newest are kept and the
			// clear entry is added back, so storage never holds more than 25.
			if (entries.length > 25) {
				String[] trimmed = new String[25];
				System.arraycopy(entries, 0, trimmed, 0, 24);
				trimmed[24] = "清空搜索历史";
				storedHistory = StringUtils.join(trimmed, ",");
				prefer.edit().putString("history", storedHistory).commit();
				historyWords = trimmed;
				updateDropDown(trimmed);
			} else {
				prefer.edit().putString("history", sb.toString()).commit();
				historyWords = entries;
				updateDropDown(entries);
			}
		}
	}

	private void clearSearchHistory() {
		SharedPreferences prefer = RingDDApp.getContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
		// Resets to the same value as a fresh install, so focus and clicks no longer auto-open the
		// dropdown.
		prefer.edit().putString("history", "清空搜索历史").commit();
		historyWords = new String[] { "清空搜索历史" };
		updateDropDown(historyWords);
	}

	/**
	 * Bound to the looper of the thread that built the activity, so the dropdown is shown from
	 * there. Focus is requested before showDropDown.
	 */
	private class DropDownHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				searchInput.requestFocus();
				searchInput.showDropDown();
			}
		}
	}
}
