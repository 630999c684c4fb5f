package com.melnodex.cailing.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * IndexListView 右侧的字母索引条: 画出 adapter(须实现 SectionIndexer)的各分组标题,
 * 在索引条上按下或滑动时把列表跳到手指所在分组的第一项, 并在列表中央显示该分组标题的提示框.
 * 列表滚动时高亮第一个可见项所在的分组.
 */
public class FastScroller {

	/** 松手后提示框停留的时间 */
	private static final long PREVIEW_HIDE_DELAY = 500;

	private final ListView listView;
	private final float density;
	private final float barWidth;
	private final float barMargin;
	private final float previewSize;

	private int letterColor;
	private int bubbleColor;
	private int highlightColor;
	private int backgroundColor;
	private int shadowColor;

	private SectionIndexer indexer;
	private String[] sections = new String[0];
	private boolean running;
	private boolean touching;
	private boolean previewShown;
	private int currentSection = -1;

	private final RectF barRect = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable hidePreview = new Runnable() {
		@Override
		public void run() {
			previewShown = false;
			listView.invalidate();
		}
	};

	public FastScroller(Context context, ListView listView) {
		this.listView = listView;
		density = context.getResources().getDisplayMetrics().density;
		barWidth = 20 * density;
		barMargin = 4 * density;
		previewSize = 64 * density;
	}

	public void setColors(int letterColor, int bubbleColor, int highlightColor, int backgroundColor,
			int shadowColor) {
		this.letterColor = letterColor;
		this.bubbleColor = bubbleColor;
		this.highlightColor = highlightColor;
		this.backgroundColor = backgroundColor;
		this.shadowColor = shadowColor;
	}

	/** 开始显示索引条; 列表已有 adapter 时从它取分组 */
	public void start() {
		running = true;
		if (listView.getAdapter() != null) {
			setAdapter(listView.getAdapter());
		}
		onSizeChanged(listView.getWidth(), listView.getHeight(), 0, 0);
		listView.invalidate();
	}

	public void stop() {
		running = false;
		touching = false;
		previewShown = false;
		handler.removeCallbacks(hidePreview);
		listView.invalidate();
	}

	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof SectionIndexer) {
			indexer = (SectionIndexer) adapter;
			Object[] objs = indexer.getSections();
			sections = new String[objs == null ? 0 : objs.length];
			for (int i = 0; i < sections.length; i++) {
				sections[i] = objs[i] == null ? "" : objs[i].toString();
			}
		} else {
			indexer = null;
			sections = new String[0];
		}
		currentSection = -1;
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		barRect.set(w - barWidth - barMargin, barMargin, w - barMargin, h - barMargin);
	}

	public void draw(Canvas canvas) {
		if (!running || sections.length == 0 || barRect.height() <= 0) {
			return;
		}
		int highlighted = touching ? currentSection : sectionOfFirstVisible();

		// 索引条背景, 按下时加深
		paint.setStyle(Paint.Style.FILL);
		paint.clearShadowLayer();
		if (touching) {
			paint.setColor(shadowColor);
			paint.setAlpha(64);
			canvas.drawRoundRect(barRect, barWidth / 2, barWidth / 2, paint);
		} else if (backgroundColor != 0) {
			paint.setColor(backgroundColor);
			canvas.drawRoundRect(barRect, barWidth / 2, barWidth / 2, paint);
		}

		float itemHeight = barRect.height() / sections.length;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(itemHeight * 0.8f, 12 * density));
		Paint.FontMetrics fm = paint.getFontMetrics();
		for (int i = 0; i < sections.length; i++) {
			paint.setColor(i == highlighted ? highlightColor : letterColor);
			paint.setFakeBoldText(i == highlighted);
			float centerY = barRect.top + itemHeight * i + itemHeight / 2;
			canvas.drawText(sections[i], barRect.centerX(), centerY - (fm.ascent + fm.descent) / 2, paint);
		}
		paint.setFakeBoldText(false);

		// 列表中央的分组提示框
		if (previewShown && currentSection >= 0 && currentSection < sections.length) {
			float cx = listView.getWidth() / 2f;
			float cy = listView.getHeight() / 2f;
			RectF box = new RectF(cx - previewSize / 2, cy - previewSize / 2, cx + previewSize / 2,
					cy + previewSize / 2);
			paint.setColor(bubbleColor);
			paint.setShadowLayer(4 * density, 0, 2 * density, shadowColor);
			canvas.drawRoundRect(box, 8 * density, 8 * density, paint);
			paint.clearShadowLayer();
			paint.setColor(highlightColor);
			paint.setTextSize(previewSize / 2);
			fm = paint.getFontMetrics();
			canvas.drawText(sections[currentSection], cx, cy - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	/**
	 * @return true 表示事件落在索引条上, 由索引条处理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!running || sections.length == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!barRect.contains(event.getX(), event.getY())) {
				return false;
			}
			touching = true;
			handler.removeCallbacks(hidePreview);
			scrollToSection(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!touching) {
				return false;
			}
			scrollToSection(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!touching) {
				return false;
			}
			touching = false;
			handler.postDelayed(hidePreview, PREVIEW_HIDE_DELAY);
			listView.invalidate();
			return true;
		default:
			return touching;
		}
	}

	private void scrollToSection(float y) {
		int section = (int) ((y - barRect.top) / (barRect.height() / sections.length));
		if (section < 0) {
			section = 0;
		} else if (section >= sections.length) {
			section = sections.length - 1;
		}
		currentSection = section;
		previewShown = true;
		int position = indexer.getPositionForSection(section);
		listView.setSelection(position + listView.getHeaderViewsCount());
		listView.invalidate();
	}

	private int sectionOfFirstVisible() {
		if (indexer == null || listView.getCount() == 0) {
			return -1;
		}
		int position = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
		if (position < 0) {
			position = 0;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter == null || position >= adapter.getCount()) {
			return -1;
		}
		return indexer.getSectionForPosition(position);
	}
}
