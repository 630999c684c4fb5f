/*
 * List adapter drawing one thumbnail and title per entry of the popup's current picList, which it
 * reads directly each time. Drawing the last row asks the list for more data, inflated rows are
 * recycled by a string tag, and each thumbnail gets a click listener that opens the full-size
 * view.
 */
package com.soldaren.wallpaper.utils;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.category.UserWallpaper;
import com.soldaren.wallpaper.kernel.DDLog;

/*
 * 相似图片列表的adapter
 */
public class SimilarImageAdapter extends BaseAdapter
{
	SimilarImagePopup popup;

	public SimilarImageAdapter(SimilarImagePopup popup)
	{
		super();
		this.popup = popup;
	}

	@Override
	public int getCount()
	{
		return popup.picList.size();
	}

	/**
	 * Items are not exposed through the adapter; getView reads popup.picList by position.
	 */
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// With 20 entries, drawing position 19 counts as reaching the bottom.
		if (position == getCount()-1)
		{
			// 已经到了底部，加载更多的数据
			DDLog.info(SimilarImagePopup.TAG, "reach bottom of the gridview.");
    		// Skipping while a fetch is in flight or when nothing remains avoids duplicate
    		// requests as the last row is redrawn.
    		if (!popup.picList.isRetrieving() && popup.picList.hasMoreData())
    		{
    			DDLog.info(SimilarImagePopup.TAG, "load more data.");
       			popup.picList.fetch();
    		}
		}
		
		View view;
		// Only views carrying this adapter's tag are reused; any other convertView is replaced by
		// a fresh inflation.
		if (convertView == null || !"similar_pic_thumb".equals((String) convertView.getTag()))
		{
			view = LayoutInflater.from(popup.context).inflate(AppUtils.getResId("R.layout.wallpaperdd_similar_image_listitem_layout"), parent, false);
			view.setTag("similar_pic_thumb");
		}
		else
		{
			view = convertView;
		}

		ImageView imageView = (ImageView) view.findViewById(AppUtils.getResId("R.id.similar_pic_imageview"));
        UserWallpaper wallpaper = popup.picList.get(position);
		// A reused view's image tag holds the URI ThumbLoadListener recorded after its last
		// completed load.
		if (view == convertView)
		{
			String tag = (String) imageView.getTag();
			if (wallpaper != null && TextUtils.equals(wallpaper.thumbUrl, tag))
			{
				return view;
			}
		}

    	if (wallpaper == null)
    	{
            ImageLoader.getInstance().displayImage(null, imageView, popup.imageOptions, popup.imageLoadListener, new ImageProgressListener(this));
    	}
    	else
    	{
    		ImageLoader.getInstance().displayImage(wallpaper.thumbUrl, imageView, popup.imageOptions, popup.imageLoadListener, new ImageProgressListener(this));            
    	}
                
        // 点击显示大图
        imageView.setOnClickListener(new ItemClickListener(this, position));
        
        TextView textView = (TextView)view.findViewById(AppUtils.getResId("R.id.similar_pic_title"));
        textView.setText(wallpaper == null ? null : wallpaper.name);
        
		return view;
	}
}
