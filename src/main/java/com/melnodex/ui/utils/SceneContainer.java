/*
 * Acts as a horizontal pager. Every child gets the container's full size, and children sit side by
 * side left to right. switchScene shows one by scrolling to index × width. setupScenes must be
 * called first: it creates the Scroller that switchScene and computeScroll use, and it adds
 * exactly four pages.
 */
package com.melnodex.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.melnodex.cailing.R;
import com.melnodex.base.log.AppLog;
import com.melnodex.util.AdUtils;

public class SceneContainer extends ViewGroup {
	
	private static final String TAG = SceneContainer.class.getSimpleName();
	
	/** 当前场景的下标 */
	private int currentScene = 0;
	
	private Scroller scroller;
	private int currentX;
	
	private Animation rightInAnimation;
	private Animation leftInAnimation;
	
	private RelativeLayout homePage = null;
	private RelativeLayout category = null;
	private RelativeLayout myRingtone = null;
	
	public SceneContainer(Context context) {
		super(context);
	}
	
	public SceneContainer(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public SceneContainer(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}
	
	/**
	 * 获得当前场景
	 */
	public int getCurrentScene() {
		return currentScene;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The children are given the same width and height as the workspace
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Passing the container's own specs makes each page as large as the container.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childWidth = 0;
		int childLeft = 0;

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// A GONE child takes no slot, so any later page sits one width further left than index
			// × width.
			if (child.getVisibility() != View.GONE) {
				childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}
	
	@Override
	public void computeScroll() {
		// Called while drawing. While the scroller runs, each frame moves to its current x and
		// posts another redraw, until computeScrollOffset returns false.
		if (scroller != null && scroller.computeScrollOffset()) {
			currentX = scroller.getCurrX();
			if (currentX != getScrollX()) {
				scrollTo(currentX, 0);
			}
			postInvalidate();
		}
	}
	
	/**
	 * 建立场景
	 */
	public void setupScenes(Activity activity) {
		Context context = getContext();

		AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		scroller = new Scroller(context, interpolator);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so each page gets default layout params when added.
		homePage = (RelativeLayout) inflater.inflate(R.layout.homepage, null);
		category = (RelativeLayout) inflater.inflate(R.layout.category, null);
		myRingtone = (RelativeLayout) inflater.inflate(R.layout.my_ringtone, null);
		
		addView(homePage);
		addView(category);
		addView(myRingtone);
		
		// Exactly one fourth page is added: the navigation ad, else the other ad view, else the
		// more-options page. This matches switchScene's bound of 4.
		if ( AdUtils.isNaviAdEnabled() ) {
			View v = inflater.inflate(R.layout.wall_ad_view, null);
			addView(v);
		} else if ( AdUtils.isAichangEnabled() ) {
			View v = inflater.inflate(R.layout.ac_view_layout, null);
			addView(v);
		} else {
			View v = inflater.inflate(R.layout.more_options, null);
			addView(v);
		}
	}
	
	/**
	 * 场景切换
	 * 
	 * @param type 要切换到的场景
	 */
	public int switchScene(int type) {
		// Returns the previous scene index. If the type equals the current scene or falls outside
		// 0–3, nothing changes.
		if(type != currentScene){
			int result = currentScene;
			
			if(type < 4 && type >= 0) {
				// 切换，处理TAB的正常的focus显示
				View currentPage = getFocusedChild();
				// Clears focus from the page being left, so focus does not stay on a page that
				// scrolls out of view.
				if(currentPage != null && type != currentScene 
						 && currentPage == getChildAt(currentScene)) {
					currentPage.clearFocus();
				}
				
				int oldX = getScrollX();
				// With width 720 and scrollX 720 (scene 1), switching to scene 3 gives a delta of
				// 720 × 3 − 720 = 1440.
				int delta = getWidth() * type - oldX;

				// The 0↔3 jumps also load a push-in animation into a field. All three branches
				// start the same zero-length scroll.
				if(type - currentScene == 3) {
					if(rightInAnimation == null)
						rightInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in);
					scroller.startScroll(oldX, 0, delta, 0, 0);
					AppLog.info(TAG,"1: switch from " + currentScene
							+ "to " + type);
				} else if(type - currentScene == -3) {
					if(leftInAnimation == null)
						leftInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
					
					scroller.startScroll(oldX, 0, delta, 0, 0);
					AppLog.info(TAG,"2: switch from " + currentScene
							+ "to " + type);
				} else {
					scroller.startScroll(oldX, 0, delta, 0, 0);
					AppLog.info(TAG,"3: switch from " + currentScene
							+ "to " + type);
				}
				// The zero duration means the next computeScroll jumps straight to the target.
				// invalidate makes that frame happen.
				invalidate();
				
				currentScene = type;
				AppLog.info(TAG, "end switch.");
			}
			
			return result;
		} else 
			return currentScene;
	}
}
