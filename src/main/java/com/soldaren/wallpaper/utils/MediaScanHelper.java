/*
 * Asks the media scanner to index one file: the constructor connects, the scan starts only in the
 * connected callback, and the connection is dropped once the scan-complete callback arrives.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    //连接
    private MediaScannerConnection connection;
    //文件
    private File file;

    public MediaScanHelper(Context context, File file) {
        this.file = file;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type leaves the scanner to infer the type from the file extension.
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }

}
