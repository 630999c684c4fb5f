package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to scan a single file so that the media database
 * record of that file is refreshed.
 *
 * <code><pre>
 * MediaScanClient scanClient=new MediaScanClient(context,file);
 * </pre></code>
 */
public class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient{

	private MediaScannerConnection connection;
	private File file;
	public MediaScanClient(Context context,File file){
		this.file=file;
		connection=new MediaScannerConnection(context,this);
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		connection.disconnect();
	}

}
