/*
 * Adapts CategoryData to CategoryDataSource: init refreshes, release clears, and getCategories
 * returns null until data is ready.
 */
package com.melnodex.category;

import java.util.ArrayList;

public class CategoryDataWrapper implements CategoryDataSource {
	private CategoryData categoryData = new CategoryData();

	@Override
	public ArrayList<CategoryData.CategoryItem> getCategories() {
		return categoryData.isDataReady() ? categoryData.getCategories() : null;
	}

	@Override
	public void init() {
		categoryData.refresh();
	}

	@Override
	public void release() {
		categoryData.clear();
	}

}
