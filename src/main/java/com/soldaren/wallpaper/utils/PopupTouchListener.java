/*
 * Dismisses the similar-image popup on any touch to the view it is attached to.
 */
package com.soldaren.wallpaper.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener called when a view has been touched.
 * 
 * Make sure the popup is dismissed whenever touched (either inside or outside click box)
 */
final class PopupTouchListener implements View.OnTouchListener
{
    private SimilarImagePopup popup;

    PopupTouchListener(SimilarImagePopup popup)
    {
        this.popup = popup;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        popup.dismiss();  
        // Returning true consumes the event, so nothing else receives it after the dismissal.
        return true; 
    }
}
