package com.melnodex.mobads.gdt;

/**
 * 广点通模板广告的尺寸 <br>
 * 作为 DGdtUtils.getNativeExpressAD 的参数交给插件。
 */
public class ADSize {
	private final int width;
	private final int height;

	public ADSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
