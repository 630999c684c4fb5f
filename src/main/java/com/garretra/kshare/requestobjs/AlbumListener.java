/*
 * Told when an album or one of its pictures has finished loading: success, the server or loader
 * code and a message (empty on success).
 */
package com.garretra.kshare.requestobjs;

public interface AlbumListener {
	void onFinished(boolean success, int code, String msg);
}
