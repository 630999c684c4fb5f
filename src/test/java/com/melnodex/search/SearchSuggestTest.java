package com.melnodex.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.melnodex.cailing.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The suggestions the search box offers: the stand-in's JSON array for the word, read in order. */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void theServersArrayGivesTheSuggestionsInOrderAndAnEmptyArrayNone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final Map<String, String[]> answers = new HashMap<String, String[]>();
		SearchSuggest.SuggestCallback callback = new SearchSuggest.SuggestCallback() {
			@Override
			public void onSuggestionsLoaded(String word, String[] suggestions) {
				answers.put(word, suggestions);
			}
		};
		new SearchSuggest().getSuggestions("初雪", callback);
		new SearchSuggest().getSuggestions("没有这首歌", callback);
		AppHost.settle(1500);
		assertArrayEquals(new String[] {"初雪旅程", "初雪小调", "初雪时光", "初雪的歌", "初雪序曲"}, answers.get("初雪"));
		assertTrue(answers.containsKey("没有这首歌"));
		assertNull(answers.get("没有这首歌"));
	}
}
