/*
 * Click handler that builds a fresh MainMenuPopup for the activity on each click. It shows the
 * popup as a drop-down under the button stored at construction, not under the clicked view.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.ImageButton;

import com.soldaren.wallpaper.utils.MainMenuPopup;

final class ShareMenuDropDownClickListener implements View.OnClickListener {
	private NewMainActivity activity;
	private final ImageButton dropDownButton;
	
	ShareMenuDropDownClickListener(NewMainActivity activity, ImageButton btn) {
		this.activity = activity;
		dropDownButton = btn;
	}

	@Override
	public final void onClick(View arg0) {
		new MainMenuPopup(activity, false).showAsDropDown(dropDownButton);
	}
}
