package com.soldaren.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.melnodex.cailing.AppHost;
import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.WallpaperDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The wallpaper part (jobs 48-53), started from NewMainActivity's manifest entry; the stand-in server answers. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private ActivityController<NewMainActivity> main;

	@Before
	public void start() {
		AppHost.startServers();
		AppHost.mountFreshStorage();
		main = Robolectric.buildActivity(NewMainActivity.class).setup();
	}

	@After
	public void stop() {
		main.pause().stop().destroy();
	}

	@Test
	public void theHomeTabListsTheHottestWallpapers() {
		ListView list = main.get().findViewById(com.melnodex.cailing.R.id.wallpaper_listview);
		assertTrue(AppHost.settleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2, 5000));
		List<String> texts = AppHost.texts(list);
		assertEquals("橘猫午睡", texts.get(0));
		System.out.println(texts);
	}
}
