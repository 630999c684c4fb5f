package com.soldaren.wallpaper.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn with rounded corners and an optional border. */
public class RoundedImageView extends ImageView {
	private int cornerRadius;
	private int borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean roundBackground;

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	/** Whether the background is clipped to the rounded shape too. */
	public void setRoundBackground(boolean round) {
		roundBackground = round;
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		RectF bounds = new RectF(0, 0, getWidth(), getHeight());
		Path path = new Path();
		path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		if (roundBackground) {
			canvas.clipPath(path);
		}
		super.draw(canvas);
		if (borderWidth > 0) {
			canvas.drawPath(path, borderPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Path path = new Path();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
