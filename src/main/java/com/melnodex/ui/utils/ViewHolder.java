package com.melnodex.ui.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项的子视图缓存: 每个列表项视图的 tag 中保存一个 id -> 子视图 的表,
 * 复用列表项时不必再次 findViewById.
 */
public class ViewHolder {

	/**
	 * 在 itemView 中查找 id 对应的子视图, 找到后缓存在 itemView 上.
	 *
	 * @return 子视图, itemView 中没有该 id 时返回 null
	 */
	@SuppressWarnings("unchecked")
	public static View findView(View itemView, int id) {
		SparseArray<View> views;
		Object tag = itemView.getTag();
		if (tag instanceof SparseArray) {
			views = (SparseArray<View>) tag;
		} else {
			views = new SparseArray<View>();
			itemView.setTag(views);
		}
		View child = views.get(id);
		if (child == null) {
			child = itemView.findViewById(id);
			if (child != null) {
				views.put(id, child);
			}
		}
		return child;
	}
}
