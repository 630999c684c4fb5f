package com.melnodex.ui.settings;

import static com.melnodex.ui.settings.SetRingSteps.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** SetRingDialog's contacts row: the phone's contacts with their index bar; the ticked ones get the ring. */
@RunWith(RobolectricTestRunner.class)
public class ContactRingSettingActivityTest {

	@BeforeClass
	public static void servers() {
		AppHost.startServers();
	}

	@Test
	public void theTickedContactsGetTheRingAndTheOtherKeepsItsOwn() {
		SetRingSteps.grantStorage();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
		RingToneMelnodexActivity main = AppHost.openMainScreen();
		RingData ring = SetRingSteps.playFirstRing(main);
		Dialog dialog = SetRingSteps.pressSetRing(main);
		shadowOf((ListView) dialog.findViewById(R.id.dialog_optionlist)).performItemClick(3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ContactRingSettingActivity screen = Robolectric.buildActivity(ContactRingSettingActivity.class, intent)
				.setup().get();
		AppHost.settle(1000);

		// those with a ring of their own come first, then all by their index letter
		ListView list = screen.findViewById(R.id.listViewContact);
		assertArrayEquals(new Object[] {"!", "C", "L", "W"}, ((SectionIndexer) list.getAdapter()).getSections());
		assertEquals(Arrays.asList("已设置铃声的联系人", "王磊", "Callisto", "设置", "C", "陈晓", "默认铃声", "L", "李娜", "默认铃声"),
				AppHost.texts(list).subList(0, 10));

		for (int i = 0; i < list.getCount(); i++) {
			String name = ((ContentValues) list.getItemAtPosition(i)).getAsString("name");
			if (name.equals("陈晓") || name.equals("李娜")) {
				shadowOf(list).performItemClick(i);
			}
		}
		screen.findViewById(R.id.btnContactSave).performClick();
		AppHost.settle(1000);
		assertTrue(screen.isFinishing());
		assertEquals("成功设为联系人铃声", ShadowToast.getTextOfLatestToast());

		Map<String, String> rings = new HashMap<String, String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE}, null,
				null, null);
		while (c.moveToNext()) {
			rings.put(c.getString(0), c.getString(1));
		}
		c.close();
		assertEquals(ring.name, title(Uri.parse(rings.get("陈晓"))));
		assertEquals(rings.get("陈晓"), rings.get("李娜"));
		assertEquals("content://media/internal/audio/media/2", rings.get("王磊"));
		assertEquals("Callisto", title(Uri.parse(rings.get("王磊"))));
	}
}
