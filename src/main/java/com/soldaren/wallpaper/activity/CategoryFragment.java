/*
 * Shows the category grid in a fragment whose loading, failed and content views are switched by
 * state through showState. onCreateView builds the views, registers the fragment as
 * CategoryManager's ListCallback and starts loadServerConfig. onListLoaded, which ListLoader calls
 * from its own thread, forwards the list as message 2001 to a CategoryHandler. onDestroyView
 * clears the callback before detaching views, so no result reaches a fragment without views.
 */
package com.soldaren.wallpaper.activity;

import com.umeng.analytics.MobclickAgent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.ListCallback;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

import java.util.ArrayList;

public class CategoryFragment extends Fragment implements ListCallback {
	final static String TAG = CategoryFragment.class.getSimpleName();
	
	private GridView gridView;
	View rootView;
	private CategoryAdapter adapter;
	ArrayList categories;
	ViewGroup failedView;
	ProgressBar loadingView;
	/**
	 * Starts as LOADING, so the first showState in onCreateView shows only the progress bar.
	 */
	CategoryLoadState state = CategoryLoadState.LOADING;
	
	DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 新建图片显示设置
		imageOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		DDLog.info(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		DDLog.info(TAG, "onCreateView");

		rootView = inflater.inflate(
				AppUtils.getResourceIdByName(
						AppUtils.getAppContext().getPackageName(), "layout",
						"wallpaperdd_category_grid_list"), container, false);
		
		// 初始化gridview相关
		gridView = (GridView) rootView.findViewById(AppUtils.getResourceIdByName(
				AppUtils.getAppContext().getPackageName(), "id",
		"category_gridview"));
		gridView.setColumnWidth(App.columnWidth);
		gridView.setHorizontalSpacing(App.columnSpacing);
		gridView.setVerticalSpacing(App.columnSpacing);
		adapter = new CategoryAdapter(this);
		gridView.setAdapter(adapter);
		
		// 初始化加载界面相关
		failedView = (ViewGroup) rootView.findViewById(AppUtils.getResourceIdByName(
				AppUtils.getAppContext().getPackageName(), "id",
		"category_info_load_failed"));
		loadingView = (ProgressBar) rootView.findViewById(AppUtils.getResourceIdByName(
				AppUtils.getAppContext().getPackageName(), "id",
		"progress_loading_category_info"));

		// 点击处理
		failedView.setOnClickListener(retryClickListener);
		gridView.setOnItemClickListener(new CategoryItemClickListener(this));

		// All three views and the adapter must exist before this runs, since showState touches
		// them.
		showState();
		
		// 设置回调并加载服务器配置
		CategoryManager.getInstance().setCallback(this);
		// The callback is set on the line above before loading starts, so a result delivered
		// during the load reaches this fragment.
		CategoryManager.getInstance().loadServerConfig();

		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the callback first stops onListLoaded from being called once the views below
		// are released.
		CategoryManager.getInstance().setCallback(null);
		// 解除其他对象引用
		if (gridView != null) {
			gridView.setOnItemClickListener(null);
			gridView = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		releaseViews(rootView);
		rootView = null;
		System.gc();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DDLog.info(TAG, "onPause");
		MobclickAgent.onPageEnd("AllCategoryPage");
	}

	@Override
	public void onResume() {
		super.onResume();
		DDLog.info(TAG, "onResume");
		MobclickAgent.onPageStart("AllCategoryPage");
	}
	
	/**
	 * Recursively drops background drawable callbacks and removes children. AdapterView is skipped
	 * because its removeAllViews throws UnsupportedOperationException.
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

	/**
	 * Field initializers run at construction, so this listener exists before onCreateView assigns
	 * it.
	 */
	private View.OnClickListener retryClickListener = new CategoryRetryClickListener(this);

	/**
	 * Each state shows exactly one of the three views, and CONTENT also refreshes the adapter. It
	 * must only run while the views exist, between onCreateView and onDestroyView.
	 */
	final void showState() {
		if (this.state == CategoryLoadState.LOADING) {
			loadingView.setVisibility(View.VISIBLE);
			failedView.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.INVISIBLE);
		} else if (this.state == CategoryLoadState.LOAD_FAILED) {
			loadingView.setVisibility(View.INVISIBLE);
			failedView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.INVISIBLE);
		} else if (this.state == CategoryLoadState.CONTENT) {
			loadingView.setVisibility(View.INVISIBLE);
			failedView.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	private Handler handler = new CategoryHandler(this);

	// 分类信息加载完毕回调
	@Override
	public void onListLoaded(ArrayList list) {
		DDLog.info(TAG, "onCategoryInfoUpdate, cate_info = " + list);
		// The list rides in msg.obj. Views are not touched here because this can run on the
		// ListLoader thread.
		Message msg = handler.obtainMessage(2001, list);
		handler.sendMessage(msg);
	}
}
