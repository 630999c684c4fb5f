/*
 * One artist of the artist list (server element <artist id name work isNew pic sale>): work is the
 * artist's representative works shown under the name, pic the picture url, sale the number of
 * cailing sales (100 when absent).
 */
package com.melnodex.base.bean;

public class Artist {
	public String id = "";
	public String name = "";
	public String work = "";
	public boolean isNew;
	public String pic = "";
	public int sale;
}
