/*
 * The picture album of one user, albumId being that user's uid. load() asks the user-album endpoint
 * for it, fills images from the reply and tells the listener whether it succeeded, with the
 * server's error code and message when it did not.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.api.KURL;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlbumsAccount extends BaseRequest {

	public String albumId = "";
	public List<AlbumImage> images = new ArrayList<AlbumImage>();

	private AlbumListener albumListener = null;

	public void setListener(AlbumListener listener) {
		this.albumListener = listener;
	}

	public void load() {
		KURL url = new KURL();
		url.baseURL = ApiUrls.getUrl(APIKey.APIKEY_GetUserAlbums);
		url.getParameter.put("uid", albumId);
		request(url, new ToastErrorListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onResponse(JSONObject response) {
				boolean success = response != null && !parseError(response);
				if (success) {
					images.clear();
					images.addAll(AlbumImage.parseImages(response.optJSONObject("result")));
				}
				notifyFinished(success, errorCode, error == null ? "" : error.message);
			}

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				super.onErrorResponse(volleyError);
				int code = volleyError.networkResponse == null ? -1 : volleyError.networkResponse.statusCode;
				notifyFinished(false, code, String.valueOf(volleyError.getMessage()));
			}
		}, APIKey.APIKEY_GetUserAlbums);
	}

	private void notifyFinished(boolean success, int code, String msg) {
		if (albumListener != null) {
			albumListener.onFinished(success, code, msg);
		}
	}
}
