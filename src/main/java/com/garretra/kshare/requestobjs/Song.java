/*
 * The song a post plays, as WeiboItem.buildSong puts it together: accompaniment id, lyric and song
 * URLs, name and singer, whether it is a chorus, the fanchang id (also used as song and file id) and
 * url, the address the player opens.
 */
package com.garretra.kshare.requestobjs;

import java.io.Serializable;

public class Song implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bzid = "";
	public String lyricUrl = "";
	public String songUrl = "";
	public String name = "";
	public String singer = "";
	public boolean isCombined = false;
	public String fcid = "";
	public String songId = "";
	public String fileId = "";
	public String url = "";
}
