package com.melnodex.ui.utils.pageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏: 每页一个标签(TextView, 文字取自 PagerAdapter.getPageTitle), 平分宽度排成一行.
 * 点击标签切换到对应页, 翻页时选中对应标签, 选中标签下方画一条随滑动移动的指示线.
 * 标签就是本视图的子视图, getChildCount() 即标签数.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	private static final int COLOR_SELECTED = 0xFFFF6600;
	private static final int COLOR_NORMAL = 0xFF555555;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;
	/** 当前页向后一页滑动的比例, 0..1, 指示线据此在两个标签之间移动 */
	private float scrollOffset;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int lineHeight;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		linePaint.setColor(COLOR_SELECTED);
		lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
	}

	/** 绑定 ViewPager 并按它的 adapter 建立标签 */
	public void setViewPager(ViewPager pager) {
		if (viewPager == pager) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(this);
		}
		notifyDataSetChanged();
	}

	/** 翻页事件在更新标签后转给这个监听 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/** adapter 的页数或标题变了之后调用, 重建标签 */
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			addTab(i, title == null ? "" : title);
		}
		if (selectedIndex >= count) {
			selectedIndex = count > 0 ? count - 1 : 0;
		}
		scrollOffset = 0;
		if (viewPager != null && count > 0) {
			selectTab(viewPager.getCurrentItem());
		}
		requestLayout();
	}

	/** 切换到第 item 页并选中其标签 */
	public void setCurrentItem(int item) {
		if (viewPager == null) {
			return;
		}
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	private void addTab(final int index, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setEllipsize(TextUtils.TruncateAt.END);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { COLOR_SELECTED, COLOR_NORMAL }));
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		tab.setPadding(pad / 2, pad, pad / 2, pad);
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewPager != null && viewPager.getCurrentItem() != index) {
					viewPager.setCurrentItem(index);
				}
				selectTab(index);
			}
		});
		addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void selectTab(int index) {
		selectedIndex = index;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).setSelected(i == index);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getChildCount();
		if (count == 0 || selectedIndex >= count) {
			return;
		}
		View tab = getChildAt(selectedIndex);
		float left = tab.getLeft();
		float right = tab.getRight();
		if (scrollOffset > 0 && selectedIndex + 1 < count) {
			View next = getChildAt(selectedIndex + 1);
			left += (next.getLeft() - left) * scrollOffset;
			right += (next.getRight() - right) * scrollOffset;
		}
		canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// 滑动中 position 是左边那一页
		selectedIndex = position;
		scrollOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		scrollOffset = 0;
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
			scrollOffset = 0;
			selectTab(viewPager.getCurrentItem());
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
