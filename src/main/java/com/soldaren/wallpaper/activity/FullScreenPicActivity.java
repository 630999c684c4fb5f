package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.kernel.Point;
import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.utils.SimilarImagePopup;

/**
 * Base of the full-screen picture screens (an online wallpaper, a local picture): the action panel
 * with its favourite and set-wallpaper buttons, the set-wallpaper popup (one screen, scrolling,
 * through the system, preview) and the lock-screen preview popups. Subclasses supply the picture.
 */
public abstract class FullScreenPicActivity extends Activity {
	static final String TAG = FullScreenPicActivity.class.getSimpleName();

	/** The picture shown now; its localPath is where a favourite copy of it is kept. */
	UserWallpaper avatarImage;
	LoadState loadState = LoadState.LOADING;
	boolean isFavorite;
	ImageButton favoriteButton;
	Dialog dialog;

	PopupWindow setWallpaperPopup;
	PopupWindow topPopup;
	PopupWindow bottomPopup;
	PopupWindow iconPopup;
	TextView dateView;
	TextView timeView;
	int actionPanelHeight;
	/** The preview popups are up and the controls hidden. */
	boolean controlsVisible;
	/** The panels are slid away by a tap, leaving the picture alone. */
	boolean panelsHidden;
	SimilarImagePopup similarPicPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the folder the pictures are saved in (localPath) for favourites, sharing and the system setter
		new File(AppUtil.getSoftDir() + "favorate/").mkdirs();
	}

	/** Copies the shown picture to avatarImage.localPath, unless it is there already. */
	protected abstract void cacheToFavorite(UserWallpaper wallpaper);

	protected abstract void resetActionPanel();

	protected abstract Bitmap getScaledBitmap(int width, int height);

	/** The picture as one screen shows it. */
	protected abstract Bitmap getCurrentBitmap();

	protected abstract Point getOriginalSize();

	/** The whole picture at screen height, for a scrolling wallpaper. */
	protected abstract Bitmap getFullSizeBitmap();

	/** Called once a wallpaper is being set from this picture. */
	protected abstract void setAsWallpaper();

	protected abstract void recycleBitmap(Bitmap bitmap);

	/** Shows the picture as the lock screen would, with date and time. */
	protected abstract void showPopups();

	protected abstract void showSetWallpaperPopup();

	static Intent createImageIntent(Uri uri, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, mimeType);
		intent.putExtra("mimeType", mimeType);
		return intent;
	}

	/** Wires the action panel with the given id and builds the set-wallpaper popup. */
	protected void initActionPanel(int panelId) {
		LinearLayout panel = (LinearLayout) findViewById(panelId);
		panel.getViewTreeObserver().addOnGlobalLayoutListener(new ActionPanelLayoutListener(this, panel));
		favoriteButton = (ImageButton) findViewById(AppUtil.getResourceId("R.id.favorate_button"));
		favoriteButton.setOnClickListener(new FavoriteClickListener(this));
		findViewById(AppUtil.getResourceId("R.id.text_similar_pics")).setOnClickListener(new SimilarPicClickListener(this));
		findViewById(AppUtil.getResourceId("R.id.btn_set_wallpaper_layout")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setWallpaperPopup.isShowing()) {
					resetActionPanel();
				} else {
					showSetWallpaperPopup();
				}
			}
		});
		View content = LayoutInflater.from(this).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_set_wallpaper_popup"), null);
		content.findViewById(AppUtil.getResourceId("R.id.btn_set_one_screen_wallpaper")).setOnClickListener(new SetWallpaperClickListener(this));
		content.findViewById(AppUtil.getResourceId("R.id.btn_set_scroll_screen_wallpaper")).setOnClickListener(new ScrollWallpaperClickListener(this));
		content.findViewById(AppUtil.getResourceId("R.id.btn_set_wallpaper_entrance")).setOnClickListener(new SysWallpaperClickListener(this));
		content.findViewById(AppUtil.getResourceId("R.id.btn_set_wallpaper_preview")).setOnClickListener(new PreviewClickListener(this));
		setWallpaperPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
	}

	/** Shows whether the new current picture is a favourite. */
	protected void onCurrentImageChanged() {
		isFavorite = avatarImage != null && WallpaperDatabase.getInstance().isInUserList(avatarImage.imageId);
		favoriteButton.setImageResource(AppUtil.getResourceId(isFavorite
				? "R.drawable.wallpaperdd_btn_remove_favorate" : "R.drawable.wallpaperdd_btn_add_favorate"));
	}

	/** Opens the share menu for the shown picture above the given button. */
	void showShareMenu(ImageButton button) {
		cacheToFavorite(avatarImage);
		SharePopupWindow popup = new SharePopupWindow(this, this, true, avatarImage.localPath, avatarImage.name, avatarImage.url, 0);
		popup.showAtLocation(button, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** Hands the saved picture file itself to another app. */
	void shareOriginalImage() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(avatarImage.localPath)));
		startActivity(Intent.createChooser(intent, avatarImage.name));
	}

	/** Shows the strip of pictures like the shown one. */
	void showSimilarPicPopup() {
		similarPicPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
	}

	void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
