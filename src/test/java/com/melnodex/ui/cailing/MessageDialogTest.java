package com.melnodex.ui.cailing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialog is built from the numeric layout, view and style ids of the code, which res/values/public.xml pins. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

	@Test
	public void showsTheMessageAndTellsTheListenerWhenClosed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] dismissed = {false};
		MessageDialog dialog = new MessageDialog(activity, "彩铃已设置", new MessageDialog.DismissListener() {
			@Override
			public void onDismiss() {
				dismissed[0] = true;
			}
		});
		dialog.show();

		TextView name = dialog.findViewById(2131297082);
		assertEquals("彩铃已设置", name.getText().toString());
		assertFalse(dismissed[0]);

		dialog.findViewById(2131297084).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(dismissed[0]);
	}

	@Test
	public void withoutMessageTheTextIsHidden() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MessageDialog dialog = new MessageDialog(activity, null, null);
		dialog.show();
		assertEquals(View.GONE, dialog.findViewById(2131297082).getVisibility());
		dialog.findViewById(2131297081).performClick();
		assertFalse(dialog.isShowing());
	}
}
