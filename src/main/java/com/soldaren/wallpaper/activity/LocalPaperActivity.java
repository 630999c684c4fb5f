/*
 * Shows one wallpaper image named by the intent's "uri" extra and lets the user pan a wide image
 * with a slider. Taps toggle the overlay panels, and other methods switch to lock-screen style
 * preview popups. onCreate builds the UserWallpaper record, with its hashed id and favourite path,
 * then hands the uri to ImageLoader. onScrolled turns the slider position into scrollPos, which
 * moves the image in picContainer and which getCurrentBitmap and getScaledBitmap later read to cut
 * out the visible window. The snapshot methods render imageView into RGB_565 bitmaps instead of
 * decoding the file again. showPopups and restoreViews swap the panels and popups, and the
 * inherited controlsVisible flag records which set is showing.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperDatabase;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.soldaren.wallpaper.kernel.AppLog;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.kernel.Point;
import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.utils.FileUtils;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.LocalPicView;
import com.soldaren.wallpaper.utils.MainMenuPopup;
import com.soldaren.wallpaper.utils.MediaScanClient;
import com.soldaren.wallpaper.utils.SlideCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocalPaperActivity extends FullScreenPicActivity implements
		SlideCallback {
	static final String TAG = LocalPaperActivity.class.getSimpleName();

	HorizontalSlider slider;
	ImageView imageView;

	int lastShowWidth;
	int lastShowHeight;
	/**
	 * Filled from the display metrics in onCreate; they stay zero until then, so the scroll and
	 * crop math must not run earlier.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * showWidth is the displayed image width; onScrolled uses it as the pan range and
	 * getCurrentBitmap uses it for its crop decisions.
	 */
	int showWidth;
	int showHeight;
	LocalPicView picContainer;
	/**
	 * Pointer positions at ACTION_DOWN and ACTION_UP, compared in onTouchEvent to tell a tap from
	 * a drag.
	 */
	private float downX;
	private float downY;
	private float upX;
	private float upY;
	/**
	 * Set in onScrolled as a negated pixel offset, so -scrollPos is the x of the visible window's
	 * left edge inside the image snapshot.
	 */
	int scrollPos = 0;

	/**
	 * 取得指定位图的前一个位图对象
	 * 
	 * @param bitmaps
	 *            位图数组
	 * @param curBitmap
	 *            当前位图对象
	 * @return 取得指定位图的前一个位图对象，当前位图对象是第一个时，返回最后一个位图。
	 */
	private static Bitmap getPrevBitmap(Bitmap[] bitmaps, Bitmap curBitmap) {
		// The current bitmap is found by reference; if it is not in the array, pos stays 0.
		int bitmapCount = bitmaps.length;
		int pos = 0;
		for (int i = 0; i < bitmapCount; i++) {
			if (curBitmap == bitmaps[i]) {
				pos = i;
				break;
			}
		}

		// Step back one slot, wrapping from the first slot to the last.
		pos -= 1;
		if (pos < 0)
			pos = bitmapCount - 1;
		// Skip empty slots, still wrapping. For {null, B1, B2} with curBitmap B1, pos goes to 0
		// (null), wraps to 2 and returns B2. The loop ends only on a non-null slot, so the array
		// must hold at least one bitmap.
		while (bitmaps[pos] == null) {
			pos -= 1;
			if (pos < 0)
				pos = bitmapCount - 1;
		}
		return bitmaps[pos];
	}

	/**
	 * 取得指定位图的下一个位图对象
	 * 
	 * @param bitmaps
	 *            位图数组
	 * @param curBitmap
	 *            当前位图对象
	 * @return 取得指定位图的下一个位图对象，当前位图对象是最后一个时，返回第一个位图。
	 */
	private static Bitmap getNextBitmap(Bitmap[] bitmaps, Bitmap curBitmap) {
		int bitmapCount = bitmaps.length;
		int pos = 0;
		for (int i = 0; i < bitmapCount; i++) {
			if (curBitmap == bitmaps[i]) {
				pos = i;
				break;
			}
		}

		// The do-while always moves at least one slot, and the modulo wraps it. For {B0, B1, null}
		// with curBitmap B1, pos goes to 2 (null), then to 0, and B0 is returned.
		do {
			pos += 1;
			pos = pos % bitmapCount;
		} while (bitmaps[pos] == null);
		return bitmaps[pos];
	}

	/**
	 * Undoes showPopups: dismisses the three preview popups and makes the title panel, action
	 * panel and slider visible again.
	 */
	protected void restoreViews() {
		if (topPopup.isShowing()) {
			topPopup.dismiss();
		}
		if (bottomPopup.isShowing()) {
			bottomPopup.dismiss();
		}
		if (iconPopup.isShowing()) {
			iconPopup.dismiss();
		}
		View v = findViewById(AppUtil
				.getResourceId("R.id.localpic_title_panel"));
		v.setVisibility(View.VISIBLE);
		v = findViewById(AppUtil
				.getResourceId("R.id.local_wallpaper_action_panel"));
		v.setVisibility(View.VISIBLE);
		v = findViewById(AppUtil.getResourceId("R.id.localpic_slider"));
		v.setVisibility(View.VISIBLE);
		// With the flag cleared, the next tap in onTouchEvent toggles the panels instead of
		// calling this method.
		controlsVisible = false;
	}

	@Override
	public void onSlideStart() {
	}

	@Override
	public void onSlideEnd() {
		AppLog.logDebug(TAG, "onSliderPushUp, mScrollPos = " + scrollPos);
	}

	@Override
	public void onScrolled(int x, int barWidth, int sliderWidth) {
		AppLog.logDebug(TAG, "x = " + x + ", barwidth = " + barWidth
				+ "sliderwidth = " + sliderWidth);
		// Maps the thumb position x over its travel (sliderWidth - barWidth) onto the pan range
		// showWidth - screenWidth, negated. The float cast keeps the division from truncating.
		// Example: showWidth 2160, screenWidth 1080, sliderWidth 600, barWidth 100, x 250 gives
		// -1080 * 250 / 500 = -540.
		scrollPos = (int) ((float) -(showWidth - screenWidth) * x / (sliderWidth - barWidth));
		picContainer.scrollImage(scrollPos, showWidth, screenHeight);
	}

	@Override
	protected synchronized void cacheToFavorite(UserWallpaper setWallpaperItem) {
		// Copies the source image to localPath only when nothing is there yet; synchronized makes
		// concurrent calls on this activity run one at a time.
		File destPicFile = new File(setWallpaperItem.localPath);
		if (destPicFile.isFile() && destPicFile.exists()) {
			return;
		}
		Uri uri = Uri.parse(setWallpaperItem.url);
		File srcPicFile = null;
		// The source file is resolved by scheme: file uris directly, content uris through AppUtil,
		// and anything else from ImageLoader's disk cache.
		if (uri.getScheme().equalsIgnoreCase("file")) { // uri为本地file文件
			try {
				srcPicFile = new File(new URI(setWallpaperItem.url));
			} catch (URISyntaxException e) {
				e.printStackTrace();
				return;
			}
		} else if (uri.getScheme().equalsIgnoreCase("content")) { // uri为文件的内容
			srcPicFile = AppUtil.getFileFromUri(setWallpaperItem.url, this);
		} else { // uri 为imageloader的url（http or file）
			srcPicFile = DiskCacheUtils.findInCache(setWallpaperItem.url,
					ImageLoader.getInstance().getDiskCache());
		}
		// When no source file can be found, nothing is copied and no error is reported.
		if (srcPicFile != null && srcPicFile.exists()) {
			if (!destPicFile.exists()
					&& FileUtils.copyFile(srcPicFile, destPicFile)) {
				// The new file is handed to MediaScanClient only after a successful copy.
				new MediaScanClient(this, destPicFile);
			}
		}
	}

	@Override
	protected void resetActionPanel() {
		setWallpaperPopup.dismiss();
		LinearLayout button = (LinearLayout) findViewById(AppUtil.getResourceId("R.id.btn_set_wallpaper_layout"));
		// Padding is read before setBackgroundResource and applied again after it, because setting
		// a background drawable can replace the view's padding with the drawable's own.
		int bottom = button.getPaddingBottom();
		int top = button.getPaddingTop();
		int right = button.getPaddingRight();
		int left = button.getPaddingLeft();
		button.setBackgroundResource(AppUtil.getResourceId("R.drawable.wallpaperdd_action_button_bkg"));
		button.setPadding(left, top, right, bottom);
	}

	@Override
	protected Bitmap getScaledBitmap(int scaledWidth, int scaledHeight) {
		// 缩放图片
		// 原bitmap
		Bitmap allbitmap;
		// The snapshot uses the imageView's full size, which can be wider than the screen.
		int bitmapWidth = imageView.getWidth();
		int bitmapHeight = imageView.getHeight();
		try {
			allbitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(allbitmap);
			imageView.draw(canvas);
		} catch (Exception e) {
			return null;
		}

		// The requested size is rescaled to screen height, keeping its aspect ratio. Example:
		// 1440x1280 with screenHeight 1920 becomes 2160x1920.
		if (scaledHeight != screenHeight) {
			// 缩放到屏幕高度
			scaledWidth = (int) (scaledWidth * ((float) screenHeight / scaledHeight));
			scaledHeight = screenHeight;
		}
		// 原来的一张大图，被拆分成3块小图，存储在bitmaps[]中
		Bitmap[] bitmaps = new Bitmap[3];

		// 拆分图片
		if (bitmapWidth > screenWidth) {
			bitmaps[1] = Bitmap.createBitmap(allbitmap, -scrollPos, 0,
					screenWidth, screenHeight);
			// A left strip exists only when the image is scrolled away from its left edge.
			if (-scrollPos != 0) {
				bitmaps[0] = Bitmap.createBitmap(allbitmap, 0, 0, -scrollPos,
						screenHeight);
			}
			// A right strip exists only when the window stops short of the right edge.
			if (-scrollPos + screenWidth < bitmapWidth) {
				bitmaps[2] = Bitmap.createBitmap(allbitmap, -scrollPos
						+ screenWidth, 0, bitmapWidth
						+ scrollPos - screenWidth, screenHeight);
			}
		} else {
			// 图片没超出屏幕
			bitmaps[1] = allbitmap;
		}

		// 缩放后的图片
		Bitmap scaledBitmap;
		// Output canvas at the normalized size; the visible strip is centred on it and both sides
		// are filled from the strips in circular order.
		scaledBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(scaledBitmap);

		// 拉伸后图片宽度
		int scaledCanvasWidth = scaledBitmap.getWidth();

		// 当前指针，指向当前位图块，就是一堆位图块构成的循环链表
		Bitmap curBitmap;
		{
			// 先得到bitmaps[1]（当前手机屏幕对应的那块位图）的宽度
			int curBitmapWidth = bitmaps[1].getWidth();
			// The sides need filling only when the target is wider than the centre strip. Example:
			// target 2160 and strip 1080 give offset 540 on each side.
			if (scaledCanvasWidth > curBitmapWidth) {
				// 如果拉伸后图片比手机屏幕宽，需要拼接Bitmap缓存
				int offset = (scaledCanvasWidth-curBitmapWidth)/2;
 				canvas.drawBitmap(bitmaps[1], offset, 0, null);
				// 当前块左边的图片，先做初始化，有需要时再拼接过来
				int start = offset;
				curBitmap = bitmaps[1];
				// Walks left through the strips. Whole strips are placed right to left; the first
				// strip wider than the gap gives only its rightmost start columns. Example: a 540
				// wide strip with start 540 is drawn at 0; an 800 wide strip with start 540 maps
				// src 260..800 to dst 0..540.
				while (start > 0) {
					curBitmap = getPrevBitmap(bitmaps, curBitmap);
					if (start >= curBitmap.getWidth()) {
						start = start - curBitmap.getWidth();
						canvas.drawBitmap(curBitmap, start, 0, null);
					} else {
						Rect src = new Rect(
								curBitmap.getWidth() - start, 0,
								curBitmap.getWidth(), curBitmap.getHeight());
						Rect dst = new Rect(0, 0, start, curBitmap.getHeight());
						canvas.drawBitmap(curBitmap, src, dst, null);
						start = 0;
					}
				}
				// 当前块右边的图片
				start = offset + curBitmapWidth;
				curBitmap = bitmaps[1];
				while (start < scaledCanvasWidth) {
					curBitmap = getNextBitmap(bitmaps, curBitmap);
					// Whole strips are added while they fit; the loop stops at the first one that
					// does not.
					if (start + curBitmap.getWidth() <= scaledCanvasWidth) {
						canvas.drawBitmap(curBitmap, start, 0, null);
						start += curBitmap.getWidth();
					} else {
						break;
					}
				}
				// The last strip is drawn at start without clipping its source; the canvas bounds
				// cut off whatever overflows.
				if (start < scaledCanvasWidth) {
					// 补齐右边剩余的空白
					canvas.drawBitmap(curBitmap, start, 0, null);
				}
			} else {
				// When the target is no wider than the centre strip, that strip is returned at its
				// own size rather than scaled. The side strips are freed, and the snapshot too
				// unless it is the returned strip.
				if (bitmaps[0] != null) {
					// 回收无用的Bitmap对象
					bitmaps[0].recycle();
					bitmaps[0] = null;
				}
				if (bitmaps[2] != null) {
					bitmaps[2].recycle();
					bitmaps[2] = null;
				}
				if (allbitmap != bitmaps[1]) {
					allbitmap.recycle();
				}
				return bitmaps[1];
			}
		}

		// 回收无用的Bitmap对象
		if (bitmaps[1] != allbitmap && bitmaps[1] != null) {
			bitmaps[1].recycle();
			bitmaps[1] = null;
		}
		if (bitmaps[0] != null) {
			bitmaps[0].recycle();
			bitmaps[0] = null;
		}
		if (bitmaps[2] != null) {
			bitmaps[2].recycle();
			bitmaps[2] = null;
		}
		if (allbitmap != null)
			allbitmap.recycle();
		return scaledBitmap;
	}

	/**
	 * 根据图片当前滚动的位置截取图片片段：
	 * samsung设备截取边长为屏幕高度、以屏幕中心为中点的正方形，其他设备截取一屏幕大小；
	 * 图片不比屏幕宽时直接返回整个imageview的截图。
	 */
	@Override
	protected Bitmap getCurrentBitmap() {
		Bitmap realShotbitmap;
		Bitmap croppedShotBitmap;
		int scroll;
		int bitmapWidth = imageView.getWidth();
		int bitmapHeight = imageView.getHeight();
		realShotbitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
				Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(realShotbitmap);
		imageView.draw(canvas);

		// For one brand the crop is a square with side screenHeight, centred on the screen's
		// middle. Example: screenWidth 1080, screenHeight 1920, scrollPos -540, showWidth 3000
		// gives scroll = 540 + 540 - 960 = 120.
		if ("samsung".equalsIgnoreCase(Build.BRAND)) {
			AppLog.logDebug(TAG, "show width = " + showWidth
					+ ", screen width = " + screenWidth + ", screen height = "
					+ screenHeight);
			if (showWidth <= screenWidth || showWidth <= screenHeight) {
				return realShotbitmap;
			}

			scroll = -1 * scrollPos + screenWidth / 2 - screenHeight / 2;
			if (scroll < 0) {
				scroll = 0;
			}
			// Clamps the square so it ends inside the shown width.
			if (scroll + screenHeight > showWidth) {
				scroll = showWidth - screenHeight;
			}
			croppedShotBitmap = Bitmap.createBitmap(realShotbitmap, scroll, 0,
					screenHeight, screenHeight);

		} else {
			if (showWidth <= screenWidth) { // 如果图片的宽小于手机的宽，则直接返回原图
				return realShotbitmap;
			}
			// Otherwise the crop is exactly the visible window, starting at -scrollPos.
			scroll = -1 * scrollPos;
			croppedShotBitmap = Bitmap.createBitmap(realShotbitmap, scroll, 0,
					screenWidth, screenHeight);
		}

		// The full snapshot is recycled after cropping; only the crop is returned.
		if (realShotbitmap != null) {
			realShotbitmap.recycle();
		}
		return croppedShotBitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppUtil
				.getResourceId("R.layout.wallpaperdd_localpaper_activity"));
		View v = findViewById(AppUtil
				.getResourceId("R.id.btn_pic_album_layout"));

		// The album button is hidden on this screen.
		v.setVisibility(View.GONE);
		Intent intent = getIntent();
		// The "uri" extra is dereferenced below; "name" and "uploader" are applied only when
		// present.
		String uri = intent.getStringExtra("uri");
		String name = intent.getStringExtra("name");
		String uploader = intent.getStringExtra("uploader");

		// Screen size is captured here, before any slider or crop math reads it.
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		ImageButton cancelBtn = (ImageButton) findViewById(AppUtil.getResourceId("R.id.btn_localpic_back_to_main"));
		cancelBtn.setOnClickListener(new LocalPaperBackClickListener(this));

		avatarImage = new UserWallpaper();
		avatarImage.url = uri;
		if (name != null) {
			avatarImage.name = name;
		}
		if (uploader != null) {
			avatarImage.uploader = uploader;
		}

		// A content uri must resolve to a file; if it does not, the user gets a toast and the
		// activity finishes. The id is hashed from the resolved path for content uris and from the
		// url otherwise.
		if (Uri.parse(uri).getScheme().equalsIgnoreCase("content")) {
			File contentFile = AppUtil.getFileFromUri(this.avatarImage.url, this);
			if (contentFile == null) {
				Toast.makeText(this, "没有找到您要打开的文件，请确认您打开的图片是否还在。",
						Toast.LENGTH_SHORT).show();
				LocalPaperActivity.this.finish();
				return;
			}
			String localPicPath = contentFile.getAbsolutePath();
			avatarImage.imageId = WallpaperDatabase.hashId(localPicPath);
		} else {
			avatarImage.imageId = WallpaperDatabase.hashId(avatarImage.url);
		}

		// The favourite path is the soft dir, then "favorate/", then imageId plus the extension.
		// Example: a url ending "a.jpg" gives suffix ".jpg".
		String favoriteDir = String
				.valueOf(AppUtil.getSoftDir()) + "favorate" + "/";
		int index = 0;
		String suffix = "";
		// For content uris the extension is taken from the resolved file's name instead of the
		// uri.
		if (Uri.parse(avatarImage.url).getScheme().equalsIgnoreCase("content")) {
			File tempFile = AppUtil.getFileFromUri(this.avatarImage.url, this);
			name = tempFile.getName();
			if (tempFile != null && tempFile.exists()) {
				index = name.lastIndexOf('.');
				if (index >= 0) {
					suffix = name.substring(index);
				}
			}
		} else {
			index = avatarImage.url.lastIndexOf('.');
			if (index >= 0) {
				suffix = avatarImage.url.substring(index);
			}
		}
		avatarImage.localPath = String.valueOf(favoriteDir) + avatarImage.imageId + suffix;

		ImageButton btn = (ImageButton) findViewById(AppUtil.getResourceId("R.id.btn_localpic_share"));
		btn.setOnClickListener(new ImageButtonClickListener(this, btn));

		initActionPanel(AppUtil.getResourceId("R.id.local_wallpaper_action_panel"));
		slider = (HorizontalSlider) findViewById(AppUtil.getResourceId("R.id.localpic_slider"));
		slider.setListener(this);
		picContainer = (LocalPicView) findViewById(AppUtil.getResourceId("R.id.local_pic_container"));
		imageView = picContainer.getImageView();
		// No memory cache; disk caching only when the uploader label contains one specific text.
		// EXIF orientation is honoured, and RGB_565 matches the snapshot bitmaps.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(false);
		builder.cacheOnDisk(avatarImage.uploader.contains("百度搜索"));
		builder.considerExifParams(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		DisplayImageOptions displayOption = builder.build();
		// LocalPaperLoadingListener receives the load callbacks; progress goes to a listener that
		// does nothing.
		ImageLoader.getInstance().displayImage(uri, imageView, displayOption,
				new LocalPaperLoadingListener(this),
				new NoopProgressListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes, and Menu opens MainMenuPopup at the bottom; both consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			MainMenuPopup menu = new MainMenuPopup(LocalPaperActivity.this,
					true);
			menu.showAtLocation(
					(View) findViewById(AppUtil
							.getResourceId("R.id.local_activity_layout")),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setAsWallpaper() {
	}

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page end pairs with the page start in onResume.
		MobclickAgent.onPageEnd("LocalPaperActivity");
		MobclickAgent.onPause(LocalPaperActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.logDebug(TAG, "onResume, mScrollPos = " + scrollPos);
		MobclickAgent.onPageStart("LocalPaperActivity");
		MobclickAgent.onResume(LocalPaperActivity.this);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The down event is consumed so that the matching ACTION_UP reaches this method.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.downX = event.getX();
			this.downY = event.getY();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			this.upX = event.getX();
			this.upY = event.getY();
			// A tap means the pointer moved under 35 px on both axes; larger moves change nothing
			// here.
			if ((Math.abs(upX - this.downX) < 35)
					&& (Math.abs(upY - this.downY) < 35)) {
				// While the preview popups are up, a tap calls restoreViews; otherwise it toggles
				// the three panels with slide animations.
				if (controlsVisible) {
					restoreViews();
				} else {
					panelsHidden = !panelsHidden;
					AppLog.logDebug(TAG, "showPicOnly");
					if (panelsHidden) { // 隐藏信息面板
						View v = findViewById(AppUtil
										.getResourceId("R.id.localpic_title_panel"));
						Animation animation = AnimationUtils
								.loadAnimation(this,
										AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out"));
						v.setAnimation(animation);
						v.setVisibility(View.INVISIBLE);
						v = findViewById(AppUtil
								.getResourceId("R.id.local_wallpaper_action_panel"));
						animation = AnimationUtils
								.loadAnimation(this,
										AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out"));
						v.setAnimation(animation);
						v.setVisibility(View.INVISIBLE);
						v = findViewById(AppUtil
								.getResourceId("R.id.localpic_slider"));
						animation = AnimationUtils
								.loadAnimation(this,
										AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out"));
						v.setAnimation(animation);
						v.setVisibility(View.INVISIBLE);
					} else { // 显示信息面板
						View v = findViewById(
										AppUtil.getResourceId("R.id.localpic_title_panel"));
						Animation animation = AnimationUtils
								.loadAnimation(this,
										AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in"));
						v.setAnimation(animation);
						v.setVisibility(View.VISIBLE);
						v = findViewById(AppUtil
								.getResourceId("R.id.local_wallpaper_action_panel"));
						animation = AnimationUtils
								.loadAnimation(this,
										AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in"));
						v.setAnimation(animation);
						v.setVisibility(View.VISIBLE);
						// When showing, the slider returns only once loading has finished.
						if (loadState == LoadState.LOAD_FINISHED) {
							v = findViewById(AppUtil
									.getResourceId("R.id.localpic_slider"));
							animation = AnimationUtils
									.loadAnimation(this,
											AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in"));
							v.setAnimation(animation);
							v.setVisibility(View.VISIBLE);
						}
						panelsHidden = false;
					}
				}
			}
			return true;
		}

		return super.onTouchEvent(event);
	}

   //////////////////以下覆写方法见FullScreenPicActivity基类///////////////////
	@Override
	protected Point getOriginalSize() {
		// 对于LocalPaperActivity，整个imageview有可能超过屏幕，所以使用imageview的尺寸
		return new Point(imageView.getWidth(), imageView.getHeight());
	}

	@Override
	protected Bitmap getFullSizeBitmap() {
		// Renders the whole imageView, possibly wider than the screen, into a new bitmap the
		// caller owns.
		Bitmap bitmap = Bitmap.createBitmap(imageView.getWidth(),
				imageView.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		imageView.draw(canvas);
		return bitmap;
	}
	
	// 回收图片，ZTE和nubia品牌的设备除外
	@Override
	protected void recycleBitmap(Bitmap bitmap) {
		String brand = Build.BRAND;
		if (!"ZTE".equalsIgnoreCase(brand) && !"nubia".equalsIgnoreCase(brand)) {
			bitmap.recycle();
		}
	}

	@Override
	protected void showPopups() {
		// Hides the regular panels, then creates each popup once on first use and reuses it
		// afterwards.
		View v = findViewById(AppUtil.getResourceId("R.id.localpic_title_panel"));
		v.setVisibility(View.INVISIBLE);
		v = findViewById(AppUtil.getResourceId("R.id.local_wallpaper_action_panel"));
		v.setVisibility(View.INVISIBLE);
		v = findViewById(AppUtil.getResourceId("R.id.localpic_slider"));
		v.setVisibility(View.INVISIBLE);

		if (bottomPopup == null) {
			// 初始化预览界面弹出框
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater.inflate(AppUtil.getResourceId("R.layout.wallpaperdd_popup_preview_bottom"), null);
			bottomPopup = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			bottomPopup.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_menuPopupStyle"));
		}
		if (topPopup == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater.inflate(
					AppUtil.getResourceId("R.layout.wallpaperdd_popup_preview_top"), null);
			dateView = (TextView) contentView
					.findViewById(AppUtil.getResourceId("R.id.textview_date"));
			timeView = (TextView) contentView
					.findViewById(AppUtil.getResourceId("R.id.textview_time"));
			topPopup = new PopupWindow(contentView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			topPopup.setAnimationStyle(AppUtil
					.getResourceId("R.style.wallpaperdd_previewtop_anim_style"));
		}
		if (iconPopup == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View contentView = inflater.inflate(AppUtil.getResourceId("R.layout.wallpaperdd_popup_preview_melnodex_family"), null);
			iconPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			iconPopup.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_previewicon_anim_style"));
		}

		// Date and time text is refreshed on every call so the mock lock screen shows the current
		// clock.
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 E");
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date(System.currentTimeMillis());
		String sDate = dateFormat.format(date);
		String sTime = timeFormat.format(date);
		dateView.setText(sDate);
		timeView.setText(sTime);

		int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
		// The top popup sits one tenth of the screen height below the top.
		topPopup.showAtLocation(
				(View) findViewById(AppUtil.getResourceId("R.id.local_activity_layout")),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 10);
		// 模拟锁屏界面，在手机底部固定位置显示
		bottomPopup.showAtLocation(
				(View) findViewById(AppUtil.getResourceId("R.id.local_activity_layout")),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		iconPopup
				.showAtLocation(
						(View) findViewById(AppUtil.getResourceId("R.id.local_activity_layout")),
						Gravity.CENTER, 0, 0);
		// With the flag set, the next tap in onTouchEvent calls restoreViews.
		controlsVisible = true;
	}

	@Override
	protected void showSetWallpaperPopup() {
		AppLog.logDebug(TAG, "mActionPanelHeight = " + actionPanelHeight); 
		// Same padding save and restore as resetActionPanel, here switching to the triangle
		// background.
		LinearLayout button = (LinearLayout) findViewById(AppUtil.getResourceId("R.id.btn_set_wallpaper_layout"));
		int bottom = button.getPaddingBottom();
		int top = button.getPaddingTop();
		int right = button.getPaddingRight();
		int left = button.getPaddingLeft();
		button.setBackgroundResource(AppUtil.getResourceId("R.drawable.wallpaperdd_triangle_button_bkg"));
		button.setPadding(left, top, right, bottom);
		// The popup is anchored bottom-right, raised by actionPanelHeight so it sits above the
		// action panel.
		setWallpaperPopup.showAtLocation(
				(View) findViewById(AppUtil.getResourceId("R.id.local_wallpaper_action_panel")),
				Gravity.RIGHT | Gravity.BOTTOM, 0, actionPanelHeight);
	}

}
