/*
 * Shows the wallpapers of one list chosen by the listid and listname extras. For ordinary ids it
 * takes hot and new sorted lists from CategoryManager and switches between them with
 * onSortChanged. Id 999999998 instead builds a standalone keyword list and registers it as the
 * manager's selected list. An empty list shows a progress bar and is fetched; its updates arrive
 * through onItemUpdated, which posts message 5001 to a CategoryListHandler. onDestroy detaches
 * every list listener and the adapter and drops pending 5001 messages.
 */
package com.soldaren.wallpaper.activity;

import com.umeng.analytics.MobclickAgent;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.ItemUpdateListener;
import com.soldaren.wallpaper.category.SortType;
import com.soldaren.wallpaper.category.WallpaperList;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.ThumbnailAdapter;
import com.soldaren.wallpaper.utils.MainMenuPopup;

/**
 * 用来展示某个分类的所有图片列表
 */
public class CategoryListActivity extends Activity implements ItemUpdateListener {

	static final String TAG = CategoryListActivity.class.getSimpleName();
	
	/**
	 * Always one of hotList and newList, or the keyword list when listId is 999999998; the adapter
	 * reads from it.
	 */
	WallpaperList currentList;
	WallpaperList hotList;
	private WallpaperList newList;
	ThumbnailAdapter listAdapter;
	ListView listView;
	ProgressBar loadingView;
	ViewGroup failedView;
	private TextView titleText;

	Button sortByHotButton;
	Button sortByNewButton;

	private String listName;
	private int listId;

