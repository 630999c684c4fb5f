/*
 * Holds one page of list items with its more-pages flag and base URL.
 */
package com.soldaren.wallpaper.category;

import java.util.ArrayList;

/**
 * 图片列表数据。
 */
final class ListData {
	ArrayList items;
	boolean hasMore;
	String baseUrl;
}
