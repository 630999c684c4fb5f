package com.melnodex.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** 换一批 on a category's ring list: the list again, in another order (another batch of its rings). */
@RunWith(RobolectricTestRunner.class)
public class CategorySwitcherTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void anotherBatchShowsOtherRingsOfTheCategory() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		main.findViewById(R.id.classify_tab).performClick();
		AppHost.settle(500);
		AbsListView grid = main.findViewById(R.id.categoryGridView);
		assertEquals("流行金曲", AppHost.texts(grid).get(0));
		grid.performItemClick(null, 0, 0);
		View content = main.findViewById(R.id.ringlist_frag);
		ListView list = content.findViewById(R.id.page_list_view);
		AppHost.settleUntil(() -> names(list).size() == 25, 5000);
		List<String> first = names(list);
		assertEquals("雨后回响", first.get(0)); // 1031, the first of list 2 in the stand-in's order

		content.findViewById(R.id.hot_change_batch).performClick();
		AppHost.settleUntil(() -> !names(list).isEmpty() && !names(list).equals(first), 5000);
		List<String> batch = names(list);
		assertEquals(25, batch.size());
		assertEquals(25, new HashSet<String>(batch).size());
		assertNotEquals(first, batch);
	}

	/** The ring names the list's rows show. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.item_song_name)).getText().toString());
		}
		return names;
	}
}
