/*
 * Supplies views for the CategoryFragment's list of categories. Each row is inflated or reused,
 * the thumbnail and its mask are sized to App.columnWidth by App.itemWidth, and the thumbnail URL
 * is passed to ImageLoader.getInstance().displayImage with the fragment's imageOptions and two listener objects built on this
 * adapter. The row then shows the category name and update count.
 */
package com.soldaren.wallpaper.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldaren.wallpaper.category.CategoryInfo;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.utils.AppUtils;

public class CategoryAdapter extends BaseAdapter {
	
	private CategoryFragment fragment;
	
	public CategoryAdapter(CategoryFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public int getCount() {
		// A null categories list counts as empty, so nothing is shown until the fragment fills it.
		return fragment.categories == null ? 0 : fragment.categories.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return null and 0 for every position, so callers have to read
		// fragment.categories themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View thumbView = convertView;
		// Recycled rows skip inflation, but every lookup and binding below runs each time, so a
		// reused row never keeps the previous category's image request or text.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
			thumbView = inflater.inflate(AppUtils.getResourceIdByName(AppUtils.getAppContext().getPackageName(), "layout", "wallpaperdd_category_thumb"), parent, false);
		}

		ImageView imageThumb = (ImageView) thumbView.findViewById(
				AppUtils.getResourceIdByName(AppUtils.getAppContext().getPackageName(), "id", "category_image_thumb"));
		ImageView imageThumbMask = (ImageView) thumbView.findViewById(
				AppUtils.getResourceIdByName(AppUtils.getAppContext().getPackageName(), "id", "category_image_thumb_mask"));

		// 调整高度
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(App.columnWidth, App.itemWidth);
		// One centered LayoutParams object is shared by the thumbnail and its mask, so both sit in
		// the same columnWidth by itemWidth box.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		imageThumb.setLayoutParams(layoutParams);

		imageThumbMask.setLayoutParams(layoutParams);

		ImageLoader.getInstance().displayImage(((CategoryInfo) fragment.categories.get(position)).thumbUrl,  imageThumb, fragment.imageOptions, new CategoryImageLoadAdapter(this), new CategoryImageProgressListener(this));
		TextView textView = (TextView) thumbView.findViewById(
				AppUtils.getResourceIdByName(AppUtils.getAppContext().getPackageName(), "id", "category_text"));
		textView.setText(((CategoryInfo) fragment.categories.get(position)).name);
		
		textView = (TextView) thumbView.findViewById(
				AppUtils.getResourceIdByName(AppUtils.getAppContext().getPackageName(), "id", "category_update_number"));
		textView.setText("更新：" + String.valueOf(((CategoryInfo) fragment.categories.get(position)).updateCount));
		return thumbView;
	}
}
