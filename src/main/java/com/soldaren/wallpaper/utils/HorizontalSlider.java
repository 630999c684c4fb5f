/*
 * Builds a slider from two images in an AbsoluteLayout: a background sized by its own drawable and
 * a knob image centered on it, with a SliderTouchListener on the knob. The knob's horizontal
 * position lives in knobX, which onLayout applies after each normal layout pass, so changing knobX
 * and calling requestLayout moves the knob. The non-private fields and the SlideCallback set
 * through setListener are reachable from other classes in the package.
 */
package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.soldaren.wallpaper.kernel.DDLog;

public class HorizontalSlider extends AbsoluteLayout{
	static final String tag = HorizontalSlider.class.getSimpleName();
	
	private View.OnTouchListener touchListener = new SliderTouchListener(this); 
	
	Context context;
	SlideCallback listener; 
	
	int backWidth;
	private int backHeight;
	int frontWidth;
	private int frontHeight;	
	
	int knobX;
	ImageView knobView;
	
	
	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	public HorizontalSlider(Context context) {
		super(context);
		this.context = context;
		initViews();
	}	
	
	private void initViews() {
		DDLog.info(tag, "init.");
		
		//				Background Image
		
		ImageView background = new ImageView(this.context);
		
		background.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0));
		background.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		background.setImageDrawable(context.getResources().getDrawable(
				AppUtils.getResourceIdByName(context.getPackageName(), 
						"drawable", "wallpaperdd_horizontal_slider_background")));
		
		addView(background);
		
		// Measuring with UNSPECIFIED specs yields the image's natural size, which becomes
		// backWidth and backHeight before any layout pass.
		background.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		
		backHeight = background.getMeasuredHeight();
		backWidth = background.getMeasuredWidth();		
		
		DDLog.info(tag, "height = " + backHeight + "width = " + backWidth);
		
		//				Knob Image
		
		Drawable knobDrawable = context.getResources().getDrawable(
				AppUtils.getResourceIdByName(context.getPackageName(), 
						"drawable", "wallpaperdd_horizontal_slider_normal"));
		
		// The knob's size comes from its drawable's intrinsic size rather than from a measured
		// view.
		frontWidth = knobDrawable.getIntrinsicWidth();
		frontHeight = knobDrawable.getIntrinsicHeight();		
		DDLog.info(tag, "front pic height = " + knobDrawable.getIntrinsicHeight() + ", front pic width = " + knobDrawable.getIntrinsicWidth());
		
		// center the knob
		knobView = new ImageView(this.context);
		// Integer division centers the knob and rounds down: a 301-pixel background and a 60-pixel
		// knob give knobX = (301 - 60) / 2 = 120. The vertical offset is computed the same way
		// once and then kept.
		knobX = (backWidth - frontWidth) / 2;		
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				frontWidth , frontHeight, knobX, (backHeight - frontHeight) / 2);
		knobView.setLayoutParams(params);
		knobView.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		knobView.setImageDrawable(context.getResources().getDrawable(
				AppUtils.getResourceIdByName(context.getPackageName(), 
						"drawable", "wallpaperdd_horizontal_slider_normal")));
				
		// add touch listener
		knobView.setOnTouchListener(touchListener);
		addView(knobView);
	} 		
	
	public void centerKnob() {
		// Resets knobX to the centered value; requestLayout then makes onLayout move the knob
		// there.
		knobX = (backWidth - frontWidth) / 2;
		requestLayout();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Replaces the x placement from the layout params with knobX, keeping the width, top and
		// bottom that super.onLayout gave the knob.
		knobView.layout(knobX, knobView.getTop(), 
				knobX + knobView.getWidth(), knobView.getBottom());
	}

	
	public void setListener(SlideCallback listener) {
		this.listener = listener;
	}
}
