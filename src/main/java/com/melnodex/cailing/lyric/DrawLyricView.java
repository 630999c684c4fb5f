/*
 * Draws song lyrics as a vertically scrolling list of centred lines. It highlights the line that
 * matches the current play position and, unless plainText is set, fills that line left to right in
 * the highlight colour as it is sung. A LyricTimer created at construction calls onTick, which
 * fades the lyric panel's background and then calls refresh. refresh invalidates only when the
 * source status, the current line, the scroll step or the sung percentage has changed. onDraw
 * reads status and content from the lyric source, shows a status message for states other than
 * success, and otherwise slides the rows up by 4 pixels per frame whenever the highlighted line
 * changes.
 */
package com.melnodex.cailing.lyric;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.cailing.R;
import com.melnodex.cailing.core.AppContext;
import com.melnodex.cailing.lyric.LyricModel.LyricLine;
import com.melnodex.cailing.lyric.LyricModel.LyricStatus;
import com.melnodex.cailing.util.DensityUtil;
import com.melnodex.cailing.util.GlobalState;
import com.melnodex.cailing.util.LyricTimer;
import com.melnodex.cailing.util.ResUtil;

import java.util.List;

/**
 * 显示歌词
 */
public class DrawLyricView extends View implements LyricTimer.LyricTimerCallback {
	/**
	 * Paint for every lyric and status line; onDraw resets its colour and alpha before each line.
	 */
	private Paint textPaint;
	private Paint smallPaint;

	/**
	 * Height of one lyric row in pixels (22dp), and also the full distance of one scroll step.
	 */
	private int lineHeight;
	/**
	 * Progress of the current scroll step, counted up from 0; once it settles at lineHeight the
	 * scroll has finished.
	 */
	private int lineOffset;
	/**
	 * Index last seen by refresh; 0, its starting value, makes refresh redraw on every tick.
	 */
	private int currentLine;// 当前高亮行

	final int MODE_NORMAL = 0;// 默认模式
	final int MODE_HIGHLIGHT = 1;// 高亮模式
	final int MODE_SCROLL = 2;// 滚动模式
	final int MODE_FULL = 1 << 2;// 整句模式

	/**
	 * Line index onDraw last positioned rows around; a different index starts a new scroll step.
	 */
	private int lastLine = -1;// 前一次更新时的行
	/**
	 * When true, refresh does nothing and onDraw skips the position lookup, highlighting index 0
	 * without scrolling.
	 */
	private boolean frozen = false; // 是否停止

	final int SCROLL_DURATION = 50;

	private int pendingLine = -1;
	private boolean enabled = true;// 是否可用
	LyricSource lyricSource = new DefaultLyricSource();
	LyricStatus lyricStatus = LyricStatus.INITIALIZATION;

	/**
	 * While not -1, a line change in onDraw keeps the current offset instead of restarting the
	 * scroll; onDraw resets it to -1 after one frame.
	 */
	private float pendingScroll = -1;

	/**
	 * When true the highlighted line is drawn whole in the highlight colour, with no sung or
	 * unsung split.
	 */
	boolean plainText = false;

	/**
	 * Reused holder that findLine fills with the line index and sung percent, so no object is
	 * created per tick.
	 */
	LyricLine lineInfo = new LyricLine();

	Rect tmpRect = new Rect();

	/**
	 * Rectangle of the row being drawn; onDraw moves it down one lineHeight per lyric, and its top
	 * is used as the text baseline.
	 */
	private Rect lineRect = new Rect();
	/**
	 * Reused first to measure the highlighted text, then as the clip for each half of it.
	 */
	Rect clipRect = new Rect();

	LyricTimer lyricTimer;

	boolean fullLyric = false;

	/**
	 * Checks run in order: a status change always redraws once, and only SUCCESS with content goes
	 * on to compare line state. With the same line index, lineOffset equal to lineHeight and an
	 * unchanged percent, nothing is invalidated.
	 */
	public void refresh() {
		if (!enabled) {
			return;
		}
		if (frozen) {
			return;
		}
		if (lyricStatus != lyricSource.getStatus()) {
			lyricStatus = lyricSource.getStatus();
			invalidate();
			return;
		}
		if (lyricStatus != LyricStatus.SUCCESS) {
			return;
		}
		if (currentLine == 0) {
			invalidate();
			return;
		}
		LyricContent lyricContent = lyricSource.getLyric();
		if (lyricContent == null) {
			return;
		}
		if (lyricContent.findLine(getPlayPosition(), lineInfo)) {
			int lyricIndex = lineInfo.index;
			// The second test keeps frames coming until onDraw's scroll reaches lineHeight; the
			// third compares against highlightEnd, the percent onDraw last painted.
			if (lyricIndex != currentLine
					|| lineOffset != lineHeight
					|| (!this.plainText && lineInfo.percent != this.highlightEnd)) {
				currentLine = lyricIndex;
				invalidate();
				return;
			}
		}
	}

