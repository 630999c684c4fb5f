/*
 * Applies KeywordLoader's background results on the handler's thread: it updates keywords and the
 * loading and loaded flags, then forwards the message code to the listener.
 */
package com.soldaren.wallpaper.category;

import android.os.Handler;
import android.os.Message;

import com.soldaren.wallpaper.kernel.DDLog;

import java.util.ArrayList;

final class LoaderHandler extends Handler{

	private KeywordLoader owner = null;
	
	LoaderHandler(KeywordLoader loader){
		super();
		this.owner = loader;
	}

    @Override
    public final void handleMessage(Message msg) {
    	DDLog.info(KeywordLoader.tag, "Thread ID: " + Thread.currentThread().getName());
        // Codes 0 and 2 carry a keyword list in msg.obj and leave loaded false; code 1 carries
        // nothing and marks the loader as loaded. Every code, unknown ones included, ends loading
        // and reaches the listener.
        switch (msg.what) {
        case 0:
        	this.owner.keywords = (ArrayList)(msg.obj);
        	this.owner.loading = false;
        	this.owner.loaded = false;
            break;
        case 1:
        	this.owner.loading = false;
        	this.owner.loaded = true;
            break;
        case 2:
        	this.owner.keywords = (ArrayList)(msg.obj);
        	this.owner.loading = false;
        	this.owner.loaded = false;
            break;
        default:
            break;
        }
                 
        if (this.owner.listener != null) {
            this.owner.listener.onKeywordsLoaded(this.owner.keywords, msg.what);
        }
    }

}
