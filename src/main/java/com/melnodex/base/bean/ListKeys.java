/*
 * Holds shared list key names as mutable statics, plus name, url, count and label fields
 * describing one list entry.
 */
package com.melnodex.base.bean;

public class ListKeys {

	static public String listKey = "list";
	static public String collectKey = "collect";
	static public String artistKey = "artist";
	static public String htmlKey = "html";
	public String name;
	public String url;
	public int count;
	public String label;

}
