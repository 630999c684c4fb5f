/*
 * Full-screen viewer that pages through one list of wallpapers, picked in onCreate from the
 * "listid" and "sort" extras, over a paging image slider and a horizontal slider. onCreate wires
 * the horizontal slider to the image slider and the image slider back to this activity. Load-state
 * callbacks go to the handler as messages, and page changes update position, the title and the
 * superclass's current image. A single tap toggles the title, action and slider panels. showPopups
 * swaps those panels for three preview popups and pauses loading until showControls runs. The
 * controlsVisible, panelsHidden, loadState, avatarImage and popup fields come from the superclass
 * and are shared with it.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.kernel.AppLog;
import com.soldaren.wallpaper.kernel.LoadState;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.Point;
import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.utils.FileUtils;
import com.soldaren.wallpaper.utils.HorizontalSlider;
import com.soldaren.wallpaper.utils.TabStripListener;
import com.soldaren.wallpaper.utils.MainMenuPopup;
import com.soldaren.wallpaper.utils.MediaScanClient;
import com.soldaren.wallpaper.utils.MyImageSlider;
import com.soldaren.wallpaper.utils.ShareUtils;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import com.soldaren.wallpaper.category.SortType;
import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperSource;
import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.WallpaperDatabase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WallpaperActivity extends FullScreenPicActivity implements TabStripListener {
	static final String TAG = WallpaperActivity.class.getSimpleName();
	
	private TextView titleView;
	private MyImageSlider imageSlider;
	
	private ImageButton backButton;
	ProgressBar loadingView;
	HorizontalSlider slider;
	
	/**
	 * Selects the source: 999999999 is the user database, 999999998 is the category manager's
	 * selected list, and 800000001..899999999 are album lists, which also get the intro text and a
	 * counter in the title.
	 */
	private int listId;
	/**
	 * Set once in onCreate and nulled in onDestroy; position indexes into it.
	 */
	WallpaperSource wallpaperSource;
	View downloadView;
	boolean isOnline;
	/**
	 * Starts from the "serialno" extra and follows the image slider through onItemSelected.
	 */
	int position;
	
	ImageButton shareButton;
	
	private String uploader;
	private String intro;
	TextView introView;

    /**
     * Set only while the preview popups are up (controlsVisible), and compared with the up point
     * to tell a tap from a drag.
     */
    private float downX;
    private float downY;
    private float upX;
    private float upY;
    
    /**
     * Receives load-state messages 1001 to 1003; onDestroy removes its pending messages, including
     * 1004.
     */
    private Handler handler = new WallpaperActivityHandler(this);
    
    /**
     * Set only by showPopups when it hides the album intro, so that showControls restores the
     * intro just in that case.
     */
    protected boolean iconHidden = false;
	
	/**
	 * Walks the tree depth-first, unhooking each background drawable's callback, then emptying
	 * each group after its children are done. AdapterView is skipped because its removeAllViews
	 * throws UnsupportedOperationException. A null root returns at once.
	 */
	private void detachViews(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
		    view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				detachViews(((ViewGroup)view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}
	
	/**
	 * Undoes showPopups. It must run only after showPopups has created the three popups, since
	 * each is dereferenced without a null check.
	 */
	protected void showControls() {
		if (topPopup.isShowing()) {
			topPopup.dismiss();
		}
    	if (bottomPopup.isShowing()) {
    		bottomPopup.dismiss();
    	}
    	
    	if (iconPopup.isShowing()) {
    		iconPopup.dismiss();
    	}

		findViewById(AppUtil.getResourceId("R.id.wallpaper_title_panel")).setVisibility(View.VISIBLE);
		findViewById(AppUtil.getResourceId("R.id.wallpaper_action_panel")).setVisibility(View.VISIBLE);
		findViewById(AppUtil.getResourceId("R.id.wallpaper_slider")).setVisibility(View.VISIBLE);
		
		// album lists use ids in the 800000001..899999999 range
		if (iconHidden == true && listId > 800000000 && listId <= 899999999) {
			introView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in")));
			introView.setVisibility(View.VISIBLE);
			iconHidden = false;
		}
		// With controlsVisible false, onTouchEvent falls back to default handling, and loading
		// resumes after showPopups paused it.
		controlsVisible = false;
		imageSlider.setLoadEnabled(true);
	}

	@Override
	public void onLoadStateChanged(int position, LoadState loadState) {
		Message msg;
		
		// message codes: 1003 load begin, 1002 load failed, 1001 change image
		if (loadState==LoadState.LOADING) {
			msg = handler.obtainMessage(1003, position, 0);
			handler.sendMessage(msg);
		}
		else if(loadState==LoadState.LOAD_FAILED) {
			msg = handler.obtainMessage(1002, position, 0);
			handler.sendMessage(msg);
		}
		else if(loadState==LoadState.LOAD_FINISHED) {
			msg = handler.obtainMessage(1001, position, 0);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onSingleTap() {
		if (!panelsHidden) {
			if (listId > 800000000 && listId <= 899999999 && introView.getVisibility() == View.VISIBLE) {
				introView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out")));
				introView.setVisibility(View.INVISIBLE);
			}
			View slideView = findViewById(AppUtil.getResourceId("R.id.wallpaper_title_panel"));
			slideView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out")));
			slideView.setVisibility(View.INVISIBLE);
			slideView = findViewById(AppUtil.getResourceId("R.id.wallpaper_action_panel"));
			slideView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out")));
			slideView.setVisibility(View.INVISIBLE);
			slideView = findViewById(AppUtil.getResourceId("R.id.wallpaper_slider"));
			slideView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out")));
			slideView.setVisibility(View.INVISIBLE);
			panelsHidden = true;
		}
		else {
			if (listId > 800000000 && listId <= 899999999) {
				introView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in")));
				introView.setVisibility(View.VISIBLE);
			}

			View slideView = findViewById(AppUtil.getResourceId("R.id.wallpaper_title_panel"));
			slideView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in")));
			slideView.setVisibility(View.VISIBLE);
			
			slideView = findViewById(AppUtil.getResourceId("R.id.wallpaper_action_panel"));
			slideView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in")));
			slideView.setVisibility(View.VISIBLE);
			
			if (loadState == LoadState.LOAD_FINISHED) {
				slideView = findViewById(AppUtil.getResourceId("R.id.wallpaper_slider"));
				slideView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in")));
				slideView.setVisibility(View.VISIBLE);
			}
			panelsHidden = false;
		}
	}

	@Override
	public void onItemSelected(int position) {
		
		AppLog.logDebug(TAG, "scroll: onImageChange");

		// Fetches the item before the range check below, which guards only the title update.
		this.position = position;
		avatarImage = wallpaperSource.get(position);
		if (avatarImage.localPath == null || avatarImage.localPath.length() == 0) {
			// Same default path as onCreate, "favorate/<imageId>.jpg" under the app directory,
			// which cacheToFavorite uses as its copy target.
			avatarImage.localPath = AppUtil.getSoftDir() + "favorate/" + avatarImage.imageId + ".jpg";
		}
		
		if (position >=0 && position < wallpaperSource.size()) {
			String title = wallpaperSource.get(position).name;
			if (listId > 800000000 && listId <= 899999999) {
				// Example: page index 4 of a 12-item album gives "Name(5/12)".
				title += "(" + (position+1) + "/" +wallpaperSource.size() +")";
			}
			titleView.setText(title);
			
			onCurrentImageChanged();
			// Lets the superclass react to the new image, then recentres the slider knob.
			slider.centerKnob();
		}
	}
	
    @Override
	protected synchronized void cacheToFavorite(UserWallpaper wallpaper) {
		File file = new File(wallpaper.localPath);
		
		if (file.isFile() && file.exists()) {
			return;
		}
			
		File imgFile = DiskCacheUtils.findInCache(
				wallpaper.url,
				ImageLoader.getInstance().getDiskCache());
		if (imgFile == null || !imgFile.exists()) {
			return;
		}
		AppLog.logDebug(TAG, "image cache file path:" + imgFile.getAbsolutePath());

		if (!file.exists()) {
			if (FileUtils.copyFile(imgFile, file)) {
				new MediaScanClient(this, file);
			}
		}
	}
	
	@Override
	protected void resetActionPanel() {
    	setWallpaperPopup.dismiss();
    	
    	LinearLayout linearLayout = (LinearLayout)findViewById(AppUtil.getResourceId("R.id.btn_set_wallpaper_layout"));

    	int bottom = linearLayout.getPaddingBottom();
    	int top = linearLayout.getPaddingTop();
    	int right = linearLayout.getPaddingRight();
    	// Padding is read first and reapplied after the background change, because setting a
    	// drawable background applies that drawable's own padding.
    	int left = linearLayout.getPaddingLeft();

    	linearLayout.setBackgroundResource(AppUtil.getResourceId("R.drawable.wallpaperdd_action_button_bkg"));
    	
    	linearLayout.setPadding(left, top, right, bottom);
    	
    	imageSlider.setLoadEnabled(true);
	}

	@Override
	protected Bitmap getScaledBitmap(int width, int height) {
		// Both bitmaps come from the image slider: a scaled wallpaper build here, the current page
		// capture below.
		return imageSlider.buildWallpaperBitmap(width, height);
	}

	@Override
	protected Bitmap getCurrentBitmap() {
		return imageSlider.captureCurrentPage(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);

	    setContentView(AppUtil.getResourceId("R.layout.wallpaperdd_wallpaper_activity"));
	    
	    AppLog.logDebug(TAG, "ui thread id = " + Thread.currentThread().getId());
	    
	    Intent intent = this.getIntent();
	    if (intent != null) {
	    	listId = intent.getIntExtra("listid", 0);
	    	position = intent.getIntExtra("serialno", 0);
	    	uploader = intent.getStringExtra("uploader");
	    	intro = intent.getStringExtra("intro");
	    }
	    AppLog.logDebug(TAG, "list id = " + listId +", mPicNo = " + position);
	    
	    // 999999999: user list, 999999998: rank list
	    if (listId == 999999999){
	    	AppLog.logDebug(TAG, "User List!");
	    	wallpaperSource = WallpaperDatabase.getInstance();
	    }else if (listId == 999999998) {
	    	wallpaperSource = CategoryManager.getInstance().getSelectedList();
	    }
	    else {
	    	String sortType = intent.getStringExtra("sort");
	    	// Sort names match case-insensitively against the SortType constants. Any other value,
	    	// or none, gives the list's default order.
	    	if (sortType!=null && sortType.equalsIgnoreCase(SortType.SORT_BY_HOT.toString())) {
	    		wallpaperSource = CategoryManager.getInstance().getListBySort(listId, SortType.SORT_BY_HOT);
	    	}
	    	else if(sortType!=null && sortType.equalsIgnoreCase(SortType.SORT_BY_NEW.toString())) {
	    		wallpaperSource = CategoryManager.getInstance().getListBySort(listId, SortType.SORT_BY_NEW);
	    	}
	    	else {
	    		wallpaperSource = CategoryManager.getInstance().getDefaultList(listId);
	    	}
	    }
	    
	    avatarImage = wallpaperSource.get(position);
	    
	    // Shows a short failure toast and finishes before any view is looked up, which is why
	    // onDestroy null-checks the sliders.
	    if (avatarImage == null) {
	    	Toast.makeText(this, "很抱歉，打开大图失败", Toast.LENGTH_SHORT).show();
	    	this.finish();
	    	return;
	    }
		// Overwritten unconditionally here, unlike onItemSelected, which fills it only when empty.
		avatarImage.localPath = AppUtil.getSoftDir() + "favorate/" + avatarImage.imageId + ".jpg";
	    
	    titleView = (TextView) findViewById(AppUtil.getResourceId("R.id.wallpaper_title"));
	    if (wallpaperSource.size() > 0 && position < wallpaperSource.size()) {
		    String title = wallpaperSource.get(position).name;
			if (listId > 800000000 && listId <= 899999999) {
				title += "(" + (position+1) + "/" +wallpaperSource.size() +")";
			}
			titleView.setText(title);
	    }
	    
	    backButton = (ImageButton) findViewById(AppUtil.getResourceId("R.id.btn_back_to_main"));
	    backButton.setOnClickListener(new WallpaperBackClickListener(this));
	    
	    shareButton = (ImageButton) findViewById(AppUtil.getResourceId("R.id.btn_share"));
	    shareButton.setOnClickListener(new WallpaperShareClickListener(this));
	    // The download view is the share button itself.
	    downloadView = shareButton;
	    
        introView = (TextView)findViewById(AppUtil.getResourceId("R.id.album_intro_text"));
        introView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (listId > 800000000 && listId <= 899999999) {
        	// Builds an uploader ("来源") line and an intro ("简介") line; either is left out when its
        	// extra is null or empty, leaving an empty text when both are.
        	String strIntro = "";
        	if (uploader != null && uploader.length() > 0) {
        		strIntro += "来源: " + uploader + "\n";
        	}
        	if (intro != null && intro.length() > 0) {
        		strIntro += "简介: " + intro;
        	}
	        introView.setText(strIntro);
	        introView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_in")));
	        introView.setVisibility(View.VISIBLE);
	        introView.setOnClickListener(new PreviewIconHideClickListener(this));
        }
        else {
        	introView.setVisibility(View.INVISIBLE);
        }
	    
	    // The superclass sets up the action panel; it runs before the sliders are wired.
	    initActionPanel(AppUtil.getResourceId("R.id.wallpaper_action_panel"));
	    
	    loadingView = (ProgressBar)findViewById(AppUtil.getResourceId("R.id.wallpaper_loading_progress"));
	    

	    slider = (HorizontalSlider)findViewById(AppUtil.getResourceId("R.id.wallpaper_slider"));
	    imageSlider = (MyImageSlider) findViewById(AppUtil.getResourceId("R.id.wallpaper_full_view"));
	    // The listeners are wired before setWallpapers, so callbacks fired while the list loads
	    // reach this activity and the knob.
	    imageSlider.setListener(this);
	    slider.setListener(imageSlider);
	    imageSlider.setWallpapers(wallpaperSource, position);
	}
	
	@Override
	public void onDestroy() {
		AppLog.logDebug(TAG, "onDestroy");
		super.onDestroy();
		
		wallpaperSource = null;
		
		if (slider != null) {
			slider.setListener(null);
			slider = null;
		}
		
		if (imageSlider != null) {
			imageSlider.setListener(null);
			imageSlider = null;
		}
		
		setWallpaperPopup = null;
		
		if (handler != null) {
			handler.removeMessages(1001);
			handler.removeMessages(1003);
			handler.removeMessages(1002);
			
			handler.removeMessages(1004);
		}
		
		detachViews( findViewById( AppUtil.getResourceId("R.id.wallpaper_activity_layout")));
		System.gc();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			MainMenuPopup mainMenu = new MainMenuPopup(this, true);
			mainMenu.showAtLocation((View) findViewById(AppUtil.getResourceId("R.id.wallpaper_activity_layout")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WallpaperActivity");
		MobclickAgent.onPause(this);
	}


    @Override
    protected void onResume() {
        super.onResume();
		MobclickAgent.onPageStart("WallpaperActivity");
		MobclickAgent.onResume(this);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (controlsVisible == false) {
    		return super.onTouchEvent(event);
    	}

    	if(event.getAction() == MotionEvent.ACTION_DOWN){
            downX = event.getX();
            downY = event.getY();
            return true;
        }
        if(event.getAction() == MotionEvent.ACTION_UP){
            upX = event.getX();
            upY = event.getY();
            // a tap, not a drag, brings the controls back
            if ((Math.abs(upX-downX)<35) && (Math.abs(upY-downY)<35)) {
                showControls();
            }
            return true;
        }
        
        return super.onTouchEvent(event);
    }

	@Override
	protected Point getOriginalSize() {
		ImageSize size = imageSlider.getOriginalBmpSize();
		return size == null ? null : new Point(size.width, size.height);
	}

	@Override
	protected Bitmap getFullSizeBitmap() {
		return imageSlider.captureCurrentPage(true);
	}

	@Override
	protected void setAsWallpaper() {
		if (wallpaperSource != null) {
			UserWallpaper item = wallpaperSource.get(position);
			if (item != null) {
				ShareUtils.logSetWallpaper(item.imageId, item.category, wallpaperSource.getSourceId());
			}
		}
	}

	@Override
	protected void recycleBitmap(Bitmap bitmap) {
		if (imageSlider != null && imageSlider.ownsBitmap == true) {
			if ("ZTE".equalsIgnoreCase(Build.BRAND) || "nubia".equalsIgnoreCase(Build.BRAND)) {
				return;
			}
			else{
				bitmap.recycle();
			}
		}
	}

	@Override
	protected void showPopups() {
		if (listId > 800000000 && listId <= 899999999 && introView.getVisibility() == View.VISIBLE) {
			introView.setAnimation(AnimationUtils.loadAnimation(this, AppUtil.getResourceId("R.anim.wallpaperdd_preview_icon_slide_out")));
			introView.setVisibility(View.INVISIBLE);
			iconHidden = true;
		}
		
		findViewById(AppUtil.getResourceId("R.id.wallpaper_title_panel")).setVisibility(View.INVISIBLE);
		findViewById(AppUtil.getResourceId("R.id.wallpaper_action_panel")).setVisibility(View.INVISIBLE);
		findViewById(AppUtil.getResourceId("R.id.wallpaper_slider")).setVisibility(View.INVISIBLE);
	      
    	if(bottomPopup == null) {
            //Creating the instance of PopupWindow
    		View bottomView  = LayoutInflater.from(this).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_popup_preview_bottom"), null);
        	bottomPopup = new PopupWindow(bottomView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        	bottomPopup.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_menuPopupStyle"));
    	}

    	if (topPopup == null) {
    		View topView = LayoutInflater.from(this).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_popup_preview_top"), null);
    		dateView = (TextView) topView.findViewById(AppUtil.getResourceId("R.id.textview_date"));
    		timeView = (TextView) topView.findViewById(AppUtil.getResourceId("R.id.textview_time"));
    		topPopup = new PopupWindow(topView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
    		topPopup.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_previewtop_anim_style"));
    	}
    	
    	if (iconPopup == null) {
    		View iconView = LayoutInflater.from(this).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_popup_preview_melnodex_family"), null);
    		iconPopup = new PopupWindow(iconView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
    		iconPopup.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_previewicon_anim_style"));
    	}
		
		// "M月d日 E" gives month, day and short weekday in the default locale; the time uses 24-hour
		// HH:mm.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("M月d日 E");
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
		Date now = new Date(System.currentTimeMillis());
		String dateStr = dateFormatter.format(now);
		String timeStr = timeFormatter.format(now);
		dateView.setText(dateStr);
		timeView.setText(timeStr);
    	
    	int height = getResources().getDisplayMetrics().heightPixels;
    	topPopup.showAtLocation((View) findViewById(AppUtil.getResourceId("R.id.wallpaper_activity_layout")), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, height/10);
    	bottomPopup.showAtLocation((View) findViewById(AppUtil.getResourceId("R.id.wallpaper_activity_layout")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	iconPopup.showAtLocation((View) findViewById(AppUtil.getResourceId("R.id.wallpaper_activity_layout")), Gravity.CENTER, 0, 0);
    	
    	controlsVisible = true;
		imageSlider.setLoadEnabled(false);
	}

	@Override
	protected void showSetWallpaperPopup() {
		// Switches the button to the triangle background while keeping its padding, then shows the
		// set-wallpaper popup at the bottom right, raised by actionPanelHeight so it sits above
		// the action panel. resetActionPanel reverses this and resumes loading.
		AppLog.logDebug(TAG, "mActionPanelHeight = " + actionPanelHeight);
    	LinearLayout linearLayout = (LinearLayout)findViewById(AppUtil.getResourceId("R.id.btn_set_wallpaper_layout"));

    	int bottom = linearLayout.getPaddingBottom();
    	int top = linearLayout.getPaddingTop();
    	int right = linearLayout.getPaddingRight();
    	int left = linearLayout.getPaddingLeft();

    	linearLayout.setBackgroundResource(AppUtil.getResourceId("R.drawable.wallpaperdd_triangle_button_bkg"));
    	
    	linearLayout.setPadding(left, top, right, bottom);

    	setWallpaperPopup.showAtLocation((View) findViewById(AppUtil.getResourceId("R.id.wallpaper_activity_layout")), Gravity.BOTTOM | Gravity.RIGHT, 0, actionPanelHeight);
    	imageSlider.setLoadEnabled(false);
   }
}