	@Override
	protected void onNewIntent(Intent intent) {
		DDLog.info(TAG, "onNewIntent");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DDLog.info(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		Intent lastIntent = getIntent();
		if (lastIntent != null) {
			// Without the extra, listId is 0, which takes the sorted-list path.
			listId = lastIntent.getIntExtra("listid", 0);
			listName = lastIntent.getStringExtra("listname");
		}

		setContentView(AppUtils.getResourceIdByName(
				getPackageName(), "layout", "wallpaperdd_category_list"));
		loadingView = (ProgressBar) findViewById(AppUtils.getResourceIdByName(
				getPackageName(), "id",
		"list_loading_progress"));
		failedView = (ViewGroup) findViewById(AppUtils
				.getResourceIdByName(getPackageName(), "id",
				"list_load_failed"));

		ImageButton btn = (ImageButton) findViewById(AppUtils.getResourceIdByName(
				getPackageName(), "id",
		"back_to_category_main"));
		btn.setOnClickListener(new CategoryListBackClickListener(this));

		listView = (ListView) findViewById(AppUtils.getResourceIdByName(
				getPackageName(), "id",
		"category_listview"));
		listView.setDividerHeight(App.columnSpacing);
		sortByHotButton = (Button) findViewById(AppUtils.getResourceIdByName(
				getPackageName(), "id",
		"btn_sort_by_hot"));
		sortByNewButton = (Button) findViewById(AppUtils.getResourceIdByName(
				getPackageName(), "id",
		"btn_sort_by_new"));
		
		// 该范围内的列表不需要排序功能
		if (listId >= 800000000 && listId <= 899999999) {
			// Ids from 800000000 to 899999999 inclusive hide both sort buttons with GONE, so they
			// take no layout space.
			sortByHotButton.setVisibility(View.GONE);
			sortByNewButton.setVisibility(View.GONE);
		}

		if (listId != 999999998) {
			hotList = CategoryManager.getInstance().getListBySort(listId,
					SortType.SORT_BY_HOT);
			newList = CategoryManager.getInstance().getListBySort(listId,
					SortType.SORT_BY_NEW);

			// Both lists get this listener, so an update to the list not shown still posts a 5001
			// message.
			hotList.setListener(this);
			newList.setListener(this);
			currentList = hotList;
		} else {
			// 这里是关键字列表
			currentList = new WallpaperList(listId, listName);
			String sourceTag = lastIntent.getStringExtra("search_type");
			currentList.setSourceTag(sourceTag);
			// A keyword list has no hot or new counterpart, so hotList and newList stay null. Both
			// sort buttons are made INVISIBLE below, which keeps their layout space.
			CategoryManager.getInstance().setSelectedList(currentList);
			currentList.setListener(this);
			// 按钮不可见
			sortByHotButton.setVisibility(View.INVISIBLE);
			sortByNewButton.setVisibility(View.INVISIBLE);
		}
		listAdapter = new ThumbnailAdapter(this, currentList, true);
		// Only the keyword list passes its name to the adapter as the keyword.
		if (listId == 999999998) {
			listAdapter.setKeyword(listName);
		}
		listView.setAdapter(listAdapter);
		failedView.setOnClickListener(new CategoryListRefreshClickListener(this));

		titleText = (TextView) findViewById(AppUtils.getResourceIdByName(
				getPackageName(), "id", "category_list_title_text"));
		titleText.setText(listName);

		sortByHotButton.setOnClickListener(new CategoryListSortHotClickListener(this));
		sortByNewButton.setOnClickListener(new CategorySortClickListener(this));
		
		// With nothing cached yet, the progress bar is shown and a fetch starts; the list reports
		// back through onItemUpdated.
		if (currentList.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			failedView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			currentList.fetch();
		} else {
			loadingView.setVisibility(View.INVISIBLE);
			failedView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		DDLog.info(TAG, "onPause");
		super.onPause();
		MobclickAgent.onPageEnd("CategoryListActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		DDLog.info(TAG, "onResume");
		// Re-registers a keyword list as the manager's selected list each time the activity
		// returns to the foreground.
		if (currentList != null && currentList.getSourceId() == 999999998) {
			CategoryManager.getInstance().setSelectedList(currentList);
		}
		super.onResume();
		MobclickAgent.onPageStart("CategoryListActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onDestroy() {
		DDLog.info(TAG, "onDestroy");
		// 解除listener引用
		super.onDestroy();
		// currentList is the same object as hotList or newList on the sorted path, so its listener
		// may be cleared twice, which just sets null again.
		if (currentList != null) {
			currentList.setListener(null);
			currentList = null;
		}
		if (hotList != null) {
			hotList.setListener(null);
			hotList = null;
		}
		if (newList != null) {
			newList.setListener(null);
			newList = null;
		}
		if (listAdapter != null) {
			listAdapter.release();
			listAdapter = null;
		}
		// Dropping queued 5001 messages keeps the handler from acting after the lists and adapter
		// are released.
		handler.removeMessages(5001);
		releaseViews(findViewById(AppUtils.getResourceIdByName(getPackageName(), "id", "category_list_activity_window")));
		System.gc();
	}

	private Handler handler = new CategoryListHandler(this);
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once, and menu opens a popup anchored at the bottom centre of the
		// window view. Other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DDLog.info(TAG, "finish()");
			this.finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			MainMenuPopup popup = new MainMenuPopup(this, true);
			popup.showAtLocation((View) findViewById(AppUtils.getResourceIdByName(getPackageName(), "id", "category_list_activity_window")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onItemUpdated(WallpaperList list, int updateType) {
		// updateType travels in arg1, and the view work happens in the handler.
		Message msg = handler.obtainMessage(5001, updateType, 0);
		DDLog.info(TAG, "CategoryListActivity:onListUpdate");
		handler.sendMessage(msg);
	}

	/**
	 * Switches only when the requested sort differs from the one shown, so a repeated click
	 * returns without refetching. It relies on hotList and newList being set, which the keyword
	 * path never does.
	 */
	public void onSortChanged(SortType sortType) {
		if (sortType == SortType.SORT_BY_HOT && currentList != hotList) {
			currentList = hotList;
		} else if (sortType == SortType.SORT_BY_NEW && currentList != newList) {
			currentList = newList;
		} else {
			return;
		}
		// After the adapter's source is swapped, visibility follows the same empty-or-not rule as
		// onCreate.
		listAdapter.setDataSource(currentList);
		if (currentList.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			failedView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			currentList.fetch();
		} else {
			loadingView.setVisibility(View.INVISIBLE);
			failedView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * AdapterView is skipped because its removeAllViews throws UnsupportedOperationException.
	 * Other groups are emptied after their children are released.
	 */
	private void releaseViews(View v) {
		if (null != v.getBackground()) {
			v.getBackground().setCallback(null);
		}
		if ((v instanceof ViewGroup) && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				releaseViews(((ViewGroup) v).getChildAt(i));
			}
			((ViewGroup) v).removeAllViews();
		}
	}

}
