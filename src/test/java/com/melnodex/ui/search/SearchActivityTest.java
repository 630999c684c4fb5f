package com.melnodex.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.log.FileLog;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.callbacks.SearchObserver;
import com.melnodex.ui.cailing.TestCmcc;
import com.melnodex.ui.cailing.TestCtcc;
import com.melnodex.ui.cailing.TestCucc;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PushConfigParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ring search, opened from the main screen as a person opens it; the stand-in server answers. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void theServersHotWordsShowFirstAndATappedOneIsSearched() {
		SearchActivity search = openSearch(AppHost.openMainScreen());
		GridView grid = search.findViewById(R.id.hotKeywordGrid);
		assertEquals(Arrays.asList("1", "流年", "2", "林小雨", "3", "星河", "4", "初雪", "5", "王子墨", "6", "海风", "7", "梦境",
				"8", "远方", "9", "雨后", "10", "晴空"), AppHost.texts(grid));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AppHost.settle(2000);
		assertEquals("林小雨", input(search).getText().toString());
		assertFalse(grid.isShown());
		List<RingData> rings = results(search);
		assertEquals(13, rings.size());
		for (RingData ring : rings) {
			assertEquals("林小雨", ring.artist);
		}
		ListView list = search.findViewById(R.id.ringlist_layout).findViewById(R.id.page_list_view);
		int position = 0;
		while (!(list.getItemAtPosition(position) instanceof RingData) || !"梦境时光".equals(((RingData) list.getItemAtPosition(position)).name)) {
			position++;
		}
		shadowOf(list).performItemClick(position); // a ring with a China Mobile tone id (cid)
		assertTrue(AppHost.settleUntil(() -> PlayerHolder.getInstance().getPlayerService().isPlaying(), 5000));

		back(search); // from the results back to the hot words
		assertTrue(grid.isShown());
		assertFalse(search.isFinishing());
		back(search);
		assertTrue(search.isFinishing());
	}

	@Test
	public void aSearchListsTheRingsThatMatchTheWordUnderTheKeywordAdWhenThereIsOne() {
		SearchActivity search = openSearch(AppHost.openMainScreen());
		input(search).setText("星河");
		search.findViewById(R.id.search_button).performClick();
		AppHost.settle(2000);
		assertEquals(Arrays.asList("星河之约", "星河时光", "星河小调", "星河序曲"), names(results(search)));
		assertTrue(search.findViewById(R.id.header_layout).isShown());
		assertEquals("高清壁纸", ((TextView) search.findViewById(R.id.app_name)).getText().toString());

		input(search).setText("海风"); // no ad has this word; the keyboard's search key
		input(search).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.settle(2000);
		assertEquals(Arrays.asList("海风回响", "海风时光", "海风小调", "海风恋曲"), names(results(search)));
		assertFalse(search.findViewById(R.id.header_layout).isShown());
	}

	@Test
	public void typingShowsTheStandInsSuggestionsAndAPickedOneIsSearched() {
		SearchActivity search = openSearch(AppHost.openMainScreen());
		AutoCompleteTextView input = input(search);
		input.requestFocus();
		input.setText("星河");
		AppHost.settle(1500);
		assertTrue(input.isPopupShowing());
		assertEquals(Arrays.asList("星河小调", "星河时光", "星河序曲", "星河之约"), dropDown(input));

		tapRow(input, "星河时光");
		AppHost.settle(2000);
		assertEquals("星河时光", input.getText().toString());
		assertEquals(Arrays.asList("星河时光"), names(results(search)));
	}

	@Test
	public void theWordIsInTheHistoryNextTimeAndClearingEmptiesIt() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		SearchActivity search = openSearch(main);
		input(search).setText("初雪");
		search.findViewById(R.id.search_button).performClick();
		AppHost.settle(1000);
		search.finish();

		search = openSearch(main);
		AutoCompleteTextView input = input(search);
		input.performClick(); // a tap on the empty box opens the history
		AppHost.settle(300);
		assertTrue(input.isPopupShowing());
		assertEquals(Arrays.asList("初雪", "清空搜索历史"), dropDown(input));

		tapRow(input, "清空搜索历史");
		AppHost.settle(300);
		assertEquals("", input.getText().toString());
		assertFalse(input.isPopupShowing());
		search.finish();

		search = openSearch(main);
		input(search).performClick();
		AppHost.settle(300);
		assertFalse(input(search).isPopupShowing());
		assertEquals(Arrays.asList("清空搜索历史"), dropDown(input(search)));
	}

	@Test
	public void theHistoryKeepsEachWordOnceNewestFirstAndAtMost24() {
		SearchActivity search = openSearch(AppHost.openMainScreen());
		List<String> expected = new ArrayList<String>();
		for (int i = 1; i <= 26; i++) {
			search("词" + i, search);
			expected.add(0, "词" + i);
		}
		search("词20", search); // already kept: stays where it is
		search.findViewById(R.id.clear_edit_text).performClick(); // the emptied box offers the history
		expected = new ArrayList<String>(expected.subList(0, 24));
		expected.add("清空搜索历史");
		assertEquals(expected, dropDown(input(search)));
	}

	@Test
	public void anEmptySearchOnlyAsksForAWord() {
		SearchActivity search = openSearch(AppHost.openMainScreen());
		search.findViewById(R.id.search_button).performClick();
		AppHost.settle(500);
		assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
		assertTrue(search.findViewById(R.id.hotKeywordGrid).isShown());
		assertFalse(search.findViewById(R.id.vp_search_result).isShown());
		assertEquals(Arrays.asList("清空搜索历史"), dropDown(input(search)));
	}

	@Test
	public void aPushAndASearchBannerOpenTheSearchOnTheirWord() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		// a push message: PushConfigParser starts the (single-task) main screen, which gets it as a new intent
		new PushConfigParser(main.getApplicationContext())
				.handleMessage("<root><msg action=\"search\" para=\"海风\" title=\"\"/></root>");
		Intent push = shadowOf(main.getApplication()).getNextStartedActivity();
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, push);
		AppHost.settle(1500);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("push", intent.getStringExtra("from"));
		SearchActivity search = start(intent);
		assertEquals("海风", input(search).getText().toString());
		assertEquals(Arrays.asList("海风回响", "海风时光", "海风小调", "海风恋曲"), names(results(search)));

		// a search banner of the categories: its click tells the category observers the banner's word
		main.findViewById(R.id.classify_tab).performClick();
		AppHost.settle(500);
		ObserverHub.getInstance().post(ObserverType.OBSERVER_CATEGORY, new ObserverHub.ObserverCallback<SearchObserver>() {
			@Override
			public void call() {
				observer.onSearchResult("梦境");
			}
		});
		AppHost.settle(500);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals("bannerad", intent.getStringExtra("from"));
		search = start(intent);
		assertEquals(6, results(search).size());
		for (RingData ring : results(search)) {
			assertTrue(ring.name.startsWith("梦境"));
		}
	}

	@Test
	public void theStarHashCodesRunTheirDiagnosticsInsteadOfASearch() throws Exception {
		SearchActivity search = openSearch(AppHost.openMainScreen());
		search("*#06#getinstallsrc", search);
		assertEquals(DeviceInfo.getChannelVersion(), ShadowToast.getTextOfLatestToast());

		search("*#06#testctcc", search);
		assertEquals(TestCtcc.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		search("*#06#testcucc", search);
		assertEquals(TestCucc.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		search("*#06#testcmcc", search);
		Activity cmcc = Robolectric.buildActivity(TestCmcc.class, shadowOf(search).getNextStartedActivity()).setup().get();
		((EditText) cmcc.findViewById(R.id.phone_num)).setText("13800000000");
		cmcc.findViewById(R.id.check_base_cailing_status).performClick();
		AppHost.settle(1500);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("用户未开通彩铃功能"));

		search("*#06#logcat", search); // this host has no logcat: the failure is only printed
		assertNull(shadowOf(search).getNextStartedActivity());
		try {
			search("*#06#debug", search);
			assertEquals("已开启调试模式， 日志文件路径：/sdcard/soldaren/CailingDD/ddlog.txt", ShadowToast.getTextOfLatestToast());
			input(search).setText("流年");
			AppHost.settleUntil(() -> input(search).isPopupShowing(), 5000); // its suggestions land in this test, not in the next one's start
			File log = new File((String) ReflectionHelpers.getStaticField(FileLog.class, "logFilePath"));
			assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("DDLog: SearchActivity"));
		} finally {
			AppLog.enabled = false; // the process's other tests log as before
			FileLog.enabled = true;
		}
		assertTrue(search.findViewById(R.id.hotKeywordGrid).isShown());
	}

	/** The main screen's search box, tapped. */
	private static SearchActivity openSearch(RingToneMelnodexActivity main) {
		main.findViewById(R.id.search_and_clear_container).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return start(intent);
	}

	private static SearchActivity start(Intent intent) {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		AppHost.settle(2000);
		return search;
	}

	private static AutoCompleteTextView input(SearchActivity search) {
		return search.findViewById(R.id.search_input);
	}

	private static void search(String word, SearchActivity search) {
		input(search).setText(word);
		search.findViewById(R.id.search_button).performClick();
		AppHost.settle(200);
	}

	private static void back(SearchActivity search) {
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.settle(200);
	}

	/** The rows of the search box's dropdown. */
	private static List<String> dropDown(AutoCompleteTextView input) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = input.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	/** A tap on the dropdown row with this text. */
	private static void tapRow(AutoCompleteTextView input, String text) {
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(input, "mPopup")).getListView();
		int position = dropDown(input).indexOf(text);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertEquals(text, ((TextView) row).getText().toString());
		list.performItemClick(row, position, position);
	}

	/** The rings of the shown result list. */
	private static List<RingData> results(SearchActivity search) {
		ListView list = search.findViewById(R.id.ringlist_layout).findViewById(R.id.page_list_view);
		assertTrue(list.isShown());
		List<RingData> rings = new ArrayList<RingData>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof RingData) {
				rings.add((RingData) list.getAdapter().getItem(i));
			}
		}
		return rings;
	}

	private static List<String> names(List<RingData> rings) {
		List<String> names = new ArrayList<String>();
		for (RingData ring : rings) {
			names.add(ring.name);
		}
		return names;
	}
}
