/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize): a piece of music to share, given by
 * its URL, with a title and a thumbnail. See ShareAction for what the stand-in does.
 */
package com.umeng.socialize.media;

public class UMusic {

    private final String musicUrl;
    private String title;
    private UMImage thumb;

    public UMusic(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "UMusic[" + title + ", " + musicUrl + ", thumb " + thumb + "]";
    }
}
