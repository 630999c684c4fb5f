/*
 * Supplies a SimilarImagePopup's grid of similar-wallpaper thumbnails from the owner's picList.
 * When the last cell is drawn and the list is idle with more data, it asks the list for the next
 * page. Cells are inflated from a layout looked up by name and tagged, so only cells made here are
 * reused. Each cell loads its thumbnail with the owner's image options and listener, and opens the
 * wallpaper when tapped.
 */
package com.soldaren.wallpaper.utils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.kernel.AppLog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageGridAdapter extends BaseAdapter {
	SimilarImagePopup owner = null;
	
	public ImageGridAdapter(SimilarImagePopup popup) {
		owner = popup;
	}

	@Override
	public int getCount() {
		return owner.picList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Drawing the last position, e.g. position 19 of 20, triggers loading; the isRetrieving
		// check stops repeated draws from starting overlapping fetches.
		if (position == getCount() - 1)
		{
			// reach bottom
			AppLog.logDebug(SimilarImagePopup.TAG, "reach bottom of the gridview.");
			
			if (!owner.picList.isRetrieving() && owner.picList.hasMoreData())
			{
				AppLog.logDebug(SimilarImagePopup.TAG, "load more data.");
				owner.picList.fetch();
			}
		}

		View thumbView = null;
		if (null == convertView || !"similar_pic_thumb".equals((String)convertView.getTag()))
		{
			LayoutInflater inflater = LayoutInflater.from(owner.context);
			thumbView = inflater.inflate(
					AppUtil.getResourceId("R.layout.wallpaperdd_similar_image_listitem_layout"),parent, false);
			thumbView.setTag("similar_pic_thumb");
		}
		else
		{
			thumbView = convertView;
		}

		ImageView thumbImageView = null;
		thumbImageView = (ImageView) (thumbView.findViewById(AppUtil.getResourceId("R.id.similar_pic_imageview")));
		
		// A reused cell whose image tag already equals the item's thumbUrl is returned unchanged,
		// which skips reloading. This depends on the image view's tag holding the last URL.
		if (thumbView == convertView)
		{
			// 对于重利用的view，如果图片的地址没有改变，则直接返回，不进行设置
			String currentUrl = (String)thumbImageView.getTag();
			UserWallpaper item = owner.picList.get(position);
			if (item != null && TextUtils.equals(item.thumbUrl, currentUrl))
			{
				return thumbView;
			}
		}

		UserWallpaper thumbItem = owner.picList.get(position);
		
		String imagePath = null;
		if (thumbItem != null)
		{
			imagePath = thumbItem.thumbUrl;
		}
		
		ImageLoader.getInstance().displayImage(imagePath, thumbImageView, owner.imageOptions, 
				owner.imageLoadListener, new SimilarImageLoadListener(this));
		
		thumbImageView.setOnClickListener(new WallpaperOpenListener(this, position));

		TextView titleView = (TextView) thumbView.findViewById(AppUtil.getResourceId("R.id.similar_pic_title"));
		
		// A null item shows an empty title and passes a null path to the image loader.
		titleView.setText(thumbItem == null ? null : thumbItem.name);
		
		return thumbView;
	}
}
