/*
 * One page of a list as DataParser reads it from the server or a cache file: the items, whether
 * the server has more pages, and the list's area, base url and signature (the root attributes
 * area, baseurl and sig). A list screen keeps the items of all pages in items.
 */
package com.melnodex.base.bean;

import java.util.ArrayList;

public class RingListResult<T> {
	public ArrayList<T> items;
	public boolean hasMore;
	public String area = "";
	public String baseUrl = "";
	/** 列表签名, 再次请求时带上, 服务器据此回答 "no change" */
	public String sig = "";
}
