/*
 * Mutable pair of integer x and y coordinates with public fields.
 */
package com.soldaren.wallpaper.kernel;

public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
