/*
 * Draws two lists of Flake on every frame: a plain first layer, then a second layer that also gets
 * captions. An endlessly repeating ValueAnimator invalidates the view on each update, so onDraw
 * keeps running. Each draw moves a flake's scale up, then holds it, then moves it down, and
 * removes the flake once the scale reaches zero. Callers add flakes with addFlake or
 * addToSecondLayerFlake and can stop or restart the frame loop with pause and resume.
 */
package cn.symetix.aichang.room;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

public class FlakeView extends View {

	ArrayList<Flake> flakes = new ArrayList<Flake>();
	ArrayList<Flake> secondLayerflakes = new ArrayList<Flake>();

	ValueAnimator animator;
	float fps = 0.0f;

	Matrix matrix = new Matrix();

	String fpsString = "";
	String numFlakesString = "";

	Paint paint;
	private String TAG = FlakeView.class.getName();
	private int maxTextSize = 30;

	public FlakeView(Context context) {
		super(context);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);

		// The animated value itself is never read; each update only calls invalidate.
		animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(3000);

	}

	public void addFlake(Flake flake) {
		flakes.add(flake);
	}
	
	public void addToSecondLayerFlake(Flake flake) {
		secondLayerflakes.add(flake);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A size change drops the first layer but keeps the second. Restarting the animator here
		// also starts the frame loop the first time the view gets a size.
		flakes.clear();
		animator.cancel();
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both layers use one timestamp, so hold timers are compared against the same moment in
		// each frame.
		long currentTime = System.currentTimeMillis();
		drawLayer(flakes, canvas, currentTime, false);
		drawLayer(secondLayerflakes, canvas, currentTime, true);
	}
	
	private void drawLayer(ArrayList<Flake> layer, Canvas canvas, long currentTime, boolean hasTitle) {
		// The index moves on only when a flake is kept, because remove shifts the next flake into
		// slot i.
		for (int i = 0; i < layer.size(); ) {

			Flake flake = layer.get(i);
			// Scale changes per drawn frame, not per millisecond, so growth and shrink speed
			// follow the frame rate.
			flake.scaleValue += flake.scaleSpeed;

			// The check on a positive speed means the hold starts only once, while the flake is
			// growing.
			if (flake.scaleValue > flake.scaleMaxValue && flake.scaleSpeed > 0) {
				// full size reached: hold the scale
				flake.startNoScaleTime = currentTime;
				flake.scaleSpeed = 0;
				flake.scaleValue = flake.scaleMaxValue;
			}
			// Once the hold has lasted noScaleTotalTime (3000 ms by default), the speed turns
			// negative and the flake starts shrinking.
			if (flake.startNoScaleTime > 0
					&& currentTime - flake.startNoScaleTime >= flake.noScaleTotalTime) {
				flake.scaleSpeed = -flake.scaleStep;
			}

			if (flake.scaleValue <= 0) {
				// remove flake
				flake.bitmap = null;
				layer.remove(i);

				if(hasTitle) {
					if (layer.size() == 0) {
						// In the titled layer, the background is cleared when its last flake
						// leaves.
						setBackgroundDrawable(null);
					}
				}
				
			} else {
				i++;
				if(hasTitle) {
					// Text size follows scale, up to 30 at scale 1.0; at 0.5 it is 15.
					paint.setTextSize(maxTextSize * flake.scaleValue);

					float titleWidth = paint.measureText(flake.title);
					// Puts the caption 20 px below the bottom edge of the scaled bitmap: half its
					// height to the center, then half its height times the scale.
					float titleYPosition = flake.bitmap.getHeight() / 2
							+ 20 + (flake.bitmap.getHeight() / 2)
							* Math.abs(flake.scaleValue);
					float x = flake.x + flake.bitmap.getWidth() / 2
							- titleWidth / 2;
					// The caption's x is clamped to [0, LiveGiftView.playAnimWidth - titleWidth]
					// so it stays inside the animation width.
					if (x < 0) {
						x = 0;
					}
					if (x > LiveGiftView.playAnimWidth - titleWidth) {
						x = LiveGiftView.playAnimWidth - titleWidth;
					}
					
					canvas.drawText(flake.title, x, flake.y + titleYPosition, paint);
				}
				
				// The shared matrix is reset by setTranslate on every flake. preScale around the
				// bitmap's center then makes it grow and shrink in place.
				matrix.setTranslate(flake.x, flake.y);
				matrix.preScale(flake.scaleValue, flake.scaleValue,
						flake.bitmap.getWidth() / 2,
						flake.bitmap.getHeight() / 2);
				canvas.drawBitmap(flake.bitmap, matrix, null);


			}
		}
	}

	/**
	 * No more invalidates happen, so scales freeze; hold times still run on wall-clock time while
	 * paused.
	 */
	public void pause() {
		animator.cancel();
	}

	public void resume() {
		animator.start();
	}
}
