/*
 * One picture of a user's album. load() fetches the picture into the image loader's caches ahead of
 * showing it and reports the outcome to the listener. parseImages reads the pictures of an album
 * reply: result.images, each an object with the picture's url.
 */
package com.garretra.kshare.requestobjs;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumImage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url = "";

	private transient AlbumListener listener = null;

	public void setListener(AlbumListener listener) {
		this.listener = listener;
	}

	public void load() {
		if (TextUtils.isEmpty(url)) {
			notifyFinished(false, -1, "no url");
			return;
		}
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				notifyFinished(true, 0, "");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				notifyFinished(false, -1, failReason == null ? "" : String.valueOf(failReason.getType()));
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				notifyFinished(false, -1, "cancelled");
			}
		});
	}

	private void notifyFinished(boolean success, int code, String msg) {
		if (listener != null) {
			listener.onFinished(success, code, msg);
		}
	}

	/**
	 * Entries without a url are skipped; a missing result or images array gives an empty list.
	 */
	static List<AlbumImage> parseImages(JSONObject result) {
		List<AlbumImage> images = new ArrayList<AlbumImage>();
		if (result == null) {
			return images;
		}
		JSONArray array = result.optJSONArray("images");
		if (array == null) {
			return images;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			AlbumImage image = new AlbumImage();
			image.url = item.optString("url", "");
			if (!TextUtils.isEmpty(image.url)) {
				images.add(image);
			}
		}
		return images;
	}
}
