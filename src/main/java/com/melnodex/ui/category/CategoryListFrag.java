/*
 * Shows a grid of ring categories above an optional rotating banner gallery, and sends taps on
 * either to ring lists, searches, downloads or web pages. onCreateView sets up both adapters and
 * registers two ObserverHub observers. It then fills the shared categoryItems and bannerItems
 * lists, which the adapters and click listeners read by position; the observers refill them when
 * category or banner data changes, and onDestroyView unregisters them. Category taps and list-type
 * banner taps publish onSearchKeyword on OBSERVER_CATEGORY and stop any playback. A RefreshHandler
 * re-posts itself every 3 seconds to advance the gallery once there are at least two banners.
 */
package com.melnodex.ui.category;

import com.melnodex.util.DeviceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.BannerAdObserver;
import com.melnodex.callbacks.SearchObserver;
import com.melnodex.ad.cache.BannerAdData.BannerAd;
import com.melnodex.category.CategoryData;
import com.melnodex.category.CategoryData.CategoryItem;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.search.AcActivity;
import com.melnodex.ui.utils.AdImageLoader;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.util.DownloadManager2;
import com.melnodex.util.IntParser;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.StringUtils;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.MyGallery;
import com.melnodex.util.widget.MyGridView;
import com.melnodex.util.widget.WebViewActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

// 分类列表
public class CategoryListFrag extends Fragment {
	private MyGridView categoryGrid;
	/**
	 * Shared by the grid adapter and the click listener and indexed by grid position; while it is
	 * null the grid shows no items.
	 */
	private ArrayList<CategoryItem> categoryItems;
	private CategoryAdapter categoryAdapter;

