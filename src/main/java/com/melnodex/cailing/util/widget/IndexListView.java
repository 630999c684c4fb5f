/*
 * A ListView that can draw a FastScroller over itself. XML attributes supply five colours, and
 * turning fast scrolling on builds the scroller with those colours and starts it. From then on
 * every draw, touch, adapter change and resize is also passed to the scroller. Turning fast
 * scrolling off stops and drops the scroller, so every hook falls back to plain ListView
 * behaviour.
 */
package com.melnodex.cailing.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melnodex.cailing.R;
import app.util.log.Logger;

public class IndexListView extends ListView {

    /**
     * These colours are handed to the FastScroller when it is created. The one-argument
     * constructor never calls initAttributes, so with it all five stay 0.
     */
    private int letterColor;
    private int bubbleColor;
    private int highlightColor;
    private int backgroundColor;
    private int shadowColor;

    /**
     * Starts true, but no scroller exists until setFastScrollEnabled(true) is called.
     */
    private boolean fastScrollEnabled = true;
    private FastScroller fastScroller = null;

    public IndexListView(Context context) {
        super(context);
    }

    public IndexListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public IndexListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Indices 0 to 4 follow the order of R.styleable.IndexListView, and each getColor default
        // applies only when that attribute is unset. The TypedArray is recycled after the last
        // read, so no read may come after it.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexListView);
        letterColor = typedArray.getColor(0, Color.GRAY);
        bubbleColor = typedArray.getColor(1, Color.WHITE);
        highlightColor = typedArray.getColor(2, 0xFF004488);
        backgroundColor = typedArray.getColor(3, Color.TRANSPARENT);
        shadowColor = typedArray.getColor(4, Color.BLACK);
        typedArray.recycle();
    }

    @Override
    public boolean isFastScrollEnabled() {
        return fastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        fastScrollEnabled = enabled;
        if (fastScrollEnabled) {
            // The null check stops repeated enable calls from building a second scroller. Colours
            // are passed only at creation, so an existing scroller keeps the ones it was built
            // with.
            if (fastScroller == null) {
                fastScroller = new FastScroller(getContext(), this);
                fastScroller.setColors(letterColor,
                        bubbleColor,
                        highlightColor,
                        backgroundColor,
                        shadowColor);
                fastScroller.start();
            }
        } else {
            if (fastScroller != null) {
                fastScroller.stop();
                fastScroller = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Any exception from drawing the list or the scroller is logged and dropped, so the frame
        // is cut short instead of crashing. The scroller is drawn after the list so it sits on
        // top.
        try {
            super.draw(canvas);
            if (fastScroller != null) {
                fastScroller.draw(canvas);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fastScroller != null) {
            // The scroller sees each event first. When it consumes one, ListView never gets that
            // event and the list does not scroll for it.
            if (fastScroller.onTouchEvent(event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only a scroller that already exists is given the adapter here.
        if (fastScroller != null) {
            fastScroller.setAdapter(adapter);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (fastScroller != null) {
            fastScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
