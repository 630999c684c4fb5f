package com.melnodex.ui.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.AppHost;
import com.melnodex.cailing.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** A person's steps to a ring's setting dialog, on a phone where the app may use its storage. */
public final class SetRingSteps {
	private SetRingSteps() {
	}

	/** The storage permission, which a person gives the app when it first asks. */
	public static void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Taps the first ring the main screen's list shows; the player downloads and plays it. */
	public static RingData playFirstRing(Activity main) {
		ListView list = shownList(main.getWindow().getDecorView());
		int position = list.getFirstVisiblePosition();
		while (!(list.getItemAtPosition(position) instanceof RingData)) {
			position++;
		}
		shadowOf(list).performItemClick(position);
		AppHost.settle(3000);
		return (RingData) list.getItemAtPosition(position);
	}

	/** Presses 设铃声 on the playing ring's row: the dialog that comes. */
	public static Dialog pressSetRing(Activity main) {
		shown(main.getWindow().getDecorView(), "设铃声").performClick();
		AppHost.settle(500);
		return ShadowDialog.getLatestDialog();
	}

	/** Ticks SetRingDialog's 来电, 短信 and 闹钟 rows as given, then 确定. */
	public static void confirm(Dialog dialog, boolean... ticks) {
		ListView options = dialog.findViewById(R.id.dialog_optionlist);
		for (int i = 0; i < ticks.length; i++) {
			if (((CheckBox) options.getChildAt(i).findViewById(R.id.checkbox)).isChecked() != ticks[i]) {
				shadowOf(options).performItemClick(i);
			}
		}
		dialog.findViewById(R.id.dialog_confirm).performClick();
		AppHost.settle(2000);
	}

	/** The title the media store holds for this item. */
	public static String title(Uri media) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(media,
				new String[] {MediaStore.Audio.Media.TITLE}, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** The shown view with this text, or null. */
	public static View shown(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first shown list in the tree. */
	public static ListView shownList(View view) {
		if (view instanceof ListView && view.isShown()) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = shownList(((ViewGroup) view).getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}
}
