package com.melnodex.ui.makering;

import static com.melnodex.ui.settings.SetRingSteps.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.app.Dialog;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;

import com.melnodex.base.bean.MakeRingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.util.PlayerHolder;
import com.melnodex.ui.settings.SetRingSteps;
import com.melnodex.ui.user.UserLoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.UploadServer;

/** 制作铃声: a recording from the phone's microphone, saved as an MP3 and listed in 我的铃声 › 作品. */
@RunWith(RobolectricTestRunner.class)
public class MakeRingActivityTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	/** The microphone: a 440 Hz tone, as fast as a real one gives it (44.1 kHz mono). */
	private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
		private long sample;

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			for (int i = 0; i < size; i++, sample++) {
				data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 44100));
			}
			try {
				Thread.sleep(size * 1000L / 44100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return size;
		}
	};

	@After
	public void microphoneOff() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void aRecordingIsSavedAsAnMp3ThatPlaysInTheWorksAndIsUploaded() throws Exception {
		SetRingSteps.grantStorage();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSource(MICROPHONE);
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		main.findViewById(R.id.make_ring_text).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MakeRingActivity make = Robolectric.buildActivity(MakeRingActivity.class, intent).setup().get();

		make.findViewById(R.id.btn_choosetype_record).performClick();
		AppHost.settle(500);
		make.findViewById(R.id.btn_record_start).performClick();
		AppHost.settle(4000);
		make.findViewById(R.id.btn_record_pause).performClick();
		AppHost.settle(500);
		make.findViewById(R.id.btn_done).performClick();
		AppHost.settle(500);
		((EditText) make.findViewById(R.id.et_save_ring_name)).setText("我的录音");
		make.findViewById(R.id.btn_save).performClick();
		AppHost.settle(5000);
		assertTrue(AppHost.texts(make.getWindow().getDecorView()).contains("铃声已保存"));
		MakeRingData made = (MakeRingData) ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getItem(0);
		assertEquals("我的录音", made.name);
		assertTrue(made.localPath.endsWith(".mp3"));
		assertTrue(AppHost.mp3Millis(new File(made.localPath)) >= 1000);

		// 查看我的铃声: the main screen's 作品, where the ring plays
		make.findViewById(R.id.btn_look).performClick();
		AppHost.settle(1500);
		ViewParent works = shown(main.getWindow().getDecorView(), "我的录音").getParent();
		while (!(works instanceof ListView)) {
			works = works.getParent();
		}
		shadowOf((ListView) works).performItemClick(0);
		AppHost.settle(2000);
		assertTrue(PlayerHolder.getInstance().getPlayerService().isPlaying());

		// 上传: a logged-out user is sent to log in first
		shown((ListView) works, "上传").performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ModuleRegistry.getUserInfoMgr().login("13800138000");
		AppHost.settle(500);
		shown((ListView) works, "上传").performClick();
		AppHost.settle(500);
		Dialog upload = ShadowDialog.getLatestDialog();
		upload.findViewById(R.id.male).performClick();
		((EditText) upload.findViewById(R.id.upload_name)).setText("小明");
		upload.findViewById(R.id.confirm_button).performClick();
		AppHost.settle(3000);
		assertEquals(Arrays.asList("我的录音", "00:02 已上传"), AppHost.texts((ListView) works).subList(0, 2));
		assertArrayEquals(Files.readAllBytes(new File(made.localPath).toPath()),
				UploadServer.stored("/melnodex-ring-user-upload/record-ring/" + made.rid + ".mp3"));
	}
}
