package com.soldaren.wallpaper.category;

/**
 * One entry of the category list: its list id, name, thumbnail and the number of new pictures.
 */
public class CategoryInfo {
	public int id;
	public String name;
	public String thumbUrl;
	public int updateCount;

	public CategoryInfo(CategoryManager manager, int id, String name, String thumbUrl, int updateNum) {
		this.id = id;
		this.name = name;
		this.thumbUrl = thumbUrl;
		this.updateCount = updateNum;
	}
}
