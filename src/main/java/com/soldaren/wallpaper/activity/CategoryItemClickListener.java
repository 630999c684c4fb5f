/*
 * Opens CategoryListActivity for the tapped category, passing its id and name as the listid and
 * listname extras.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.soldaren.wallpaper.category.CategoryInfo;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
	
	private CategoryFragment fragment;
	CategoryItemClickListener(CategoryFragment categoryFragment) {
		this.fragment = categoryFragment;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent intent = new Intent(this.fragment.getActivity(), CategoryListActivity.class);
		// position indexes fragment.categories directly, so the adapter must show categories in
		// that order, after the id 11 removal.
		intent.putExtra("listid", ((CategoryInfo) this.fragment.categories.get(position)).id);
		intent.putExtra("listname", ((CategoryInfo) this.fragment.categories.get(position)).name);
		this.fragment.startActivity(intent);
	}

}
