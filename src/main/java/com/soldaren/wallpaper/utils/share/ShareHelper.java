package com.soldaren.wallpaper.utils.share;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Hands a picture, its text and its link to the Umeng share service for one platform. The helper
 * made last is the current one until it is cleared.
 */
public class ShareHelper {
	private static ShareHelper current;
	private Context context;

	private ShareHelper(Context context) {
		this.context = context;
	}

	public static ShareHelper getInstance(Context context) {
		current = new ShareHelper(context);
		return current;
	}

	public static ShareHelper getCurrent() {
		return current;
	}

	public void share(String imagePath, String text, String url, int index, SHARE_MEDIA media) {
		new ShareAction((Activity) context).setPlatform(media).withText(text + " " + url)
				.withMedia(new UMImage(context, imagePath)).share();
	}

	public void clear() {
		context = null;
		current = null;
	}
}
