/*
 * Applies list-update statuses to the similar-image popup's views. Messages are posted by
 * SimilarImagePopup.onItemUpdated with what 3577 and the status in arg1. Because the handler is
 * created in the popup's constructor, it runs view changes on that thread's looper.
 */
package com.soldaren.wallpaper.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.soldaren.wallpaper.kernel.AppLog;

final class SimilarImageHandler extends Handler {
	private SimilarImagePopup popup;

	SimilarImageHandler(SimilarImagePopup popup) {
		this.popup = popup;
	}

    public final void handleMessage(Message message) {
        RelativeLayout.LayoutParams params;
        // Messages are dropped while the popup has no list.
        if (popup.picList == null) {
            return;
        }
        switch (message.what) {
            case 3577:
                // arg1 values other than 31, 0, 32 and 1 are ignored.
                switch (message.arg1) {
                    default:
                        return;
                    case 31:
                    	// Pins the progress bar at the bottom center with 30 px bottom padding,
                    	// keeping the list visible above it.
                    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                    	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        popup.loadingProgress.setLayoutParams(params);
                        popup.loadingProgress.setPadding(0, 0, 0, 30);
                        popup.loadingProgress.setVisibility(View.VISIBLE);
                        break;
                    case 0:
                    case 32:
                        AppLog.logDebug(SimilarImagePopup.TAG, "list update success.");
                        // Acts only while the progress bar is visible. It then hides the bar,
                        // shows the list and refreshes the adapter; if the bar is already hidden,
                        // nothing changes here.
                        if(popup.loadingProgress.getVisibility()==View.VISIBLE){
                        	AppLog.logDebug(SimilarImagePopup.TAG, "show grid view.");
                            popup.loadingProgress.setVisibility(View.INVISIBLE);
                            popup.listView.setVisibility(View.VISIBLE);
                            popup.adapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        // Hides both the progress bar and the list, but only if the progress bar
                        // was showing.
                        if (popup.loadingProgress.getVisibility() == View.VISIBLE) {
                            popup.loadingProgress.setVisibility(View.INVISIBLE);
                            popup.listView.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
                break;
        }
	
    }
}
