package cn.symetix.aichang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.player.PlayImageView;
import cn.symetix.aichang.player.PlayerActivity;
import cn.symetix.aichang.player.PlayerEngine;
import cn.symetix.aichang.player.PlayerService;
import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.room.SimpleLiveRoomActivity;
import cn.symetix.aichang.sdk.ACContext;
import cn.symetix.aichang.sdk.ACException;

import com.garretra.kshare.requestobjs.RoomInfo;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.ui.search.AcActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.RoomSocketServer;

/**
 * The live rooms, from the main screen's category item with the online switch on, as a person
 * reaches them; the stand-in live-room server answers and its room server carries the rooms. The other
 * people in a room are connections of the test to that room server, as the full app's users are.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomsTest {
	private final List<Member> members = new ArrayList<Member>();

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	/** The people the test put in rooms leave; the storage is left as a fresh install finds it, for the tests after. */
	@After
	public void leave() {
		for (Member member : members) {
			member.close();
		}
		AppHost.mountFreshStorage();
	}

	@Test
	public void theCategoryItemOpensTheRoomListFromTheStandIn() {
		AcActivity rooms = openRooms();
		List<String> texts = AppHost.texts(rooms.getWindow().getDecorView());
		assertEquals(Arrays.asList("直播房", "精选", "喊麦", "新人"), texts.subList(0, 4)); // the tabs of the server's config
		assertTrue(texts.containsAll(Arrays.asList("午夜情歌", "周末K歌派对", "民谣小馆", "喊麦大厅", "经典老歌")));

		rooms.findViewById(AppResources.Ids.adbtn_3).performClick(); // 喊麦: its second post is alone on its row
		AppHost.settle(500);
		assertTrue(AppHost.texts(rooms.getWindow().getDecorView()).contains("我们不一样"));
	}

	@Test
	public void enteringARoomJoinsItThroughTheSocketAndWhatItsMembersSayAndGiveShowsInItsMessages() {
		Member anchor = new Member("20001", "小雨", "1001", "");
		SimpleLiveRoomActivity room = enterFirstRoom(openRooms()).get();
		assertTrue(AppHost.settleUntil(() -> anchor.received("join") != null, 8000));
		JSONObject join = anchor.received("join");
		assertEquals("-1", join.optString("uid")); // the anonymous user
		assertEquals("游客", join.optJSONObject("user").optString("name"));
		assertTrue(AppHost.texts(room.getWindow().getDecorView()).contains("午夜情歌"));

		anchor.send("cmd=talk&uid=20001&room=1001&touid=&msg=" + encode("欢迎大家"));
		anchor.send("cmd=gift&uid=20001&room=1001&touid=&gift=3&count=2");
		assertTrue(AppHost.settleUntil(() -> messages(room, 0).size() == 2, 5000));
		assertEquals(Arrays.asList("小雨", "欢迎大家"), messages(room, 0).get(0));
		assertEquals(Arrays.asList("小雨", "送给 礼物"), messages(room, 0).get(1)); // with the gift's picture
		room.findViewById(AppResources.Ids.head_rb_3).performClick(); // the 礼物 tab: the gift's name and count
		AppHost.settle(500);
		assertEquals(Arrays.asList(Arrays.asList("小雨", "送给 礼物 跑车 （ 2 ）")), messages(room, 3));

		room.findViewById(AppResources.Ids.head_rb_0).performClick(); // back on 公聊, a gift to the viewer is counted on 礼物
		anchor.send("cmd=gift&uid=20001&room=1001&touid=-1&gift=3&count=1");
		View count = room.findViewById(AppResources.Ids.notify_count_right);
		assertTrue(AppHost.settleUntil(count::isShown, 5000));
		((ViewPager) room.findViewById(AppResources.Ids.pager)).setCurrentItem(3); // swiped to 礼物: the count goes
		AppHost.settle(500);
		assertFalse(count.isShown());
	}

	@Test
	public void leavingTheRoomClosesItsConnectionAndEnteringAgainJoinsOnce() {
		Member anchor = new Member("20001", "小雨", "1001", "");
		AcActivity rooms = openRooms();
		ActivityController<SimpleLiveRoomActivity> room = enterFirstRoom(rooms);
		assertTrue(AppHost.settleUntil(() -> anchor.received("join") != null, 8000));
		int members = anchor.received("join").optJSONObject("room").optInt("usercount");

		room.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.settle(500);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 确定
		assertTrue(room.get().isFinishing());
		room.pause().stop().destroy();
		assertTrue(AppHost.settleUntil(() -> anchor.received("leave") != null, 5000));
		assertEquals("-1", anchor.received("leave").optString("uid"));
		assertEquals(members - 1, anchor.received("leave").optJSONObject("room").optInt("usercount"));

		enterFirstRoom(rooms); // again: the live library is there already
		AppHost.settle(3000);
		assertEquals(2, anchor.count("join"));
		assertEquals(1, anchor.count("leave"));
	}

	@Test
	public void aSongPostOpensThePlayerPageThatPlaysIt() throws ACException {
		AcActivity rooms = openRooms();
		rooms.findViewById(AppResources.Ids.adbtn_2).performClick(); // 精选
		AppHost.settle(500);
		View post = rooms.findViewById(AppResources.Ids.weibo_item_image_01);
		post.performClick();
		Intent next = shadowOf(rooms).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, next).setup().get();
		PlayImageView pictures = player.findViewById(AppResources.Ids.player_image_play);
		assertTrue(AppHost.settleUntil(() -> AppHost.texts(player.getWindow().getDecorView()).containsAll(
				Arrays.asList("后来", "收听 1520")) // its song, shown a second after the page, and its details
				&& pictures.getAlbumsAccount().albums.size() == 1, 5000)); // and its singer's pictures, one a post
		List<String> page = AppHost.texts(player.getWindow().getDecorView());
		assertTrue(page.containsAll(Arrays.asList("后来", "晴天", "送给老朋友", "2024-11-02 20:15", "86"))); // song, singer, words, time, likes
		assertEquals(0, ShadowToast.shownToastCount()); // no error toast

		// the page asks the live module's player service to play the post's song (served by the stand-in); Robolectric
		// only records the service's start, so the test hands the service what the page asked, as the system would
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				mp3Millis((String) ReflectionHelpers.getField(source, "dataSource")), 0));
		PlayerService service = Robolectric.setupService(PlayerService.class);
		AppHost.settle(500);
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (PlayerService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		PlayerEngine engine = KShareApplication.getInstance().getPlayerEngineInterface();
		assertTrue(AppHost.settleUntil(engine::isPlaying, 5000));
		assertEquals(26, engine.getDuration() / 1000); // the length of 后来 (post 5001) at the stand-in
	}

	@Test
	public void anAnonymousUserGetsTheFullAppPromptWhoseConfirmationDownloadsTheApp() {
		SimpleLiveRoomActivity room = enterFirstRoom(openRooms()).get();
		room.findViewById(AppResources.Ids.room_sendmessage_btn).performClick(); // chat
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("与主播聊天亲密互动，快免费安装爱唱！", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即安装
		AppHost.settle(200);
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName())) {
			download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertNotNull(download);
		assertEquals(DownloadService.ACTION_ADD_TO_DOWNLOAD, download.getAction());
		assertEquals(ACContext.getAppUrl(), download.getStringExtra(DownloadService.DOWNLOAD_URL));

		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1); // as the system starts it
		assertTrue(AppHost.settleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(DownloadService.AC_APK).length() > 0);
	}

	@Test
	public void aDownloadThatKeepsFailingIsTriedThreeTimesMoreAndThenGivenUp() {
		Intent download = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class)
				.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD); // without the app's url
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		for (int i = 0; i < 6; i++) {
			AppHost.settle(300);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		int tries = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			tries += DownloadService.ACTION_START_DOWNLOAD.equals(sent.getAction()) ? 1 : 0;
		}
		assertEquals(4, tries);
		assertFalse(DownloadService.isDonwloading);
	}

	@Test
	public void aRoomWithAPasswordAsksForItUntilItIsRight() {
		Member owner = new Member("20006", "大伟", "1006", "8888");
		AcActivity rooms = openRooms();
		RoomInfo vip = new RoomInfo();
		vip.roomId = "1006";
		SimpleLiveRoomActivity.launch(rooms, vip, -1);
		SimpleLiveRoomActivity room = Robolectric.buildActivity(SimpleLiveRoomActivity.class,
				shadowOf(rooms).getNextStartedActivity()).setup().get();
		for (String password : new String[] {"1234", "8888"}) {
			assertTrue(AppHost.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ask.findViewById(AppResources.Ids.dialog_input)).setText(password);
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowAlertDialog.reset();
			AppHost.settle(1000);
		}
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.settleUntil(() -> owner.received("join") != null, 5000));
		assertEquals("-1", owner.received("join").optString("uid"));
	}

	/** The rooms screen as a person opens it: the main screen's categories, the live-room item (there once). */
	private static AcActivity openRooms() {
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		main.findViewById(R.id.classify_tab).performClick();
		AppHost.settle(500);
		List<String> categories = AppHost.texts((AbsListView) main.findViewById(R.id.categoryGridView));
		assertEquals(1, Collections.frequency(categories, "美女陪唱"));
		int item = categories.indexOf("美女陪唱");
		((AbsListView) main.findViewById(R.id.categoryGridView)).performItemClick(null, item, item);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AcActivity.class.getName(), next.getComponent().getClassName());
		AcActivity rooms = Robolectric.buildActivity(AcActivity.class, next).setup().get();
		AppHost.settleUntil(() -> AppHost.texts(rooms.getWindow().getDecorView()).contains("经典老歌"), 5000);
		return rooms;
	}

	/** Taps the first (most visited) room of the list; the room screen it opens, once the room has loaded. */
	private static ActivityController<SimpleLiveRoomActivity> enterFirstRoom(AcActivity rooms) {
		rooms.findViewById(AppResources.Ids.hot_item_image_01).performClick();
		Intent next = shadowOf(rooms).getNextStartedActivity();
		assertEquals(SimpleLiveRoomActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<SimpleLiveRoomActivity> room = Robolectric.buildActivity(SimpleLiveRoomActivity.class, next).setup();
		AppHost.settleUntil(() -> AppHost.texts(room.get().getWindow().getDecorView()).contains("ID:1001"), 8000);
		return room;
	}

	/** The texts of each message in the message list of the room's tab (0 公聊, 3 礼物). */
	private static List<List<String>> messages(SimpleLiveRoomActivity room, int tab) {
		ListView list = room.getSupportFragmentManager().findFragmentByTag("android:switcher:" + AppResources.Ids.pager + ":" + tab)
				.getView().findViewById(AppResources.Ids.public_items_listview);
		List<List<String>> messages = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getAdapter().getView(i, null, list), texts);
			messages.add(texts);
		}
		return messages;
	}

	/** The texts of the visible text views of a (not attached) view tree. */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** The length of the MP3 file at a URL, in ms. */
	private static int mp3Millis(String url) {
		try {
			File file = File.createTempFile("song", ".mp3");
			try (InputStream in = new URL(url).openStream()) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			int millis = AppHost.mp3Millis(file);
			file.delete();
			return millis;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Another member of a room, as a user of the full app is: a connection to the room server, logged in and joined. */
	private class Member {
		private final Socket socket;
		private final Writer out;
		private final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

		Member(String uid, String name, String rid, String password) {
			try {
				socket = new Socket(RoomSocketServer.HOST, RoomSocketServer.start());
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				Thread reader = new Thread(() -> {
					try {
						for (String line; (line = in.readLine()) != null;) {
							received.add(new JSONObject(line));
						}
					} catch (Exception e) {
						// closed
					}
				});
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			members.add(this);
			send("cmd=login&uid=" + uid + "&name=" + encode(name));
			send("cmd=join&uid=" + uid + "&room=" + rid + "&name=" + encode(name) + "&password=" + password + "&livesig="
					+ RoomSocketServer.signature(rid)); // as the live server gives it
		}

		void send(String line) {
			try {
				out.write(line + "\n");
				out.flush();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The last message of that type the member got from another member (not its own command's ack). */
		JSONObject received(String type) {
			JSONObject last = null;
			for (JSONObject message : received) {
				if (type.equals(message.optString("type")) && !"ack".equals(message.optString("flag"))) {
					last = message;
				}
			}
			return last;
		}

		/** How many messages of that type the member got from others. */
		int count(String type) {
			int count = 0;
			for (JSONObject message : received) {
				count += type.equals(message.optString("type")) && !"ack".equals(message.optString("flag")) ? 1 : 0;
			}
			return count;
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// closed already
			}
		}
	}
}
