/*
 * Shows one wallpaper list in a ListView and follows its load updates. onCreate picks the list
 * from the list_id argument: CategoryManager's default list, or a new search list for 999999998.
 * onCreateView registers this fragment as listener and picks the adapter. onResume fetches, or
 * hands a pushed album to ListLoadingWatcher. onDestroyView unregisters and releases the adapter
 * and views.
 */
package com.soldaren.wallpaper.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.soldaren.wallpaper.category.CategoryManager;
import com.soldaren.wallpaper.category.ItemUpdateListener;
import com.soldaren.wallpaper.category.WallpaperList;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AlbumListAdapter;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.ThumbnailAdapter;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("ALL")
public class WallpaperListFragment extends Fragment implements AdapterView.OnItemClickListener, ItemUpdateListener {
	private static final String TAG = WallpaperListFragment.class.getSimpleName();
	private View rootView;
	private ListView listView;
	WallpaperList list;
	private BaseAdapter adapter;
	private int listId;
	private ProgressBar progressBar;
	private ViewGroup loadFailedView;
	private String listName;
	/**
	 * Non-zero only while a pushed album is opening; LoadingMessageHandler drops its messages once
	 * onDestroyView resets it to 0.
	 */
	int pushAlbumId = 0;
	private Handler handler = new WallpaperListHandler(this);
	/**
	 * Counts the updates handled by this instance; the install-dialog check runs only when the
	 * count reaches exactly 3.
	 */
	private int loadCount = 0;

