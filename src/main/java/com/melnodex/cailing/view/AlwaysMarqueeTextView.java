/*
 * A TextView that always reports itself focused and ignores focus changes, so a marquee-ellipsized
 * line keeps scrolling while another view holds focus.
 */
package com.melnodex.cailing.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
	  public AlwaysMarqueeTextView(Context context) {
	        super(context);
	    }

	    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	    }

	    @Override
	    public boolean isFocused() {
	        return true;
	    }

	    /**
	     * Left empty so that focus changes never reach TextView, which would otherwise stop or
	     * restart the marquee.
	     */
	    @Override
	    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
	    }
}
