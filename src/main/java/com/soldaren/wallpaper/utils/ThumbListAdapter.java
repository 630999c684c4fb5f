/*
 * Turns a wallpaper list into grid rows of two thumbnails each, with ad rows spliced in at a fixed
 * first row and interval. For the search list, a search-button row is appended once no more data
 * remains. getCount and getView share the same row arithmetic through firstAdPosition and
 * adInterval. getView also starts loading the next page when the last row is drawn. logClickEvent
 * reports one analytics event per known list id.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.soldaren.wallpaper.category.WallpaperList;
import com.soldaren.wallpaper.category.UserWallpaper;

import com.soldaren.wallpaper.activity.NewMainActivity;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.AppLog;
import com.umeng.analytics.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Formatter;

public class ThumbListAdapter extends BaseAdapter {
	static final String TAG = ThumbListAdapter.class.getSimpleName();
	
	Context context;
	WallpaperList dataList;
	/**
	 * One loading listener instance is shared by every thumbnail this adapter displays.
	 */
	private SimpleImageLoadingListener imageLoadListener = new ThumbLoadingListener(this);
	private DisplayImageOptions displayOptions;
	/**
	 * With 12, ad rows fall at 8, 20, 32 and so on, leaving 11 content rows between them.
	 */
	private int adInterval = 12; //每隔11个位置插入一个广告
	private int firstAdPosition = 8; //第一个广告的位置。

	String searchKeyword;

	private ThumbListAdapter() {
	}

	public ThumbListAdapter(Context c, WallpaperList list, boolean bShowADs) {
		dataList = list;
		context = c;
		
		// Thumbnails are cached in memory and on disk and decoded as RGB_565, which uses two bytes
		// per pixel instead of four; views keep their old image until the new one is set.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.resetViewBeforeLoading(false);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		displayOptions = builder.build();
		
		// Both values are pushed far past any realistic row count, so neither getCount nor getView
		// reaches an ad row for such lists.
		if (bShowADs == false) {
			firstAdPosition = 99999999;
			adInterval = 99999999;		
		}
	}

	// 按列表类别上报点击图片的统计事件
	void logClickEvent() {
		String event;
		// Ids not listed here, such as 5 or 24, send no event; 999999998 is the id that getCount
		// and getView also treat as the search list.
		switch (dataList.getListId()) {
		case 0:
			event = "CLICKPIC_IN_LIST_HOT";
			break;
		case 1:
			event = "CLICKPIC_IN_LIST_NEW";
			break;
		case 2:
			event = "CLICKPIC_IN_LIST_SHARE";
			break;
		case 3:
			event = "CLICKPIC_IN_LIST_HIGHRESOLUTION";
			break;
		case 4:
			event = "CLICKPIC_IN_LIST_BAIDU";
			break;
		case 999999998:
			event = "CLICKPIC_IN_LIST_SEARCH";
			break;
		case 11:
			event = "CLICKPIC_IN_LIST_MEINV";
			break;
		case 12:
			event = "CLICKPIC_IN_LIST_MINGXING";
			break;
		case 13:
			event = "CLICKPIC_IN_LIST_DONGMAN";
			break;
		case 14:
			event = "CLICKPIC_IN_LIST_DONGWU";
			break;
		case 15:
			event = "CLICKPIC_IN_LIST_QICHE";
			break;
		case 16:
			event = "CLICKPIC_IN_LIST_PINPAI";
			break;
		case 17:
			event = "CLICKPIC_IN_LIST_CHENGSHI";
			break;
		case 18:
			event = "CLICKPIC_IN_LIST_ZIRAN";
			break;
		case 19:
			event = "CLICKPIC_IN_LIST_KEJI";
			break;
		case 20:
			event = "CLICKPIC_IN_LIST_YUNDONG";
			break;
		case 21:
			event = "CLICKPIC_IN_LIST_SHEJI";
			break;
		case 22:
			event = "CLICKPIC_IN_LIST_WUYU";
			break;
		case 23:
			event = "CLICKPIC_IN_LIST_QITA";
			break;
		case 25:
			event = "CLICKPIC_IN_LIST_YINGSHI";
			break;
		case 26:
			event = "CLICKPIC_IN_LIST_QINGGAN";
			break;
		case 27:
			event = "CLICKPIC_IN_LIST_WENZI";
			break;
		default:
			return;
		}
		// No event is sent once release has cleared the context.
		if (context != null) {
			MobclickAgent.onEvent(context, event);
		}
	}

	/**
	 * Call only when the adapter is no longer shown: getCount then returns 0, but getView still
	 * needs both dataList and context.
	 */
	public void release() {
		// 资源回收
		context = null;
		dataList = null;
		displayOptions = null;
	}

	public void setSearchKeyword(String keyword) {
		searchKeyword = keyword;
	}
	
	@Override
	public int getCount() {
		if (dataList == null) {
			return 0;
		} 
		int size = dataList.size();
		// Two wallpapers per row, rounded up: 7 items give 3 + 1 = 4 rows.
		int count = size / 2 + size % 2; // rows
		
		if (count > firstAdPosition) {
			// Adds one ad row at firstAdPosition and one more per 11 further rows. With 25 content
			// rows: (25 - 8 - 1) / 11 + 1 = 2 ads, giving 27 rows with ads at 8 and 20.
			count += (count - firstAdPosition - 1) / (adInterval - 1) + 1;
		}

		// The search list gets one extra row for the search button once paging has finished.
		if (dataList.getListId() == 999999998) {
			if (dataList.hasMoreData() == false) {
				++count;
			}
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not backed by single items, so no item or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Drawing the last row is this adapter's only paging trigger; it does nothing while a
		// fetch is running or when the list is exhausted.
		if (position == getCount() - 1) {
			AppLog.logDebug(TAG, "reach bottom of the gridview.");
			if (!dataList.isRetrieving() && dataList.hasMoreData()) {
				// 已经到最后一个界面了，而且当前界面还没有load finished, 说明还有数据，则load更多的数据
				AppLog.logDebug(TAG, "load more data.");
				dataList.retrieveData();
			}
		}
		
		if (dataList.getListId() == 999999998) {
			// This row is the search-button row counted in getCount, but only while no fetch is in
			// progress.
			if (position == getCount() - 1 && dataList.isRetrieving() == false && dataList.hasMoreData() == false) {
				// The list mixes several row layouts, so a recycled view is reused only if it
				// carries the search-row tag; otherwise a new row is inflated and tagged.
				if (convertView == null || !"bdimg_search_button".equalsIgnoreCase((String)convertView.getTag())) {
					convertView = LayoutInflater.from(context).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_bdimg_search_button"), parent, false);
					convertView.setTag("bdimg_search_button");
				}
				// The no-results prompt is shown only when the list is empty.
				if (dataList.size() == 0) {
					convertView.findViewById(AppUtil.getResourceId("R.id.no_search_result_prompt")).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(AppUtil.getResourceId("R.id.no_search_result_prompt")).setVisibility(View.GONE);
				}
				((Button)convertView.findViewById(AppUtil.getResourceId("R.id.bdimg_search_button"))).setOnClickListener(new SearchButtonClickListener(this));
				return convertView;
			}
		}
		
		
		// Ad rows sit at firstAdPosition plus a multiple of adInterval. The quotient is the ad's
		// ordinal: 0 for row 8 and 1 for row 20 with the defaults.
		if (position >= firstAdPosition && (position - firstAdPosition) % adInterval == 0) {
			AppLog.logDebug(TAG, "show AD, position = " + position);
			// The static flag chooses between an ad picked by that ordinal and a generic ad view.
			if (NewMainActivity.showIndexedAds) {
				return AdViewFactory.getIndexedAdView(context, convertView, (position - firstAdPosition) / adInterval);
			} else {
				return AdViewFactory.getAdView(context, convertView);
			}
			
		} else {
			View thumbLineView = null;
			// Only views tagged as thumbnail rows are reused; ad and search rows are inflated
			// afresh here.
			if (convertView != null && "thumb_line_view".equals((String)convertView.getTag())) {
				thumbLineView = convertView;
			} else {
				 thumbLineView = LayoutInflater.from(context).inflate(AppUtil.getResourceId("R.layout.wallpaperdd_listview_img_thumb"), parent, false);
				 thumbLineView.setTag("thumb_line_view");
			}
			if (position >= firstAdPosition) {
				// Converts a list row into a content row by subtracting the ad rows at or before
				// it. Row 21 has (21 - 8) / 12 + 1 = 2 ads before it, so it shows content row 19,
				// items 38 and 39.
				position -= (position - firstAdPosition) / adInterval + 1;
			}
			RoundedImageView leftImageView = (RoundedImageView) thumbLineView.findViewById(AppUtil.getResourceIdByName(context.getPackageName(), "id", "listview_image_thumb_left"));
			RoundedImageView rightImageView = (RoundedImageView) thumbLineView.findViewById(AppUtil.getResourceIdByName(context.getPackageName(), "id", "listview_image_thumb_right"));
			RelativeLayout leftTextInfoContainer = (RelativeLayout) thumbLineView.findViewById(AppUtil.getResourceId("R.id.listview_image_text_info_container_left"));
			RelativeLayout rightTextInfoContainer = (RelativeLayout) thumbLineView.findViewById(AppUtil.getResourceId("R.id.listview_image_text_info_container_right"));
			TextView leftCaption = (TextView) thumbLineView.findViewById(AppUtil.getResourceId("R.id.listview_image_title_left"));
			TextView leftotalDowmText = (TextView) thumbLineView.findViewById(AppUtil.getResourceId("R.id.listview_image_down_count_left"));
			TextView rightCaption = (TextView) thumbLineView.findViewById(AppUtil.getResourceId("R.id.listview_image_title_right"));
			TextView rightTotalDownText = (TextView) thumbLineView.findViewById(AppUtil.getResourceId("R.id.listview_image_down_count_right"));
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			// Screens exactly 480 or 540 pixels wide get 12sp captions and counts; other widths
			// keep the layout's text size.
			if (screenWidth == 480 || screenWidth == 540) {
				leftCaption.setTextSize(12.0F);
				leftotalDowmText.setTextSize(12.0F);
				rightCaption.setTextSize(12.0F);
				rightTotalDownText.setTextSize(12.0F);
			}
			// For a recycled row, the image views' tags are compared by reference with this row's
			// two thumbnail URLs; if both match, the row is returned without being restyled or
			// reloaded.
			if (thumbLineView == convertView) {
				// 复用的行若已显示相同的图片，则直接返回
				String leftTag = (String) leftImageView.getTag();
				String rightTag = (String) rightImageView.getTag();
				// Only full rows are checked. For 7 items, row 3 fails 3 < 7 / 2, so that last
				// one-item row is always rebuilt.
				if (position < dataList.size() / 2) {
					String leftUrl = dataList.getData(position * 2).thumbUrl;
					String rightUrl = dataList.getData(position * 2 + 1).thumbUrl;
					if (leftTag == leftUrl && rightTag == rightUrl) {
						return thumbLineView;
					}
				}
			}		
			
			// Both thumbnails are sized App.columnWidth by App.itemWidth; the text boxes below
			// them use columnWidth by App.cornerRadius.
			LayoutParams params = new LayoutParams(App.columnWidth, App.itemWidth);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			leftImageView.setLayoutParams(params);
			rightImageView.setLayoutParams(params);
			
			params = new LayoutParams(App.columnWidth, App.cornerRadius);
			params.addRule(RelativeLayout.BELOW, AppUtil.getResourceId("R.id.listview_image_thumb_left"));
			leftTextInfoContainer.setLayoutParams(params);
			
			params = new LayoutParams(App.columnWidth, App.cornerRadius);
			params.addRule(RelativeLayout.BELOW, AppUtil.getResourceId("R.id.listview_image_thumb_right"));
			rightTextInfoContainer.setLayoutParams(params);
			
			// Each image is reset to the placeholder and a flat, borderless style before loading,
			// because a recycled row may still show another wallpaper.
			leftImageView.setImageDrawable(App.placeholderDrawable);
			leftImageView.setCornerRadius(0);
			leftImageView.setBorderWidth(0);
			leftImageView.setBorderColor(Color.DKGRAY);
			leftImageView.setRoundBackground(false);
			leftImageView.setBackgroundResource(AppUtil.getResourceIdByName(context.getPackageName(), "drawable", "wallpaperdd_background"));
			UserWallpaper leftItem = null;
			// The left item is index position * 2; past the end it stays null, and the image
			// loader is handed a null URI.
			if (position * 2 < dataList.size()) {
				leftItem = dataList.getData(position * 2);
			} 

			ImageLoader.getInstance().displayImage(leftItem == null ? null : leftItem.thumbUrl,
					leftImageView, displayOptions, imageLoadListener, new ThumbImageLoadListener(this));
		
			leftCaption.setText(leftItem == null ?  "" :  leftItem.name); 
			if (leftItem != null) {
				// Download counts are shown only for items with a positive dataId; otherwise the
				// count text is hidden.
				if (leftItem.dataId > 0) {
					StringBuilder strb = new StringBuilder();
					Formatter format = new Formatter(strb);
					int tmp;
					if (leftItem.downloadNum < 10000) {
						if (leftItem.downloadNum == 0) {
							// A count of 0 is shown as a random value from 100 to 1000, chosen
							// again on every bind; other counts below 10000 print as they are.
							tmp = (int) (Math.random() * 901) + 100;
						} else {
							tmp = leftItem.downloadNum;
						}
						strb.append(tmp);
					} else {
						// Larger counts print in units of 10000 with one decimal: 25300 becomes
						// 2.5 followed by 万.
						format.format("%.1f万", (float)leftItem.downloadNum / 10000);
					}
					leftotalDowmText.setText(strb.toString());
					leftotalDowmText.setVisibility(View.VISIBLE);
				} else {
					leftotalDowmText.setVisibility(View.INVISIBLE);
					AppLog.logDebug(TAG, "dataid = " + leftItem.dataId + ", set downtext invisible.");
				}
			}
			// The listener gets the content-row index, not the item index.
			leftImageView.setOnClickListener(new WallpaperStartListener(this, position));
			
			rightImageView.setImageDrawable(App.placeholderDrawable);
			rightImageView.setCornerRadius(0);
			rightImageView.setBorderWidth(0);
			rightImageView.setBorderColor(Color.DKGRAY);
			rightImageView.setRoundBackground(false);
			rightImageView.setBackgroundResource(AppUtil.getResourceId("R.drawable.wallpaperdd_background"));
			UserWallpaper rightItem = null;
			// The right item is index position * 2 + 1; it is null on a last row when the item
			// count is odd, as with index 7 of 7 items.
			if (position * 2 + 1 < dataList.size()) {	
				rightItem = dataList.getData(position * 2 + 1);
			} 
			ImageLoader.getInstance().displayImage(rightItem == null ? null : rightItem.thumbUrl, // 有可能是最后一个，是空的。
					rightImageView, displayOptions, imageLoadListener, new SliderImageLoadListener(this));
			
			rightCaption.setText(rightItem == null ? "" : rightItem.name); 
			if (rightItem != null) {
				int tmp;
				if (rightItem.dataId > 0) {
					StringBuilder strb = new StringBuilder();
					Formatter format = new Formatter(strb);
					if (rightItem.downloadNum < 10000) {
						if (rightItem.downloadNum == 0) {
							tmp = (int) (Math.random() * 901) + 100;
						} else {
							tmp = rightItem.downloadNum;
						}
						strb.append(tmp);
					} else {
						format.format("%.1f万", (float)rightItem.downloadNum / 10000);
					}
					rightTotalDownText.setText(strb.toString());
					rightTotalDownText.setVisibility(View.VISIBLE);
				} else {
					AppLog.logDebug(TAG, "dataid = " + rightItem.dataId + ", set downtext invisible.");
					rightTotalDownText.setVisibility(View.INVISIBLE);
				}
				// Right thumbnails use a different listener type than left ones, also built with
				// the content-row index.
				rightImageView.setOnClickListener(new WallpaperListClickListener(this, position));
			} else {	
				//可能存在最后一行，只有一张壁纸的情况。
				rightTotalDownText.setVisibility(View.INVISIBLE);
				// Clearing the listener keeps a recycled empty slot from reacting to clicks meant
				// for a previous row.
				rightImageView.setOnClickListener(null);
			}
			
			return thumbLineView;
		}
	}
	
	public void setDataList(WallpaperList list) {
		dataList = list;
		// Notifying the view makes it recompute row counts and rows from the new list.
		notifyDataSetChanged();
	}
}
