/*
 * Holds one shared set of image loader display options. Each getter builds its options on first
 * use, caches them in a field and returns the same object afterwards. The instance is created when
 * the class loads, and the private constructor stops callers from making others.
 */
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
	private DisplayImageOptions displayOptions;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions thumbOptions;
	private DisplayImageOptions adOptions;
	
	private ImageOptions() {
		
	}
	
	public static ImageOptions getInstance() {
		return instance;
	}
	
	public DisplayImageOptions getDefaultOptions() {
		// Caches in memory and on disk, with no placeholder images and the loader's default
		// scaling.
		if(defaultOptions == null) {
			defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		}
		return defaultOptions;
	}
	
	public DisplayImageOptions getFadeInOptions() {
		if(fadeInOptions == null) {
			// Stretches to the view's exact size and fades in over 1500 ms.
			fadeInOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new FadeInBitmapDisplayer(1500))
				.cacheOnDisk(true)
				.build();
		}
		return fadeInOptions;
	}
	
	public DisplayImageOptions getRoundedAuthorOptions() {
		if(roundedAuthorOptions == null) {
			// Uses auther_img for the loading, empty-uri and failure states, and draws with
			// rounded corners of radius 90.
			roundedAuthorOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.auther_img)
				.showImageForEmptyUri(R.drawable.auther_img)
				.showImageOnFail(R.drawable.auther_img)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(90))
				.cacheOnDisk(true)
				.build();
		}
		return roundedAuthorOptions;
	}
	
	public DisplayImageOptions getCategoryOptions() {
		if(categoryOptions == null) {
			// Uses the same category image for loading, empty uri and failure.
			categoryOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.cate_2_normal)
				.showImageForEmptyUri(R.drawable.cate_2_normal)
				.showImageOnFail(R.drawable.cate_2_normal)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		}
		return categoryOptions;
	}
	
	public DisplayImageOptions getArtistOptions() {
		if(artistOptions == null) {
			// Uses the default artist icon for loading, empty uri and failure.
			artistOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_artist_default)
				.showImageForEmptyUri(R.drawable.icon_artist_default)
				.showImageOnFail(R.drawable.icon_artist_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		}
		return artistOptions;
	}
	
	public DisplayImageOptions getCollectOptions() {
		if(collectOptions == null) {
			// Uses the default collect icon for loading, empty uri and failure.
			collectOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_collect_default)
				.showImageForEmptyUri(R.drawable.icon_collect_default)
				.showImageOnFail(R.drawable.icon_collect_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		}
		return collectOptions;
	}
	
	public DisplayImageOptions getLoadingOptions() {
		if(loadingOptions == null) {
			// Shows skin_loading while loading, for an empty uri and on failure.
			loadingOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.skin_loading)
				.showImageForEmptyUri(R.drawable.skin_loading)
				.showImageOnFail(R.drawable.skin_loading)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		}
		return loadingOptions;
	}
	
	public DisplayImageOptions getDefaultIconOptions() {
		if(defaultIconOptions == null) {
			// Shows the default app icon for loading, empty uri and failure. SearchAdView uses it
			// for ad icons.
			defaultIconOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_melnodex_default)
				.showImageForEmptyUri(R.drawable.icon_melnodex_default)
				.showImageOnFail(R.drawable.icon_melnodex_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		}
		return defaultIconOptions;
	}
	
	public DisplayImageOptions getColorOptions() {
		if(colorOptions == null) {
			// Passes a color resource as the loading placeholder. It caches in memory but not on
			// disk.
			colorOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.color.white)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		}
		return colorOptions;
	}
	
	// 启动页大图：只显示一次，缓存到磁盘供下次启动使用，不占内存缓存
	public DisplayImageOptions getDisplayOptions() {
		if(displayOptions == null) {
			// Has no placeholder and no memory cache, and stretches to the exact view size.
			displayOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true)
				.build();
		}
		return displayOptions;
	}
	
	// 用户头像：圆形显示，默认图与头像布局中的默认图一致
	public DisplayImageOptions getAvatarOptions() {
		if(avatarOptions == null) {
			// Same setup as the author options, but uses the rounded default head image.
			avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.head_image_rounded_default)
				.showImageForEmptyUri(R.drawable.head_image_rounded_default)
				.showImageOnFail(R.drawable.head_image_rounded_default)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(90))
				.cacheOnDisk(true)
				.build();
		}
		return avatarOptions;
	}
	
	// 广告小图：按控件大小解码
	public DisplayImageOptions getThumbOptions() {
		if(thumbOptions == null) {
			// EXACTLY decodes to the target size without scaling small images up, unlike
			// EXACTLY_STRETCHED.
			thumbOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true)
				.build();
		}
		return thumbOptions;
	}
	
	// 广告大图：加载前先清空控件，不显示上一条广告的图片
	public DisplayImageOptions getAdOptions() {
		if(adOptions == null) {
			// Also stretches to the view size and caches in memory and on disk.
			adOptions = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true)
				.build();
		}
		return adOptions;
	}
}