	private RelativeLayout bannerPanel;
	/**
	 * Read modulo its size by the banner adapter and the click listener, because gallery positions
	 * run far past the list length.
	 */
	private ArrayList<BannerAd> bannerItems;
	private MyGallery advGallery;
	private BannerAdapter bannerAdapter;
	private RefreshHandler refreshHandler;
	private LinearLayout bannerHintPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, and exists before onCreateView's refreshBanner can post to it.
		refreshHandler = new RefreshHandler();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_entrance, container, false);
		categoryGrid = (MyGridView) view.findViewById(R.id.categoryGridView);

		bannerPanel = (RelativeLayout) view.findViewById(R.id.recommend_adv_panel);
		advGallery = (MyGallery) view.findViewById(R.id.recommend_adv);
		bannerHintPanel = (LinearLayout) view.findViewById(R.id.recommend_hint_panel);

		categoryAdapter = new CategoryAdapter();
		categoryGrid.setAdapter(categoryAdapter);

		// Stays hidden until refreshBanner finds at least one banner.
		bannerPanel.setVisibility(View.GONE);
		bannerAdapter = new BannerAdapter();
		advGallery.setAdapter(bannerAdapter);
		advGallery.setOnItemClickListener(new BannerClickListener());

		categoryGrid.setOnItemClickListener(categoryClickListener);

		// Paired with the removals in onDestroyView, so the observers only act while this layout
		// exists.
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_CATEGORY, categoryObserver);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_BANNER_AD, bannerAdObserver);

		// Both adapters must already be set, since these calls notify them.
		refreshBanner();
		refreshCategories();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_CATEGORY, categoryObserver);
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_BANNER_AD, bannerAdObserver);
		refreshHandler.removeMessages(1);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Covers banner data that becomes ready after the view was created: refreshBanner can then
	 * reveal the panel hidden at start.
	 */
	private BannerAdObserver bannerAdObserver = new BannerAdObserver() {
		@Override
		public void onBannerAdReady() {
			refreshBanner();
			bannerAdapter.notifyDataSetChanged();
		};
	};

	/**
	 * Only onSearchStart is handled here, reloading the category list; the keyword and result
	 * events this fragment publishes are handled by CategorySwitcher's observer on the same
	 * channel.
	 */
	private SearchObserver categoryObserver = new SearchObserver() {
		@Override
		public void onSearchStart() {
			categoryItems = loadCategories();
			categoryAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSearchResult(String result) {
		}

		@Override
		public void onSearchKeyword(String content, String listId) {
		}
	};

	private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid position indexes categoryItems directly, matching CategoryAdapter, which
			// serves items by the same index.
			final CategoryItem item = categoryItems.get(position);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", item.categoryId + "_" + item.name);
			MobclickAgent.onEvent(RingDDApp.getContext(), "category_click", map);
			final String listId = item.categoryId;
			final String listName = item.name;
			// The entry inserted by loadCategories opens AcActivity instead of a ring list.
			if (listId.equals("aichang")) {
				AppLog.debug("search_ad", "click ad, aichang");
				Intent intent = new Intent(getActivity(), AcActivity.class);
				getActivity().startActivity(intent);
			} else {
				// Every OBSERVER_CATEGORY observer receives onSearchKeyword; CategorySwitcher
				// reacts by switching to the ring list for this categoryId.
				ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_CATEGORY, new ObserverHub.ObserverCallback<SearchObserver>() {
					@Override
					public void call() {
						observer.onSearchKeyword(listName, listId);
					}
				});
			}
			// Runs on both branches, so a ring from the previous screen stops when a category is
			// chosen.
			PlayerService playerService = PlayerHolder.getInstance().getPlayerService();
			if (playerService != null && playerService.isPlaying()) {
				playerService.stopPlayback();
			}
		}
	};

	/**
	 * Maps known categoryIds to bundled drawables; 0 means there is no bundled icon and makes the
	 * adapter load normalIconUrl instead. For example, "6" gives cate_6_normal, while "10" gives
	 * 0.
	 */
	private int iconForType(String listId) {
		if (listId.equals("2")) {
			return R.drawable.cate_2_normal;
		} else if (listId.equals("3")) {
			return R.drawable.cate_3_normal;
		} else if (listId.equals("4")) {
			return R.drawable.cate_4_normal;
		} else if (listId.equals("5")) {
			return R.drawable.cate_5_normal;
		} else if (listId.equals("6")) {
			return R.drawable.cate_6_normal;
		} else if (listId.equals("7")) {
			return R.drawable.cate_7_normal;
		} else if (listId.equals("8")) {
			return R.drawable.cate_8_normal;
		} else if (listId.equals("9")) {
			return R.drawable.cate_9_normal;
		} else if (listId.equals("101")) {
			return R.drawable.cate_101_normal;
		} else if (listId.equals("102")) {
			return R.drawable.cate_102_normal;
		} else if (listId.equals("103")) {
			return R.drawable.cate_103_normal;
		} else if (listId.equals("104")) {
			return R.drawable.cate_104_normal;
		} else if (listId.equals("aichang")) {
			return R.drawable.aichang_tuiguang;
		}
		return 0;
	}

	private void refreshCategories() {
		categoryItems = loadCategories();
		categoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Starts from a copy of the list returned by getCategories and may insert one extra entry into
	 * it; a null list is returned as is and leaves the grid empty.
	 */
	private ArrayList<CategoryData.CategoryItem> loadCategories() {
		ArrayList<CategoryData.CategoryItem> categories = ModuleRegistry.getCategoryMgr().getCategories();
		categories = categories == null ? null : new ArrayList<CategoryData.CategoryItem>(categories); // a copy: the entry below is the grid's, not the shared list's
		// 在线参数开启且未安装爱唱时，插入爱唱入口
		String aichangSwitch = MobclickAgent.getConfigParams(RingDDApp.getContext(), "category_aichang_switch");
		if ("true".equals(aichangSwitch) && !DeviceInfo.isPackageInstalled("cn.symetix.aichang")) {
			if (categories != null) {
				String name = MobclickAgent.getConfigParams(RingDDApp.getContext(), "category_aichang_name");
				String pos = MobclickAgent.getConfigParams(RingDDApp.getContext(), "category_aichang_pos");
				CategoryItem aichangItem = new CategoryItem();

				aichangItem.categoryId = "aichang";
				// A blank value falls back to the built-in label.
				aichangItem.name = StringUtils.isBlank(name) ? "美女陪唱" : name;
				// pos is parsed with 3 as the fallback value.
				int position = IntParser.parseInt(pos, 3);
				// ArrayList.add accepts indexes 0 through size. With 8 categories, pos 8 appends
				// at the end, while pos 9 or -1 fails this test and is appended by the else
				// branch.
				if (position >= 0 && position <= categories.size()) {
					categories.add(position, aichangItem);
				} else {
					categories.add(aichangItem);
				}
			}
		}
		return categories;
	}

	private class CategoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CategoryAdapter() {
			inflater = (LayoutInflater) RingDDApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the grid can be bound before any data loads.
			return categoryItems == null ? 0 : categoryItems.size();
		}

		@Override
		public Object getItem(int position) {
			return categoryItems == null ? null : categoryItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; both the icon and the name are set on every call, so a
			// reused row shows the current item.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_category_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.category_item_pic);
			String listId = categoryItems.get(position).categoryId;

			// A bundled icon takes priority over normalIconUrl; only ids without one go through
			// ImageLoader.
			if (iconForType(listId) != 0) {
				image.setImageResource(iconForType(listId));
			} else {
				ImageLoader.getInstance().displayImage(categoryItems.get(position).normalIconUrl, image,
						ImageOptions.getInstance().getCategoryOptions());
			}

			TextView name = (TextView) convertView.findViewById(R.id.category_item_name);
			name.setText(categoryItems.get(position).name);
			return convertView;
		}
	}

	private class BannerAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public BannerAdapter() {
			inflater = (LayoutInflater) RingDDApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE lets the gallery keep scrolling in one direction, and each
			// position wraps onto a real banner by modulo. With three banners, position 7 shows
			// bannerItems.get(1).
			return bannerItems == null || bannerItems.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return bannerItems == null || bannerItems.size() == 0 ? null : bannerItems.get(position
					% bannerItems.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppLog.debug("CategoryListFrag", "Gallery adapter getview, pos:" + position);
			// A new view is inflated on every call and convertView is ignored, so the image
			// captured by the listener below belongs only to this row.
			convertView = inflater.inflate(R.layout.advertisement_item, null);
			final ImageView image = (ImageView) convertView.findViewById(R.id.advertisement_image);
			if (bannerItems != null && bannerItems.size() > 0
					&& bannerItems.get(position % bannerItems.size()) != null) {
				// loadAdImage may return a drawable at once, which is set right after the call;
				// otherwise the listener sets it when loading finishes.
				Drawable cached = AdImageLoader.loadAdImage(bannerItems.get(position % bannerItems.size()).pic,
						new AdImageLoader.OnImageLoadedListener() {
							@Override
							public void onImageLoaded(Drawable drawable, String url) {
								// The late callback skips views whose host activity has started
								// finishing.
								if (getActivity() != null && !getActivity().isFinishing() && drawable != null) {
									AppLog.debug("CategoryListFrag", "set image drawable 1");
									image.setImageDrawable(drawable);
								}
							}
						});
				if (cached != null) {
					AppLog.debug("CategoryListFrag", "set image drawable 2");
					image.setImageDrawable(cached);
				}
			}
			return convertView;
		}
	}

	private class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// what 1 drives the banner rotation: each handling advances the gallery and schedules
			// the next one 3 seconds later.
			if (msg.what == 1136) {
				categoryAdapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				// 每3秒切换图片
				if (advGallery.isShown()) {
					advGallery.showNext();
				}
				// Re-posting does not depend on visibility, so rotation resumes as soon as the
				// gallery is shown again.
				refreshHandler.sendEmptyMessageDelayed(1, 3000);
			}

		}
	}

	/**
	 * Does nothing until the ad manager reports its data ready; bannerAdObserver calls this again
	 * when that happens.
	 */
	private void refreshBanner() {
		if (ModuleRegistry.getAdMgr().isDataReady()) {
			AppLog.debug("CategoryListFrag", "banner ad data is ready");

			// 更新banner广告
			bannerItems = ModuleRegistry.getAdMgr().getBanners();
			// An empty list hides the panel. A single banner is shown without rotation, and two or
			// more start the 3-second handler loop.
			if (bannerItems.size() > 0) {
				bannerPanel.setVisibility(View.VISIBLE);
				bannerAdapter.notifyDataSetChanged();
				if (bannerItems.size() > 1) {
					refreshHandler.removeMessages(1);
					refreshHandler.sendEmptyMessageDelayed(1, 3000);
				}
				// The ad manager's height is in dp and is converted to pixels for the panel.
				bannerPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						DeviceInfo.dpToPx((float) ModuleRegistry.getAdMgr().getHeight())));
				final int count = bannerItems.size();
				// Adds one hint dot per banner, all in the normal state until the selection
				// listener marks one.
				bannerHintPanel.removeAllViews();
				for (int i = 0; i < count; i++) {
					ImageView hintView = new ImageView(getActivity());
					hintView.setBackgroundResource(R.drawable.adv_hint_normal);
					bannerHintPanel.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
				advGallery.setSelection(0);
				advGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						for (int i = 0; i < count; i++) {
							ImageView v = (ImageView)bannerHintPanel.getChildAt(i % count);
							// position % count maps the endless gallery index onto a dot; with 3
							// banners, position 4 highlights dot 1.
							if (i == position % count) {
								v.setBackgroundResource(R.drawable.adv_hint_selected);
							} else {
								v.setBackgroundResource(R.drawable.adv_hint_normal);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			} else {
				bannerPanel.setVisibility(View.GONE);
			}
		} else {
			AppLog.debug("CategoryListFrag", "banner ad data is not ready");
		}
	}

	/**
	 * Dispatches on adType: "down" asks for confirmation before downloading, "web" opens
	 * WebViewActivity, "search" and "list" publish on OBSERVER_CATEGORY, and any other type is
	 * only logged.
	 */
	private class BannerClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// As in the adapter, the gallery position is wrapped modulo the banner count.
			String adKind = bannerItems.get(position % bannerItems.size()).method;
			String adName = bannerItems.get(position % bannerItems.size()).title;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", adKind + " - " + adName);
			MobclickAgent.onEvent(RingDDApp.getContext(), "CLICK_BANNER_AD", map);

			if (adKind.equals("down")) {
				String msg = bannerItems.get(position % bannerItems.size()).tips;
				// A download banner with no url does nothing beyond the report above.
				if (!TextUtils.isEmpty(bannerItems.get(position % bannerItems.size()).url)) {
					new DialogUtils.AlertDialogBuilder(getActivity()).setTitle(R.string.hint).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Looked up again when the button is pressed, so it reads bannerItems
							// as they are at that moment.
							String url = bannerItems.get(position % bannerItems.size()).url;
							String apkname = bannerItems.get(position % bannerItems.size()).title;
							DownloadManager2.getInstance(getActivity()).startDownload(url, apkname);
							dialog.dismiss();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "ok");
							MobclickAgent.onEvent(RingDDApp.getContext(), "APK_DOWN_DIALOG_CLICK", map);
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("type", "cancel");
							MobclickAgent.onEvent(RingDDApp.getContext(), "APK_DOWN_DIALOG_CLICK", map);
						}
					}).create().show();
				}
			} else if (adKind.equals("web")) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", bannerItems.get(position % bannerItems.size()).url);
				intent.putExtra("apkname", bannerItems.get(position % bannerItems.size()).title);
				getActivity().startActivity(intent);
			} else if (adKind.equals("search")) {
				// CategorySwitcher's observer receives onSearchResult with the banner keyword and
				// opens SearchActivity.
				ObserverHub.getInstance().post(ObserverType.OBSERVER_CATEGORY, new ObserverHub.ObserverCallback<SearchObserver>() {
					@Override
					public void call() {
						String key = bannerItems.get(position % bannerItems.size()).keyword;
						observer.onSearchResult(key);
					}
				});
			} else if (adKind.equals("list")) {
				ObserverHub.getInstance().post(ObserverType.OBSERVER_CATEGORY, new ObserverHub.ObserverCallback<SearchObserver>() {
					@Override
					public void call() {
						String listId = bannerItems.get(position % bannerItems.size()).listId;
						String listName = bannerItems.get(position % bannerItems.size()).title;
						observer.onSearchKeyword(listName, listId);
					}
				});
				// Only list banners stop playback here, the same as category taps, because they
				// open a new ring list.
				PlayerService playerService = PlayerHolder.getInstance().getPlayerService();
				if (playerService != null && playerService.isPlaying()) {
					playerService.stopPlayback();
				}
			} else {
				AppLog.error("CategoryListFrag", "not support ad type:" + adKind);
			}
		}
	};

}
