/*
 * A popup listing wallpapers related to one image id. It builds a WallpaperList for that id,
 * registers itself as the list's listener, and makes the list the CategoryManager's selected list.
 * It fetches only when the list is empty. Each update arrives in onItemUpdated, which posts a
 * message to SimilarImageHandler, and that handler switches between the progress bar and the list
 * view. switchList repeats the same setup for another id on the existing views and adapter.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.soldaren.wallpaper.kernel.AppLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.ItemUpdateListener;
import com.soldaren.wallpaper.category.WallpaperList;

public class SimilarImagePopup extends PopupWindow implements ItemUpdateListener {
	static final String TAG = SimilarImagePopup.class.getSimpleName();
	Context context;
	private View contentView;
	ListView listView;
	/**
	 * Package-visible so that SimilarImageHandler can read it. A null value makes the handler
	 * ignore updates.
	 */
	WallpaperList picList;
	ProgressBar loadingProgress;
	ImageGridAdapter adapter;
	private Handler handler;
	DisplayImageOptions imageOptions;
	SimpleImageLoadingListener imageLoadListener;

	public SimilarImagePopup(Context context, String id, int height) {
		super(context);
		
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.resetViewBeforeLoading(false);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		// RGB_565 stores 2 bytes per pixel, half of ARGB_8888, and has no alpha channel.
		optionsBuilder.bitmapConfig(Config.RGB_565);
		imageOptions = optionsBuilder.build();
		imageLoadListener = new ThumbLoadListener(this);
		this.handler = new SimilarImageHandler(this);
        this.context = context;
        this.contentView = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_popup_similar_image_panel"), null);
        this.setContentView(this.contentView);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        // The popup fills the screen height minus the given height. For example, 1920 px with a
        // height of 400 gives 1520.
        this.setHeight(context.getResources().getDisplayMetrics().heightPixels - height);
        this.setFocusable(true);
        Drawable background = this.context.getResources().getDrawable(AppUtil.getResourceId("R.drawable.wallpaperdd_melnodex_translucent"));
        
        this.setBackgroundDrawable(background);
        // Any touch on the background content view dismisses the popup.
        this.contentView.setOnTouchListener(new DismissTouchListener(this));
        
        this.listView = ((ListView)this.contentView.findViewById(AppUtil.getResourceId("R.id.similar_image_listview")));
        // The same fixed first argument and source tag are used again in switchList.
        picList = new WallpaperList(999999998, id);
        picList.setSourceTag("similar_pic");
        picList.setListener(this);
        CategoryManager.getInstance().setSelectedList(picList);
        loadingProgress = (ProgressBar)contentView.findViewById(AppUtil.getResourceId("R.id.similar_image_list_loading_progress"));
        
        adapter = new ImageGridAdapter(this);
        listView.setAdapter(adapter);
        // A list that already has items is shown at once. Otherwise the progress bar shows until
        // an update arrives through onItemUpdated.
        if (picList.size() == 0) {
        	loadingProgress.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.INVISIBLE);
        	picList.fetch();
        } else {
        	loadingProgress.setVisibility(View.INVISIBLE);
        	listView.setVisibility(View.VISIBLE);
        }
	}
	
	public WallpaperList getPicList() {
		return picList;
	}
	
	@Override
	public void onItemUpdated(WallpaperList list, int status) {
        // The status goes in arg1 and arg2 is unused. Posting to the handler lets the view changes
        // run on its looper thread, whichever thread calls this method.
        Message msg = handler.obtainMessage(3577, status, 0);
        AppLog.logDebug(TAG, "CategoryListActivity:onListUpdate");
        handler.sendMessage(msg);
	}
	
	public void switchList(String imageId) {
		// Replaces the list object. The adapter is refreshed at the end.
		picList = new WallpaperList(999999998, imageId);
		picList.setSourceTag("similar_pic");
		picList.setListener(this);
        CategoryManager.getInstance().setSelectedList(picList);
        if (picList.size() == 0) {
        	loadingProgress.setVisibility(View.VISIBLE);
        	listView.setVisibility(View.INVISIBLE);
        	picList.fetch();
        } else {
        	loadingProgress.setVisibility(View.INVISIBLE);
        	listView.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
	}
	
}
