/*
 * Holds the position, size, bitmap and scale-animation state of one sprite that FlakeView draws.
 * One factory puts a randomly moving flake just above an area of a given width. The other centers
 * a gift bitmap in the gift's box and sets it to grow, hold for a time, then shrink.
 */
package cn.symetix.aichang.room;

import android.graphics.Bitmap;

import com.garretra.kshare.requestobjs.Gift;

public class Flake {

	float x, y;
	float rotation;
	float speed;
	float rotationSpeed;
	int width, height;
	/**
	 * FlakeView adds scaleSpeed to scaleValue on every frame until scaleMaxValue is reached. It
	 * then holds for noScaleTotalTime ms from startNoScaleTime before shrinking by scaleStep.
	 */
	float scaleStep = 0.06f;
	float scaleSpeed = scaleStep;
	float scaleMaxValue = 1.0f;
	float scaleValue = 0.0f;
	long startNoScaleTime = 0;
	long noScaleTotalTime = 3000;
	String title = "";

	Bitmap bitmap;

	static Flake createFlake(float areaWidth, Bitmap source) {
		Flake flake = new Flake();

		flake.width = source.getWidth();
		int ratio = source.getHeight() / source.getWidth();
		flake.height = source.getHeight();

		// x falls in [0, areaWidth - width), and y starts between one and two flake heights above
		// the top edge.
		flake.x = (float) Math.random() * (areaWidth - flake.width);

		flake.y = 0 - (flake.height + (float) Math.random() * flake.height);

		// Speed is 50 to 200, rotation -90 to 90 degrees, and rotation speed -45 to 45.
		flake.speed = 50f + ((float) Math.random() * 150f);

		flake.rotation = -90f + ((float) Math.random() * 180f);

		flake.rotationSpeed = -45f + ((float) Math.random() * 90f);

		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(source, flake.width,
					flake.height, true);
		}

		return flake;

	}

	public static Flake createFlake(float left, float top, Gift giftInfo,
			Bitmap bitmap, String title, long totalTime) {

		Flake flake = new Flake();

		flake.width = giftInfo.width;
		flake.height = giftInfo.height;

		// The scale that stretches the bitmap to the gift's width; a 200-wide gift with a 100-wide
		// bitmap gives 2.0.
		flake.scaleMaxValue = (float) giftInfo.width / bitmap.getWidth();

		flake.bitmap = bitmap;

		// Places the unscaled bitmap so its center matches the center of the gift box; all terms
		// here use integer division.
		flake.x = left + flake.width / 2 - flake.bitmap.getWidth() / 2;
		flake.y = top + flake.height / 2 - flake.bitmap.getHeight() / 2;

		// Splits growth into steps of one seventh, so full size is reached after about seven
		// frames (2.0 / 7 ≈ 0.286 per frame).
		flake.scaleStep = flake.scaleMaxValue / 7f;
		flake.scaleSpeed = flake.scaleStep;

		flake.title = title;

		// Only a hold time longer than the 3000 ms default replaces it.
		if (totalTime > 3000) {
			flake.noScaleTotalTime = totalTime;
		}

		return flake;

	}

}