	private int getPlayPosition() {
		return AppContext.getInstance().getPlayPosition();
	}

	public DrawLyricView(Context ctx) {
		super(ctx);
		initPaints();
	}

	public DrawLyricView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		initPaints();
	}

	/**
	 * Called by both constructors; it starts the source and the timer, then caches the status so
	 * refresh redraws only on a later change.
	 */
	private void initPaints() {
		lyricSource.init();
		lyricTimer = new LyricTimer(this);
		lineHeight = DensityUtil.dipToPx(getContext(), 22);
		lineOffset = lineHeight;
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		textPaint.setStrokeWidth(1);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(DensityUtil.dipToPx(getContext(), 15));

		smallPaint = new Paint();
		smallPaint.setAntiAlias(true);
		smallPaint.setColor(Color.WHITE);
		smallPaint.setStrokeWidth(1);
		smallPaint.setTextAlign(Paint.Align.LEFT);
		smallPaint.setTextSize(DensityUtil.dipToPx(getContext(), 10));

		lyricStatus = lyricSource.getStatus();
	}

	/**
	 * The parent is cast to View and hidden; the timer is stopped so ticks end as well.
	 */
	public void hide(boolean flag) {
		((View) getParent()).setVisibility(View.GONE);
		if (lyricTimer != null) {
			lyricTimer.stop();
		}
	}

	/**
	 * Needs layout params to be set already; the collapsed height is three rows, for example 3 ×
	 * 22 = 66 px when lineHeight is 22 px.
	 */
	public void setFullLyric(boolean flag) {
		fullLyric = flag;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (fullLyric) {
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			params.height = 3 * lineHeight;
		}
		setLayoutParams(params);
		invalidate();
	}

	float alpha = 1.0f;

	/**
	 * Each tick moves alpha by 0.2: down while not playing or on FAIL, as long as alpha is still
	 * at least 0.6, and up while below 1.0 otherwise. The panel background is clamped at 0.6, but
	 * the text alpha follows the raw value, which can fall just under 0.6.
	 */
	private void updateAlpha() {// 透明度

		// While searching with an already dimmed alpha, alpha is left as it is until the status
		// changes.
		if ((GlobalState.MainActivity == null)
				|| ((lyricStatus == LyricStatus.SEARCHING) && (alpha < 0.6f))) {
			return;
		}

		boolean flag = AppContext.getInstance().isPlaying();

		if ((lyricStatus == LyricStatus.FAIL) || (!flag)) {
			if (alpha >= 0.6f) {
				alpha = (float) (alpha - 0.2);
				if (this.alpha < 0.6f) {
					setBackgroundAlpha(0.6f);
				} else {
					setBackgroundAlpha(alpha);
				}
			}
		} else {
			if (alpha < 1.0f) {
				alpha = (float) (alpha + 0.2);
			}
			setBackgroundAlpha(alpha);
		}
	}

	private void setBackgroundAlpha(float f) {
		Activity localActivity = GlobalState.MainActivity;
		if (localActivity == null)
			return;

		View localView = localActivity.findViewById(R.id.main_lyric_panel);
		if (localView != null) {
			// Maps the 0–1 fraction to the drawable's 0–255 range, so 0.6 becomes 153.
			localView.getBackground().setAlpha((int) (f * 255));
		}
	}

	int centerY;
	int highlightEnd = 0;

	/**
	 * Status is read fresh from the source here, not from the lyricStatus cached by refresh.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top = 0;
		int hh = this.getBottom() - this.getTop();
		int ww = getWidth();
		centerY = top + ((hh - top) / 2);
		// The centre is pushed down by 1.25 rows; for a 66 px view with 22 px rows it is 33 + 27 =
		// 60.
		centerY += lineHeight * 5 / 4;

		canvas.drawText("" + getPlayPosition(), 0, 0, textPaint);

		textPaint.setColor(Color.WHITE);
		textPaint.setAlpha((int) (alpha * 255));

		LyricStatus localLyricStatus = lyricSource.getStatus();
		if (localLyricStatus == LyricStatus.SEARCHING) {
			canvas.drawText("正在搜索歌词...", ww / 2, centerY - lineHeight, textPaint);
			return;
		}
		if ((localLyricStatus == LyricStatus.INITIALIZATION)
				|| (localLyricStatus == LyricStatus.FAIL)
				|| localLyricStatus == LyricStatus.CANCEL) {
			canvas.drawText(ResUtil.getString(R.string.sologan), ww / 2, centerY
					- lineHeight, textPaint);
			return;
		}

		LyricContent lyricContent = lyricSource.getLyric();
		if (lyricContent == null) {
			return;
		}
		List<String> localObject;
		int highLightText = -1;
		if (!frozen) {
			localObject = lyricContent.getLines();
			lyricContent.findLine(getPlayPosition(), lineInfo);
			highLightText = lineInfo.index;
			// A new line restarts the slide from offset 0, unless pendingScroll is set.
			if (highLightText != lastLine) {
				lastLine = highLightText;
				if (pendingScroll == -1) {
					lineOffset = 0;
				}
			}
			// With no matching line (-1) there is no animation, and rows are placed as if the
			// scroll had finished.
			if (highLightText == -1) {
				lineOffset = lineHeight;
			}

			if (pendingScroll != -1) {
				pendingScroll = -1;
			}
			// With 22 px rows the offset goes 4, 8, …, 24 across frames and is clamped to 22 on
			// the next one; refresh keeps redrawing until it equals lineHeight.
			if (lineOffset < lineHeight) {
				lineOffset += 4;
			} else {
				lineOffset = lineHeight;
			}

			// Row i gets top = centerY + (i − lastLine) × lineHeight − lineOffset, so the current
			// line slides from centerY up to centerY − lineHeight. For example, lastLine 3, rows
			// 22 px, centerY 60 and offset 22 give top −28, which places row 3 at 38.
			top = -lastLine * lineHeight - lineOffset + centerY;
			lineRect.set(0, top, ww, top + lineHeight);

		} else {
			localObject = lyricContent.getLines();
			highLightText = 0;
		}

		int i = -1;
		for (String text : localObject) {

			i++;
			// Rows wholly above the view are not drawn but still advance the rectangle, so later
			// rows keep their positions.
			if (lineRect.bottom < 0) {
				lineRect.offset(0, lineHeight);
				continue;
			}
			if (lineRect.top > hh) {
				break;
			}

			if (i == highLightText) {
				textPaint.setARGB(255, 153, 217, 234);// 设置当前行歌词的颜色
			} else {
				textPaint.setColor(Color.WHITE);// 其他行歌词的颜色
			}
			textPaint.setAlpha((int) (alpha * 255));
			if (i == highLightText) {
				if (plainText) {
					canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
				} else {

					// Records the painted percent so that refresh can tell when it changes.
					highlightEnd = lineInfo.percent;

					// 已唱部分以高亮色绘制，其余部分以白色绘制
					canvas.save();

					// The split x is the sung width plus the text's left edge. For a 480 px view,
					// 200 px text and 25%, that is 50 + (480 − 200) / 2 = 190.
					textPaint.getTextBounds(text, 0, text.length(), clipRect);
					int w = clipRect.width();
					int l = w * lineInfo.percent / 100;
					int offsetWidth = (lineRect.right + lineRect.left - w) / 2;
					l += offsetWidth;
					// The clip reaches a full row above and below the baseline so that ascenders
					// and descenders are not cut off.
					clipRect.set(lineRect.left, lineRect.top - lineHeight,
							l, lineRect.top + lineHeight);
					canvas.clipRect(clipRect);

					canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
					canvas.restore();

					// Second pass: the same text is drawn in white, clipped from the split point
					// to the right edge.
					textPaint.setColor(Color.WHITE);
					textPaint.setAlpha((int) (alpha * 255));
					canvas.save();
					clipRect.set(l, lineRect.top
							- lineHeight, lineRect.right, lineRect.top
							+ lineHeight);
					canvas.clipRect(clipRect);
					canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
							lineRect.top, textPaint);
					canvas.restore();
				}
			} else {
				canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
						lineRect.top, textPaint);
			}

			lineRect.offset(0, lineHeight);
		}

	}

	/**
	 * Alpha is updated first so that any redraw refresh schedules uses the new value.
	 */
	@Override
	public void onTick() {
		updateAlpha();
		refresh();
	}

}
