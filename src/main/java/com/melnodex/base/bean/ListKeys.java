/*
 * Holds shared list key names as mutable statics, plus the name, type, id and url fields
 * describing one list entry.
 */
package com.melnodex.base.bean;

public class ListKeys {

	static public String listKey = "list";
	static public String collectKey = "collect";
	static public String artistKey = "artist";
	static public String htmlKey = "html";
	public String name;
	public String type;
	public int id;
	public String url;

}
