/*
 * Keeps a tab strip in step with its pager and forwards every event to the strip's optional
 * pageListener. While the pager scrolls, the strip stores the position and offset and scrolls by
 * the offset times the tab's width, so 0.5 on a 200-pixel tab gives 100. It then restyles and
 * redraws. When scrolling stops it snaps to the current tab.
 */
package com.soldaren.wallpaper.utils;

import android.support.v4.view.ViewPager;

final class TabPageListener implements ViewPager.OnPageChangeListener {
	@Override
	public final void onPageScrollStateChanged(int state)
	{
		if (state == ViewPager.SCROLL_STATE_IDLE) 
		{
			strip.scrollToChild(strip.pager.getCurrentItem(), 0);
		}
	
		if( strip.pageListener != null )
			strip.pageListener.onPageScrollStateChanged(state);
	}
	

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
		strip.currentPosition = position;
		strip.currentPositionOffset = positionOffset;

		strip.scrollToChild(position, (int) (positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));
		strip.updateTabStyles();
		strip.invalidate();
	
		if( strip.pageListener != null )
			strip.pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}
	

	@Override
	public final void onPageSelected(int position)
	{
		if( strip.pageListener != null )
			strip.pageListener.onPageSelected(position);
	}
	
	private TabPageListener(PagerSlidingTabStrip strip)
	{
		this.strip = strip;
	}

	TabPageListener(PagerSlidingTabStrip strip, byte unused)
	{
		this(strip);
	}

	private PagerSlidingTabStrip strip;
}
