package com.melnodex.duonewslib.widget.swipeback.app;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * 可以右滑返回的Activity: 从屏幕左边缘向右滑过屏幕宽度的三分之一时关闭。
 */
public class SwipeBackActivity extends AppCompatActivity {
    private boolean swipeBackEnable = true;
    private float downX = -1;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int width = getWindow().getDecorView().getWidth();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = swipeBackEnable && ev.getX() < width / 20f ? ev.getX() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0 && ev.getX() - downX > width / 3f) {
            downX = -1;
            finish();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
