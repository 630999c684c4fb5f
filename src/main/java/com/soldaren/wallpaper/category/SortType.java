package com.soldaren.wallpaper.category;

/**
 * Sort order of a wallpaper list; its name is sent to the server as the list's sort and passed
 * between screens in the "sort" extra.
 */
public enum SortType {
	SORT_BY_HOT, SORT_BY_NEW, SORT_NO_USE
}
