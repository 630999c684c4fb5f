package com.melnodex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.SongInfo;
import com.melnodex.cailing.AppHost;
import com.melnodex.list.RingListSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shared.core.app.listener.RingStateListener;

/**
 * Where a ring's audio comes from: the ring's own link, else the server's anti-steal link (geturlv1:
 * bitrate, format, url), which must be in the format asked for; the download is the CDN's real file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<SongInfo> songs = Collections.synchronizedList(new ArrayList<SongInfo>());
	private DownloadManager downloads;

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Before
	public void listen() {
		AppHost.mountFreshStorage();
		downloads = DownloadManager.getInstance(RuntimeEnvironment.getApplication());
		downloads.addListener(new RingStateListener() {
			public void onDownloadStart(SongInfo song) {
				events.add("start " + song.rid);
				songs.add(song);
			}

			public void onDownloadProgress(SongInfo song) {
			}

			public void onDownloadComplete(SongInfo song) {
				events.add("complete " + song.rid);
				songs.add(song);
			}

			public void onDownloadFailed(SongInfo song, int errorCode) {
				events.add("failed " + song.rid + " " + errorCode);
			}

			public void onDownloadCanceled(SongInfo song) {
				events.add("canceled " + song.rid);
			}
		});
	}

	@Test
	public void withoutItsOwnLinkARingIsFetchedThroughTheServersLinkInTheFormatAskedForElseThroughItsOwn() {
		RingListSource list = new RingListSource(ListType.list_ring_recommon, "2", false, "");
		list.retrieveData();
		AppHost.settleUntil(() -> list.size() == 25, 5000);
		RingData aac = list.getRing(14); // 初雪时光 (1045), 35 s: an mp3 link of its own, none for aac
		RingData mp3 = list.getRing(15); // 1046, 27 s
		downloads.deleteSongRecord(1045);
		downloads.deleteSongRecord(1046);

		SongInfo file = downloads.startDownload(aac, "aac");
		AppHost.settleUntil(() -> events.size() == 2, 5000);
		assertEquals("[start 1045, complete 1045]", events.toString());
		SongInfo started = songs.get(0);
		assertEquals(32000, started.bitrate);
		assertEquals("aac", started.format);
		assertTrue(started.url, started.url.matches("http://[^/]+\\.[^/]+/r/1045\\.aac"));
		SongInfo done = songs.get(1);
		assertEquals(done.totalSize, done.downSize);
		assertEquals(done.totalSize, new File(file.getPath()).length());
		assertEquals(35, Math.round(AppHost.mp3Millis(new File(file.getPath())) / 1000f));

		events.clear();
		songs.clear();
		downloads.startDownload(mp3, "mp3");
		AppHost.settleUntil(() -> events.size() == 2, 5000);
		assertEquals("[start 1046, complete 1046]", events.toString());
		assertEquals(mp3.getMp3Url(), songs.get(0).url);
		assertEquals("mp3", songs.get(0).format);
	}

	@Test
	public void aRingTheServerHasNoLinkForFailsToDownload() {
		RingData unknown = new RingData();
		unknown.rid = "9999";
		unknown.name = "无";
		downloads.deleteSongRecord(9999);

		downloads.startDownload(unknown, "aac");
		AppHost.settleUntil(() -> events.size() == 1, 5000);
		assertEquals("[failed 9999 -2]", events.toString());
	}
}
