/*
 * Keeps the tab strip in step with its ViewPager. Scroll events store the position and offset on
 * the strip, scroll the tab row, refresh the tabs and redraw. Every event is then passed on to the
 * strip's delegate listener when one is set.
 */
package com.soldaren.wallpaper.utils;

import android.support.v4.view.ViewPager;

final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	private PagerSlidingTabStrip strip;

    private TabPageChangeListener(PagerSlidingTabStrip pagerSlidingTabStrip) {
		strip = pagerSlidingTabStrip;
	}

	/**
	 * The byte parameter is ignored; this constructor only exposes the private one inside the
	 * package.
	 */
	TabPageChangeListener(PagerSlidingTabStrip pagerSlidingTabStrip,
			byte paramByte) {
		this(pagerSlidingTabStrip);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// 页面状态改变
		if (state == 0) {
			// State 0 is ViewPager's idle state: when scrolling stops, the strip snaps to the
			// current page with no offset.
			strip.scrollToTab(strip.pager.getCurrentItem(), 0);
		}
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// 页面滚动事件
		strip.currentPosition = position;
		strip.currentPositionOffset = positionOffset;
		
		// The pixel offset is the scrolled fraction times the current tab's width; for example,
		// 0.5 across a 200px tab scrolls 100px.
		strip.scrollToTab(position,
				(int) (positionOffset * strip.tabsContainer.getChildAt(position).getWidth()));
		strip.refreshTabs();
		strip.invalidate();
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public final void onPageSelected(int position) {
		// 页面选中事件
		if (strip.delegatePageListener != null) {
			strip.delegatePageListener.onPageSelected(position);
		}
	}

}
