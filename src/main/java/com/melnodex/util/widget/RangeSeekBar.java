package com.melnodex.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 两个滑块的区间选择条, 用于截取铃声时选开始和结束位置.
 * 取值范围 [absoluteMin, absoluteMax], 数值类型与构造时传入的类型相同(Integer, Long, Float ...).
 * 归一化值 0..1 对应条的最左到最右, 滑块中心正好在 宽度 x 归一化值 处, 便于和下方的波形对齐.
 * 最后按下的滑块是"焦点滑块"(getFocusThumb), 微调按钮据此调整开始或结束.
 */
public class RangeSeekBar<T extends Number> extends View {

	/** 两个滑块 */
	public enum Thumb {
		MIN, MAX
	}

	/** 区间变化回调; 拖动中是否回调由 setNotifyWhileDragging 决定, 松手时总会回调 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int COLOR_TRACK = 0xFFCCCCCC;
	private static final int COLOR_RANGE = 0xFFFF6600;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private final T absoluteMin;
	private final T absoluteMax;
	private final double absoluteMinValue;
	private final double absoluteMaxValue;

	private double normalizedMin = 0d;
	private double normalizedMax = 1d;

	private Thumb pressedThumb = null;
	private Thumb focusThumb = Thumb.MIN;
	private boolean notifyWhileDragging = false;
	private OnRangeSeekBarChangeListener<T> listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float thumbRadius;
	private final float lineWidth;

	public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
		super(context);
		this.absoluteMin = absoluteMin;
		this.absoluteMax = absoluteMax;
		this.absoluteMinValue = absoluteMin.doubleValue();
		this.absoluteMaxValue = absoluteMax.doubleValue();
		thumbRadius = dp(10);
		lineWidth = dp(3);
		setFocusable(true);
	}

	/** 布局中使用时取值范围为 0..100 的整数 */
	@SuppressWarnings("unchecked")
	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.absoluteMin = (T) Integer.valueOf(0);
		this.absoluteMax = (T) Integer.valueOf(100);
		this.absoluteMinValue = 0;
		this.absoluteMaxValue = 100;
		thumbRadius = dp(10);
		lineWidth = dp(3);
		setFocusable(true);
	}

	public T getAbsoluteMaxValue() {
		return absoluteMax;
	}

	public T getSelectedMinValue() {
		return normalizedToValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return normalizedToValue(normalizedMax);
	}

	/** 设置开始滑块位置(0..1), 不会超过结束滑块; 不回调监听 */
	public void setNormalizedMinValue(double value) {
		normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
		invalidate();
	}

	/** 设置结束滑块位置(0..1), 不会小于开始滑块; 不回调监听 */
	public void setNormalizedMaxValue(double value) {
		normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
		invalidate();
	}

	public void setNotifyWhileDragging(boolean notify) {
		this.notifyWhileDragging = notify;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/** 最后按下的滑块, 还没按过时是开始滑块 */
	public Thumb getFocusThumb() {
		return focusThumb;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? (int) dp(200) : MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) (thumbRadius * 2 + dp(8));
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMin);
		float maxX = normalizedToScreen(normalizedMax);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_TRACK);
		canvas.drawRect(0, cy - lineWidth / 2, getWidth(), cy + lineWidth / 2, paint);
		paint.setColor(COLOR_RANGE);
		canvas.drawRect(minX, cy - lineWidth / 2, maxX, cy + lineWidth / 2, paint);

		drawThumb(canvas, minX, cy, Thumb.MIN);
		drawThumb(canvas, maxX, cy, Thumb.MAX);
	}

	private void drawThumb(Canvas canvas, float x, float cy, Thumb thumb) {
		// 滑块中心在取值位置; 靠边时圆形部分收进视图内, 中间的竖线仍指在取值位置
		float r = thumb == pressedThumb ? thumbRadius * 1.2f : thumbRadius;
		float cx = Math.max(r, Math.min(getWidth() - r, x));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thumb == focusThumb ? lineWidth : lineWidth / 2);
		paint.setColor(COLOR_RANGE);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStrokeWidth(lineWidth / 2);
		canvas.drawLine(x, cy - r * 0.6f, x, cy + r * 0.6f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = findThumb(event.getX());
			if (pressedThumb == null) {
				return super.onTouchEvent(event);
			}
			focusThumb = pressedThumb;
			setPressed(true);
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			trackTouch(event.getX());
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackTouch(event.getX());
				if (notifyWhileDragging) {
					notifyListener();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pressedThumb != null) {
				trackTouch(event.getX());
				pressedThumb = null;
				setPressed(false);
				invalidate();
				notifyListener();
			}
			return true;
		default:
			return true;
		}
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onRangeValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
		}
	}

	private void trackTouch(float x) {
		double value = screenToNormalized(x);
		if (pressedThumb == Thumb.MIN) {
			setNormalizedMinValue(value);
		} else if (pressedThumb == Thumb.MAX) {
			setNormalizedMaxValue(value);
		}
	}

	/** 手指位置落在哪个滑块上; 两个都在范围内时取更近的, 重叠时按手指在左边还是右边选 */
	private Thumb findThumb(float x) {
		float minX = normalizedToScreen(normalizedMin);
		float maxX = normalizedToScreen(normalizedMax);
		float range = thumbRadius * 2;
		boolean onMin = Math.abs(x - minX) <= range;
		boolean onMax = Math.abs(x - maxX) <= range;
		if (onMin && onMax) {
			if (Math.abs(x - minX) == Math.abs(x - maxX)) {
				return x < minX ? Thumb.MIN : Thumb.MAX;
			}
			return Math.abs(x - minX) < Math.abs(x - maxX) ? Thumb.MIN : Thumb.MAX;
		}
		if (onMin) {
			return Thumb.MIN;
		}
		if (onMax) {
			return Thumb.MAX;
		}
		return null;
	}

	private float normalizedToScreen(double normalized) {
		return (float) (normalized * getWidth());
	}

	private double screenToNormalized(float x) {
		int width = getWidth();
		if (width <= 0) {
			return 0d;
		}
		return Math.max(0d, Math.min(1d, x / width));
	}

	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		double v = absoluteMinValue + normalized * (absoluteMaxValue - absoluteMinValue);
		if (absoluteMin instanceof Integer) {
			return (T) Integer.valueOf((int) Math.round(v));
		} else if (absoluteMin instanceof Long) {
			return (T) Long.valueOf(Math.round(v));
		} else if (absoluteMin instanceof Float) {
			return (T) Float.valueOf((float) v);
		} else if (absoluteMin instanceof Short) {
			return (T) Short.valueOf((short) Math.round(v));
		} else if (absoluteMin instanceof Byte) {
			return (T) Byte.valueOf((byte) Math.round(v));
		}
		return (T) Double.valueOf(v);
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
