/*
 * Feeds a WebView's page-load progress and page title back into the owning BdImgActivity's
 * progress bar and title text view.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.soldaren.wallpaper.kernel.AppLog;

final class BdImgWebChromeClient extends WebChromeClient {
	private BdImgActivity activity;
	
	BdImgWebChromeClient(BdImgActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override  
    public final void onProgressChanged(WebView view, int newProgress) {  
    	if (newProgress < 100) {
    		activity.progressBar.setVisibility(View.VISIBLE);
    		activity.progressBar.setProgress(newProgress);
    	}
    	// At 100 the bar is only reset to zero and its visibility is left as it was, so a finished
    	// load shows an empty bar rather than hiding it.
    	if (newProgress == 100) {
    		activity.progressBar.setProgress(0);
    	}
    }  
  
    @Override  
    public final void onReceivedTitle(WebView view, String title) {  
    	AppLog.logDebug(BdImgActivity.logTag, "title = " + title);
    	activity.titleText.setText(title);
    } 
}
