/*
 * Feeds a grid in which each row shows two wallpaper thumbnails, with ad rows mixed in. For the
 * search source a button becomes the final row. Adapter positions are rows, not images. getCount
 * turns the image count into rows, then adds ad slots and the button. getView maps a position back
 * the same way and shows an ad, the button, or the images at indexes 2*row and 2*row+1. Showing
 * the last position asks the data source to fetch more. Recycled views are told apart by their tag
 * string, so each kind of row must keep its own tag.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldaren.wallpaper.activity.NewMainActivity;
import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.category.WallpaperList;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.kernel.DDLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 提供给GridView显示列表的Adapter。
 */

public class ThumbnailAdapter extends BaseAdapter {

	/**
	 * With showAD false the ad start and interval are set beyond any list, so no ad row appears.
	 */
	public ThumbnailAdapter(Context context, WallpaperList dataSource, boolean showAD) {
		this.dataSource = dataSource;
		this.context = context;

		// RGB_565 stores two bytes per pixel, half of ARGB_8888, which keeps many thumbnails
		// cheaper in memory.
		this.displayOptions =
				new DisplayImageOptions.Builder().resetViewBeforeLoading(false)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
		
		if( !showAD)
		{
			adStartPosition = 99999999;
			adInterval = 99999999;	// 如果不显示广告，设置广告的间隔很大，实际就不怎么回显示广告了
		}
	}

	// 根据数据源统计列表中图片的点击事件
	static void reportClickEvent(ThumbnailAdapter adapter) {
		// Source ids missing from this switch fall to default and report nothing; 999999998 is the
		// search source, the same id getCount and getView test for the button row.
		String eventId;
		switch (adapter.dataSource.getSourceId()) {
			case 0:
				eventId = "CLICKPIC_IN_LIST_HOT";
				break;
			case 1:
				eventId = "CLICKPIC_IN_LIST_NEW";
				break;
			case 2:
				eventId = "CLICKPIC_IN_LIST_SHARE";
				break;
			case 3:
				eventId = "CLICKPIC_IN_LIST_HIGHRESOLUTION";
				break;
			case 4:
				eventId = "CLICKPIC_IN_LIST_BAIDU";
				break;
			case 11:
				eventId = "CLICKPIC_IN_LIST_MEINV";
				break;
			case 12:
				eventId = "CLICKPIC_IN_LIST_MINGXING";
				break;
			case 13:
				eventId = "CLICKPIC_IN_LIST_DONGMAN";
				break;
			case 14:
				eventId = "CLICKPIC_IN_LIST_DONGWU";
				break;
			case 15:
				eventId = "CLICKPIC_IN_LIST_QICHE";
				break;
			case 16:
				eventId = "CLICKPIC_IN_LIST_PINPAI";
				break;
			case 17:
				eventId = "CLICKPIC_IN_LIST_CHENGSHI";
				break;
			case 18:
				eventId = "CLICKPIC_IN_LIST_ZIRAN";
				break;
			case 19:
				eventId = "CLICKPIC_IN_LIST_KEJI";
				break;
			case 20:
				eventId = "CLICKPIC_IN_LIST_YUNDONG";
				break;
			case 21:
				eventId = "CLICKPIC_IN_LIST_SHEJI";
				break;
			case 22:
				eventId = "CLICKPIC_IN_LIST_WUYU";
				break;
			case 23:
				eventId = "CLICKPIC_IN_LIST_QITA";
				break;
			case 25:
				eventId = "CLICKPIC_IN_LIST_YINGSHI";
				break;
			case 26:
				eventId = "CLICKPIC_IN_LIST_QINGGAN";
				break;
			case 27:
				eventId = "CLICKPIC_IN_LIST_WENZI";
				break;
			case 999999998:
				eventId = "CLICKPIC_IN_LIST_SEARCH";
				break;
			default:
				return;
		}
		// No event is sent when context is null.
		if (adapter.context != null) {
			MobclickAgent.onEvent(adapter.context, eventId);
		}
	}
	
	/**
	 * Afterwards getCount returns 0 rows.
	 */
	public void release() {
		context = null;
		dataSource = null;
		displayOptions = null;
	}
	
