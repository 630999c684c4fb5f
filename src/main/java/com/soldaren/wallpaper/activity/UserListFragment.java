/*
 * Lists the user's saved wallpapers in a ListView whose footer holds a clear-all button. It
 * listens to the WallpaperDatabase singleton so the list refreshes when entries change; the
 * listener is registered in onCreateView and removed in onDestroyView. Footer visibility follows
 * the database size and shows only with more than one entry. onActivityResult takes a picked image
 * URI and opens LocalPaperActivity for it, or shows a failure toast.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.soldaren.wallpaper.category.DataChangeListener;
import com.soldaren.wallpaper.category.WallpaperDatabase;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class UserListFragment extends Fragment implements DataChangeListener {

	static final String TAG = UserListFragment.class.getSimpleName();
	private View rootView;
	private ListView userListView;
	DisplayImageOptions imageOptions;

	BaseAdapter userAdapter;
	
	private View footerView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DDLog.info(TAG, "WallpaperListFragment onCreate");
		super.onCreate(savedInstanceState);

		// Display options are built once per fragment with the RGB_565 bitmap config, which stores
		// two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DDLog.info(TAG, "WallpaperListFragment onCreateView");

		// The fragment stays the database's change listener for as long as its view exists.
		WallpaperDatabase.getInstance().setListener(this);

		rootView = inflater.inflate(AppUtils
				.getResId("R.layout.wallpaperdd_wallpaper_grid_list"),
				container, false);

		userListView = (ListView) rootView
				.findViewById(AppUtils.getResId("R.id.wallpaper_userlistview"));
		
		userAdapter = new UserWallpaperAdapter(this);
		userListView.setDividerHeight(App.columnSpacing);

		footerView = inflater.inflate(AppUtils.getResId("R.layout.wallpaperdd_user_img_list_footerview"), null);
		// The footer is added before setAdapter, which older platform versions require for
		// addFooterView.
		userListView.addFooterView(footerView);
		
		Button clearUserListButton = (Button)footerView.findViewById(AppUtils.getResId("R.id.clear_user_list_button"));
		// A size of 0 or 1 hides the footer entirely; 2 or more shows the clear button.
		if (WallpaperDatabase.getInstance().size() <= 1){
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
		clearUserListButton.setOnClickListener(new FavoriteClearClickListener(this));
		
		userListView.setAdapter(userAdapter);

		return rootView;
	}

	// 递归解除背景回调并移除子视图，便于回收
	private void recycleViews(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				recycleViews(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener is removed first, so no change notification reaches the fields nulled
		// below.
		WallpaperDatabase.getInstance().setListener(null);
		if (footerView != null){
			footerView = null;
		}
		if (userListView != null){
			userListView = null;
		}
		if (userAdapter != null){
			userAdapter = null;
		}
		// Same detach pass as in SearchFragment: background callbacks are cleared and non-adapter
		// containers emptied.
		recycleViews(rootView);
		rootView = null;

		System.gc();
	}

	@Override
	public void onChanged() {
		DDLog.info(TAG, "notify user list changed.");
		if (WallpaperDatabase.getInstance().size() > 1){
			footerView.setVisibility(View.VISIBLE);
		} else {
			// Here a list with one entry or none makes the footer invisible but still taking
			// space, whereas onCreateView uses GONE.
			footerView.setVisibility(View.INVISIBLE);
		}
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("UserListPage");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("UserListPage");
	}
	
	View.OnClickListener deleteListener = new FavoriteRemoveClickListener(this);

	/** Opens the saved wallpaper whose list position is the clicked thumbnail's tag. */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), WallpaperActivity.class);
			intent.putExtra("listid", 999999999);
			intent.putExtra("serialno", (Integer) v.getTag());
			startActivity(intent);
		}
	};
	
	View.OnClickListener clearListener = new FavoriteClearClickListener(this);
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		 // Only request code 3033 is handled here; every result still passes to super afterwards.
		 if (requestCode == 3033) {
		     if (resultCode == Activity.RESULT_OK) {  
		         Uri uri = data.getData();
		         if (uri != null){
		        	 DDLog.info("uri", uri.toString());
		        	 Intent detailIntent = new Intent(getActivity(), LocalPaperActivity.class);
		        	 detailIntent.putExtra("uri", uri.toString());
		        	 detailIntent.putExtra("name", "用户本地图片");
		        	 // The uploader label joins three Build fields with underscores: BRAND "A",
		        	 // PRODUCT "B" and MODEL "C" give "A_B_C".
		        	 detailIntent.putExtra("uploader", android.os.Build.BRAND + "_" + android.os.Build.PRODUCT + "_" + android.os.Build.MODEL);
		        	 this.startActivity(detailIntent);
	        	 } else {
	        		 Toast.makeText(getActivity(), getResources().getString(AppUtils.getResId("R.string.wallpaperdd_toast_fail_load_local_pic")), Toast.LENGTH_SHORT).show();
	        	 }
		     } else if (resultCode != Activity.RESULT_CANCELED) {
		    	 Toast.makeText(getActivity(), getResources().getString(AppUtils.getResId("R.string.wallpaperdd_toast_fail_load_local_pic")), Toast.LENGTH_SHORT).show();
		     }
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}
}
