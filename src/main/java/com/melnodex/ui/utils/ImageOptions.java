package com.melnodex.ui.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.melnodex.cailing.R;

public class ImageOptions {
	private static ImageOptions instance = new ImageOptions();
	
	private DisplayImageOptions defaultOptions;
	private DisplayImageOptions fadeInOptions;
	private DisplayImageOptions roundedAuthorOptions;
	private DisplayImageOptions categoryOptions;
	private DisplayImageOptions artistOptions;
	private DisplayImageOptions collectOptions;
	private DisplayImageOptions loadingOptions;
	private DisplayImageOptions defaultIconOptions;
	private DisplayImageOptions colorOptions;
	
	private ImageOptions() {
		
	}
	
	public static ImageOptions getInstance() {
		return instance;
	}
	
	public DisplayImageOptions getDefaultOptions() {
		if(defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder()
				.a(true)
				.b(true)
				.build();
		}
		return defaultOptions;
	}
	
	public DisplayImageOptions getFadeInOptions() {
		if(fadeInOptions == null) {
			fadeInOptions = new DisplayImageOptions.Builder()
				.a(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new FadeInBitmapDisplayer(1500))
				.b(true)
				.build();
		}
		return fadeInOptions;
	}
	
	public DisplayImageOptions getRoundedAuthorOptions() {
		if(roundedAuthorOptions == null) {
			roundedAuthorOptions = new DisplayImageOptions.Builder()
				.b(R.drawable.auther_img)
				.c(R.drawable.auther_img)
				.d(R.drawable.auther_img)
				.a(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(90))
				.b(true)
				.build();
		}
		return roundedAuthorOptions;
	}
	
	public DisplayImageOptions getCategoryOptions() {
		if(categoryOptions == null) {
			categoryOptions = new DisplayImageOptions.Builder()
				.b(R.drawable.cate_2_normal)
				.c(R.drawable.cate_2_normal)
				.d(R.drawable.cate_2_normal)
				.a(true)
				.b(true)
				.build();
		}
		return categoryOptions;
	}
	
	public DisplayImageOptions getArtistOptions() {
		if(artistOptions == null) {
			artistOptions = new DisplayImageOptions.Builder()
				.b(R.drawable.icon_artist_default)
				.c(R.drawable.icon_artist_default)
				.d(R.drawable.icon_artist_default)
				.a(true)
				.b(true)
				.build();
		}
		return artistOptions;
	}
	
	public DisplayImageOptions getCollectOptions() {
		if(collectOptions == null) {
			collectOptions = new DisplayImageOptions.Builder()
				.b(R.drawable.icon_collect_default)
				.c(R.drawable.icon_collect_default)
				.d(R.drawable.icon_collect_default)
				.a(true)
				.b(true)
				.build();
		}
		return collectOptions;
	}
	
	public DisplayImageOptions getLoadingOptions() {
		if(loadingOptions == null) {
			loadingOptions = new DisplayImageOptions.Builder()
				.b(R.drawable.skin_loading)
				.c(R.drawable.skin_loading)
				.d(R.drawable.skin_loading)
				.a(true)
				.b(true)
				.build();
		}
		return loadingOptions;
	}
	
	public DisplayImageOptions getDefaultIconOptions() {
		if(defaultIconOptions == null) {
			defaultIconOptions = new DisplayImageOptions.Builder()
				.b(R.drawable.icon_melnodex_default)
				.c(R.drawable.icon_melnodex_default)
				.d(R.drawable.icon_melnodex_default)
				.a(true)
				.b(true)
				.build();
		}
		return defaultIconOptions;
	}
	
	public DisplayImageOptions getColorOptions() {
		if(colorOptions == null) {
			colorOptions = new DisplayImageOptions.Builder()
				.a(true)
				.b(R.color.white)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		}
		return colorOptions;
	}
}
