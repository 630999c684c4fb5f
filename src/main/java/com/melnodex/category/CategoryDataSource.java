/*
 * Module contract that adds access to the category list.
 */
package com.melnodex.category;

import com.melnodex.modules.Module;

import java.util.ArrayList;

public interface CategoryDataSource extends Module {
	ArrayList<CategoryData.CategoryItem> getCategories();
}