	/**
	 * Recursively detaches background drawable callbacks and removes child views, so the old view
	 * tree stops holding references through them.
	 */
	private void releaseViews(View view) {
        	   if (view.getBackground() != null) {
                       view.getBackground().setCallback(null);
                   }
                   // AdapterView is left out of child removal because its removeAllViews throws
                   // UnsupportedOperationException.
                   if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                               releaseViews(((ViewGroup) view).getChildAt(i));
                           }
                      ((ViewGroup) view).removeAllViews();
                   }
               }

	/**
	 * Shows the install-app dialog after logging an analytics event; unlike InstallDialogOpener,
	 * it waits for the user to press install or cancel.
	 */
	static void showInstallAppDialog(WallpaperListFragment fragment) {
		MobclickAgent.onEvent(fragment.getActivity(), "EVENT_SHOW_WALLPAPER_APP_DLG");
		AlertDialog dialog = new AlertDialog.Builder(fragment.getActivity()).create();
		dialog.show();
		dialog.getWindow().setContentView(AppUtils.getResourceIdByName(fragment.getActivity().getPackageName(), "layout", "wallpaperdd_downapp_alert_dialog"));
		dialog.findViewById(AppUtils.getResourceIdByName(fragment.getActivity().getPackageName(), "id", "btn_install_wallpaperapp"))
		.setOnClickListener(new FragmentDownloadClickListener(fragment, dialog));
		dialog.findViewById(AppUtils.getResourceIdByName(fragment.getActivity().getPackageName(), "id", "btn_cancel_install_wallpaperapp"))
		.setOnClickListener(new FragmentDismissListener(fragment, dialog));
	}

	@Override
	public void onItemUpdated(WallpaperList list, int updatetype) {
			// Type 31 shows progress and hides the failure view; type 1 shows the failure view
			// over a visible list; any other type hides progress and refreshes the adapter.
			if (updatetype == 31) {
				loadFailedView.setVisibility(View.INVISIBLE);
			if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
				} else if (updatetype == 1){
					progressBar.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					loadFailedView.setVisibility(View.VISIBLE);
				} else {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				loadFailedView.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
			DDLog.info(TAG, "onListUpdate, list size = " + list.size());

				++loadCount;
				if (loadCount == 3 && !AppUtils.isPackageInstalled("com.soldaren.wallpaper")) {
				long time = PrefUtils.getLong2(getActivity(), "SHOW_WALLPAPER_APP_DIALOG_TIME", 0L);
				long now = System.currentTimeMillis();
				// A missing pref reads as 0, so the first check passes. If the dialog was last
				// shown at t, an update 200000000 ms later is under the limit and does nothing;
				// one 300000000 ms later stores the new time and sends 5038.
				if ((now - time) > 259200000L) { // 3 days: 3*24*3600*1000 ms
				PrefUtils.putLong(getActivity(), "SHOW_WALLPAPER_APP_DIALOG_TIME", now);
				handler.sendEmptyMessage(5038);
				}
			}

				if (adapter instanceof AlbumListAdapter) {
				((AlbumListAdapter) adapter).updateDatePositions();
				}
				adapter.notifyDataSetChanged();
			}
		}

	public void onCreate(Bundle savedInstanceState) {
		DDLog.info(TAG, "WallpaperListFragment onCreate");
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			listId = bundle.getInt("list_id");
			String title = null;
				DDLog.info(TAG, "onCreate, title = " + title);
				// 999999998 is the search result list
				if (listId != 999999998) {
					list = CategoryManager.getInstance().getDefaultList(listId);
				}
				else {
					// A missing or empty list_name becomes "", so the search list always gets a
					// non-null name.
					String strListName = bundle.getString("list_name");
					if (strListName != null && strListName.length() != 0)
						listName = strListName;
					if (listName == null)
						listName = "";

					list = new WallpaperList(listId, listName);
					String source = bundle.getString("from");

					list.setSourceTag(source);
					CategoryManager.getInstance().setSelectedList(list);
				}
			}
		}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DDLog.info(TAG, "WallpaperListFragment onCreateView");
		// The listener is set on each view creation and cleared in onDestroyView, so updates reach
		// the fragment only while its views exist.
		list.setListener(this);
		rootView = inflater.inflate(AppUtils.getResourceIdByName(getActivity().getPackageName(), "layout", "wallpaperdd_wallpaper_list_view"),
		container, false);
		listView = (ListView) rootView.findViewById(AppUtils.getResourceIdByName(getActivity().getPackageName(), "id", "wallpaper_listview"));
		listView.setDividerHeight(App.columnSpacing);
		progressBar = (ProgressBar) rootView.findViewById(AppUtils.getResourceIdByName(getActivity().getPackageName(), "id", "list_loading_progress"));
		loadFailedView = (ViewGroup) rootView.findViewById(AppUtils.getResourceIdByName(getActivity().getPackageName(), "id", "load_failed_view"));
		loadFailedView.setOnClickListener(new WallpaperListToggleClickListener(this));
		// Lists 5 and 6 use AlbumListAdapter and the rest use ThumbnailAdapter; with useGdtAd set,
		// the third argument is the negation of adShownRecently, otherwise true.
		if (listId == 5 || listId == 6) {
			if (NewMainActivity.useGdtAd) {
				adapter = new AlbumListAdapter(getActivity(), list, !NewMainActivity.adShownRecently);
			} else {
				adapter = new AlbumListAdapter(getActivity(), list, true);
			}
		} else {
			if (NewMainActivity.useGdtAd) {
				adapter = new ThumbnailAdapter(getActivity(), list, !NewMainActivity.adShownRecently);
				if (listId == 999999998)
					((ThumbnailAdapter)adapter).setKeyword(listName);
			} else {
				adapter = new ThumbnailAdapter(getActivity(), list, true);
				if (listId == 999999998)
					((ThumbnailAdapter)adapter).setKeyword(listName);
			}

		}
		listView.setAdapter(adapter);
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list = null;
		}
		DDLog.info(TAG, "WallpaperListFragment:onDestroy");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		list.setListener(null);
		if (adapter != null) {
			if (adapter instanceof ThumbnailAdapter) {
				((ThumbnailAdapter)adapter).release();
				adapter = null;
			}
			if (adapter instanceof AlbumListAdapter) {
				((AlbumListAdapter)adapter).release();
				adapter = null;
			}
		}
		// pushAlbumId is reset so that LoadingMessageHandler ignores messages that arrive after
		// this point.
		releaseViews(rootView);
		rootView = null;
		pushAlbumId = 0;
		System.gc();
		DDLog.info(TAG, "WallpaperListFragment:onDestroyView");
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside 0 to size-1 open nothing.
		if (position < list.size() && position >= 0) {
			Intent intent = new Intent(getActivity(), WallpaperActivity.class);
			intent.putExtra("listid", listId);
			intent.putExtra("serialno", position);
			startActivity(intent);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SelectedPage");
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SelectedPage");
		// List 5 first reads a pushed album id from preferences and resets it there so it is used
		// only once, then clears the list and lets ListLoadingWatcher open that album; otherwise
		// the list is fetched again on every resume.
		if (listId == 5) {
			pushAlbumId = PrefUtils.getInt2(getActivity(), "PUSH_ALBUM_ID", 0);
			if (pushAlbumId != 0) {
				PrefUtils.putInt(getActivity(), "PUSH_ALBUM_ID", 0);
				list.clear();
				new ListLoadingWatcher(this, pushAlbumId);
			} else {
				list.fetch();
			}
		} else {
			list.fetch();
		}
	}
}