	/*
	 * 外部设置新的 data source 以更新显示。
	 */
	public void setDataSource(WallpaperList list) {
		// notifyDataSetChanged makes the grid call getCount and getView again against the new
		// list.
		this.dataSource = list;
		notifyDataSetChanged();
	}
	
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}
	
	@Override
	public int getCount() {
		if(dataSource == null)
		{
			return 0;
		}
		else
		{
			int count = dataSource.size();
			// Worked example: 21 images give 21/2 + 21%2 = 11 rows.
			count = count / 2 + count % 2;		// 每行显示两个，所以需要的项目数是图片数量的一半向上取整.
			if( count > adStartPosition )
			{
				// Continuing: 11 > 8, so (11 - 8 - 1)/11 + 1 = 1 ad is added, giving 12 positions;
				// 40 images give 20 rows plus (20 - 8 - 1)/11 + 1 = 2 ads, at positions 8 and 20; 8
				// rows or fewer get no ad.
				count =  count + (count - adStartPosition - 1) / (adInterval - 1) + 1;		// 所有的广告都占一个项目
			}
			
			// The button row is added even when the search found nothing, so an empty result still
			// shows one position.
			if( dataSource.getSourceId() == 999999998 && ! dataSource.hasMoreData())
				count += 1; // 搜索的数据已经取完，需要在最后添加搜索按钮。
			
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int curPos, View convertView, ViewGroup parent) {
		View view;

		// Whatever kind of row the last position is, showing it starts a fetch unless one is
		// running or the source has no more data; this is the grid's paging trigger.
		if( curPos == this.getCount() - 1 )
		{
			DDLog.info(TAG, "reach bottom of the gridview.");
			if(dataSource.isRetrieving() == false
					&& dataSource.hasMoreData())
			{
				// 还有数据，则继续获取
				DDLog.info(TAG, "load more data.");
				dataSource.fetch();
			}
		}
		
		// The button also needs no fetch in progress; otherwise the last position falls through to
		// the ad or thumbnail branches.
		if( dataSource.getSourceId() == 999999998 &&
				curPos == this.getCount() - 1 &&
				dataSource.isRetrieving() == false &&
				dataSource.hasMoreData() == false )
		{
			// 搜索的数据已经取完，最后一项显示搜索按钮
			if(convertView == null
					|| ! "bdimg_search_button".equalsIgnoreCase((String) convertView.getTag()))
			{
	        	// 创建一个新的view
	        	convertView = LayoutInflater.from(context).inflate(AppUtils.getResId("R.layout.wallpaperdd_bdimg_search_button"), parent, false);
	        	// The tag lets a recycled view be recognised as a button row; a view of any other
	        	// kind is never reused for it.
	        	convertView.setTag("bdimg_search_button");
			}
			
			// The no-result prompt shows only when the search produced zero images.
			if( dataSource.size() == 0 )
				convertView.findViewById(AppUtils.getResId("R.id.no_search_result_prompt")).setVisibility(View.VISIBLE);	// 当前没有搜索到图片
			else
				convertView.findViewById(AppUtils.getResId("R.id.no_search_result_prompt")).setVisibility(View.GONE);
			
			Button btn = (Button) convertView.findViewById(AppUtils.getResId("R.id.bdimg_search_button"));
			btn.setOnClickListener(new BaiduSearchClickListener(this));
			view = convertView;
		}
		else if(curPos >= adStartPosition && (curPos - adStartPosition) % adInterval == 0 )
		{
			// 广告的情况
			DDLog.info(TAG, "show AD, position = " + curPos);
            if( NewMainActivity.useGdtAd )
            {
	    		// Ads are numbered from 0: position 8 is ad 0 and position 20 is ad 1.
	    		int adPosition = (curPos - adStartPosition) / adInterval;
            	view = AdViewFactory.createGdtAdView(context, convertView, adPosition);
            }
            else
            {
            	view = AdViewFactory.createAdView(context, convertView);
            }
		}
		else
		{
	        // Only a view tagged as a thumbnail row is reused here; recycled ad or button views
	        // are replaced by a fresh inflate.
	        if (convertView != null && "thumb_line_view".equals((String)convertView.getTag()))
	        {
	            // 本地有缓存的conterview，直接使用
	        	view = convertView;
	        }
	        else
	        {
	            // 创建一个新的view
	        	view = LayoutInflater.from(context).inflate(AppUtils.getResId("R.layout.wallpaperdd_listview_img_thumb"), parent, false);
	        	view.setTag("thumb_line_view");
	        }

			if( curPos >= adStartPosition )
			{
				// Removes the ads before this position to get the row index: position 9 gives 9 -
				// 1/12 - 1 = 8 and position 21 gives 21 - 13/12 - 1 = 19; position 8 is an ad and
				// never reaches this line.
				curPos = curPos - (curPos - adStartPosition) / adInterval - 1;		// 恢复到原有的index
			}
			
			// 将 view 和数据进行绑定
			RoundedImageView leftImage = (RoundedImageView) view.findViewById(AppUtils.getResourceIdByName(context.getPackageName(), "id", "listview_image_thumb_left"));
			RoundedImageView rightImage = (RoundedImageView) view.findViewById(AppUtils.getResourceIdByName(context.getPackageName(), "id", "listview_image_thumb_right"));
			
			RelativeLayout leftInfoContainer = (RelativeLayout) view.findViewById(AppUtils.getResId("R.id.listview_image_text_info_container_left"));
			RelativeLayout rightInfoContainer = (RelativeLayout) view.findViewById(AppUtils.getResId("R.id.listview_image_text_info_container_right"));
			TextView leftTitle = (TextView) view.findViewById(AppUtils.getResId("R.id.listview_image_title_left"));
			TextView leftDownCount = (TextView) view.findViewById(AppUtils.getResId("R.id.listview_image_down_count_left"));
			TextView rightTitle = (TextView) view.findViewById(AppUtils.getResId("R.id.listview_image_title_right"));
			TextView rightDownCount = (TextView) view.findViewById(AppUtils.getResId("R.id.listview_image_down_count_right"));
	        
			// 分辨率比较低时，缩小字体
	        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			// Only widths of exactly 480 or 540 pixels shrink the text, to 12sp; all other widths
			// keep the layout's size.
			if( screenWidth == 480 || screenWidth == 540 )
			{
				leftTitle.setTextSize(12);
				leftDownCount.setTextSize(12);
				rightTitle.setTextSize(12);
				rightDownCount.setTextSize(12);
			}

			// 如果有缓存的conterview，并且有数据，检查是否需要更新数据
			if( view == convertView )
			{
				// Shortcut for recycled rows: the URLs held as the image tags are checked against
				// the URLs about to be bound, and a match returns early with images, sizes and
				// listeners left as they are.
				String itemLeftUrl = (String) leftImage.getTag();
				String itemRightUrl = (String) rightImage.getTag();

				// Only rows with both slots filled qualify: with 21 images, size/2 = 10, so row
				// 10, which holds image 20 alone, is always rebound.
				if( curPos < dataSource.size() / 2 ) //  这次要绑定的数据
				{
					String newLeftUrl = dataSource.get(curPos << 1).thumbUrl;
					String newRightUrl = dataSource.get((curPos << 1) + 1).thumbUrl;
		    		
					if( TextUtils.equals(itemLeftUrl, newLeftUrl) && TextUtils.equals(itemRightUrl, newRightUrl)) {	// 这次要绑定的数据和上次一样，直接返回
			    		return view;
					}
				}
			}

			// 设置图片和文字区域的尺寸
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(App.columnWidth, App.itemWidth);
			imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			leftImage.setLayoutParams(imageParams);
			rightImage.setLayoutParams(imageParams);

			RelativeLayout.LayoutParams leftInfoParams = new RelativeLayout.LayoutParams(App.columnWidth, App.cornerRadius);
			leftInfoParams.addRule(RelativeLayout.BELOW, AppUtils.getResId("R.id.listview_image_thumb_left"));
			leftInfoContainer.setLayoutParams(leftInfoParams);

			RelativeLayout.LayoutParams rightInfoParams = new RelativeLayout.LayoutParams(App.columnWidth, App.cornerRadius);
			rightInfoParams.addRule(RelativeLayout.BELOW, AppUtils.getResId("R.id.listview_image_thumb_right"));
			rightInfoContainer.setLayoutParams(rightInfoParams);
			
			// 更新左边图像的样式，然后绑定数据
			leftImage.setImageDrawable(App.placeholderDrawable);
			leftImage.setCornerRadius(0);
			leftImage.setBorderWidth(0);
			leftImage.setBorderColor(Color.DKGRAY);
			leftImage.setRoundBackground(false);
			leftImage.setBackgroundResource(AppUtils.getResourceIdByName(context.getPackageName(), "drawable", "wallpaperdd_background"));

			UserWallpaper leftItem;
			// Shifting left by one doubles the row index: row r shows images 2r and 2r+1.
			if( (curPos << 1) < dataSource.size() )
				leftItem = dataSource.get(curPos << 1);
			else
				leftItem = null;

			// A missing item passes a null URL rather than skipping the call.
			ImageLoader.getInstance().displayImage(leftItem == null ? null : leftItem.thumbUrl,
					leftImage,
					displayOptions,
					imageListener,
					new ItemImageLoadingListener(this));
			
			leftTitle.setText(leftItem == null ? "" : leftItem.name);

			if( leftItem != null )
			{
				// Counts show only for positive ids.
				if( leftItem.imageId > 0 )
				{
					String num;
					if ( leftItem.downCount < 10000 )
					{
						if( leftItem.downCount == 0 )
							num = String.valueOf((int) (Math.random() * 901.0) + 100);	// 下载数未知时显示一个随机数
						else
							num = String.valueOf( leftItem.downCount );
					}
					else
					{
						// Counts of 10000 or more are shown in 万 with one decimal, e.g. 123456
						// becomes 12.3万; a count of 0 instead shows a random value from 100 to
						// 1000.
						num = String.format("%.1f万", leftItem.downCount / 10000.0F );
					}
					
					leftDownCount.setText( num );
					leftDownCount.setVisibility(View.VISIBLE);
				}
				else
				{
					leftDownCount.setVisibility(View.INVISIBLE);
					DDLog.info(TAG, "dataid = " + leftItem.imageId + ", set downtext invisible.");
				}
			}
			
			// The listener gets the image index: the left picture of row n is image 2n.
			leftImage.setOnClickListener(new WallpaperClickListener(this, curPos << 1));

			// 右边图像的处理
			rightImage.setImageDrawable(App.placeholderDrawable);
			rightImage.setCornerRadius(0);
			rightImage.setBorderWidth(0);
			rightImage.setBorderColor(Color.DKGRAY);
			rightImage.setRoundBackground(false);
			rightImage.setBackgroundResource(AppUtils.getResId("R.drawable.wallpaperdd_background"));

			UserWallpaper rightItem;
			// The right item is null on the last row when the image count is odd: with 21 images,
			// row 10 has image 20 on the left and nothing on the right.
			if( (curPos << 1) + 1 < dataSource.size() )
				rightItem = dataSource.get((curPos << 1) + 1);
			else
				rightItem = null;

			ImageLoader.getInstance().displayImage(rightItem == null ? null : rightItem.thumbUrl, 
					rightImage, 
					displayOptions, 
					imageListener,
					new NoopImageLoadingListener(this));

			rightTitle.setText(rightItem == null ? "" : rightItem.name);

			if( rightItem != null )
			{
				if( rightItem.imageId > 0 )
				{
					String num;
					if ( rightItem.downCount < 10000 )
					{
						if( rightItem.downCount == 0 )
							num = String.valueOf((int) (Math.random() * 901.0) + 100);	// 下载数未知时显示一个随机数
						else
							num = String.valueOf( rightItem.downCount );
					}
					else
					{
						num = String.format("%.1f万", rightItem.downCount / 10000.0F );
					}
					
					rightDownCount.setText( num );
					rightDownCount.setVisibility(View.VISIBLE);
				}
				else
				{
					DDLog.info(TAG, "dataid = " + rightItem.imageId + ", set downtext invisible.");
					rightDownCount.setVisibility(View.INVISIBLE);
				}
				// The right picture of row n is image 2n + 1.
				rightImage.setOnClickListener(new WallpaperClickListener(this, (curPos << 1) + 1));
			}
			else
			{
				rightDownCount.setVisibility(View.INVISIBLE);
				// Clearing the listener stops a recycled row from keeping the previous right-hand
				// click target.
				rightImage.setOnClickListener(null);
			}
		}

		return view;
	}

	static final String TAG = ThumbnailAdapter.class.getSimpleName();

	/**
	 * Package-visible; the static reportClickEvent reads dataSource and context through an adapter
	 * reference.
	 */
	WallpaperList dataSource;
	Context context;
	String keyword;		// 搜索关键字
	
	private DisplayImageOptions displayOptions;

	// 广告相关变量。
	private int adInterval = 12;
	/**
	 * The first ad takes position 8, then one every adInterval positions: 8, 20, 32 and so on.
	 */
	private int adStartPosition = 8;

	/**
	 * A single loading listener, created with the adapter and shared by every thumbnail, next to
	 * the per-slot listeners made in getView.
	 */
	private SimpleImageLoadingListener imageListener = new ThumbnailLoadingListener(this);
	
	private ThumbnailAdapter() {}
}
