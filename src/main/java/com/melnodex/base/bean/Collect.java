/*
 * One collect (a ring album made by the editors or a user), server element
 * <collect id title content time isnew fav pic artist>: time is the release time, fav the number
 * of favorites as the server sends it, pic the cover url.
 */
package com.melnodex.base.bean;

public class Collect {
	public String id = "";
	public String title = "";
	public String content = "";
	public String artist = "";
	public String time = "";
	public boolean isNew;
	public String fav = "";
	public String pic = "";
}
