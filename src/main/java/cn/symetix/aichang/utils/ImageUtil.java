/*
 * Factory for the Universal Image Loader settings the live-room screens share: the display options
 * (default picture, oval avatars, level and gift icons, the animated player pictures) and the two
 * loader configurations. Both configurations keep their disk cache in CommonUtil.getImageCacheDir()
 * and name each file by the MD5 of its URL, the name CommonUtil.removeImageCache looks for. Also
 * holds the bitmap helpers behind them: the oval avatar with its ring, and a sampled file decode.
 */
package cn.symetix.aichang.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;

import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.widget.OvaledCornerBitmapDisplayer;

import com.melnodex.util.chinatelecom.Md5Utils;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

public class ImageUtil {

	/** 图片在磁盘上保留一天 */
	private static final long ONE_DAY_SECONDS = 24 * 60 * 60;

	/**
	 * CROP: 解码后的图片至少铺满目标尺寸（多余部分由显示时裁掉）；FIT: 解码后的图片完整放进目标尺寸
	 */
	public enum ScalingLogic {
		CROP, FIT
	}

	/** 缓存文件名 = 地址的MD5，与 CommonUtil.removeImageCache 一致 */
	private static final FileNameGenerator MD5_NAME = new FileNameGenerator() {
		@Override
		public String generate(String imageUri) {
			return Md5Utils.md5String(imageUri);
		}
	};

	private static Context getContext() {
		try {
			return KShareApplication.getInstance().getApp();
		} catch (ACException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static DisplayImageOptions.Builder cachedBuilder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
	}

	/** 普通图片：加载中、地址为空和失败时都显示默认图 */
	public static DisplayImageOptions getDefaultOption() {
		return cachedBuilder().showImageOnLoading(AppResources.Drawables.default_my).showImageForEmptyUri(AppResources.Drawables.default_my)
				.showImageOnFail(AppResources.Drawables.default_my).build();
	}

	/** 等级图标：小图，没有默认图 */
	public static DisplayImageOptions getDefaultLevelOption() {
		return cachedBuilder().imageScaleType(ImageScaleType.NONE).build();
	}

	/** 礼物图标：保留透明，没有默认图 */
	public static DisplayImageOptions getDefaultOptionForGift() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	/** 头像：椭圆形，带默认头像 */
	public static DisplayImageOptions getOvalDefaultOption() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(AppResources.Drawables.default_ovaled)
				.showImageForEmptyUri(AppResources.Drawables.default_ovaled).showImageOnFail(AppResources.Drawables.default_ovaled)
				.displayer(new OvaledCornerBitmapDisplayer()).build();
	}

	/**
	 * 播放页/列表大图：带默认图，用 PlayerImageAminDisplayer 显示（crop 为
	 * PlayerImageAminDisplayer.NO_CROP_BITMAP 或 CROP_BITMAP_FROM_BOTTOM）
	 */
	public static DisplayImageOptions getDefaultPlayerImageAminOption(int crop) {
		return cachedBuilder().showImageOnLoading(AppResources.Drawables.default_my).showImageForEmptyUri(AppResources.Drawables.default_my)
				.showImageOnFail(AppResources.Drawables.default_my).displayer(new PlayerImageAminDisplayer(crop)).build();
	}

	/** 相册轮播：不显示默认图，换图时保留上一张 */
	public static DisplayImageOptions getNoDefaultPlayerImageAminOption(int crop) {
		return cachedBuilder().resetViewBeforeLoading(false).displayer(new PlayerImageAminDisplayer(crop)).build();
	}

	private static ImageLoaderConfiguration.Builder configBuilder(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(dm.widthPixels, dm.heightPixels)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(getDefaultOption());
	}

	/** 内存缓存按屏幕尺寸，磁盘缓存不限时 */
	public static ImageLoaderConfiguration getScreenDipConfig() {
		Context context = getContext();
		File dir = new File(CommonUtil.getImageCacheDir());
		dir.mkdirs();
		return configBuilder(context).diskCache(new UnlimitedDiskCache(dir, null, MD5_NAME)).build();
	}

	/** 同上，但磁盘缓存的图片超过一天就重新下载 */
	public static ImageLoaderConfiguration getOneDayLimitConfig() {
		Context context = getContext();
		File dir = new File(CommonUtil.getImageCacheDir());
		dir.mkdirs();
		return configBuilder(context).diskCache(new LimitedAgeDiskCache(dir, null, MD5_NAME, ONE_DAY_SECONDS)).build();
	}

	/**
	 * 把图片缩放到 width x height（任一为0时用原图尺寸），裁成椭圆，外面画一圈 lineWidth 宽的白边
	 */
	public static Bitmap getOvaledCornerBitmap(Bitmap bitmap, int lineWidth, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		if (width <= 0 || height <= 0) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// 居中铺满：按较大的缩放比缩放，多余部分在椭圆外
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		RectF oval = new RectF(0, 0, width, height);
		canvas.drawOval(oval, paint);

		if (lineWidth > 0) {
			Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
			line.setStyle(Paint.Style.STROKE);
			line.setStrokeWidth(lineWidth);
			line.setColor(Color.WHITE);
			float half = lineWidth / 2f;
			canvas.drawOval(new RectF(half, half, width - half, height - half), line);
		}
		return output;
	}

	/**
	 * 按目标尺寸抽样解码本地图片，省内存。文件不存在或不是图片时返回 null
	 */
	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
		return BitmapFactory.decodeFile(path, options);
	}

	private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		if (dstWidth <= 0 || dstHeight <= 0) {
			return 1;
		}
		final float srcAspect = (float) srcWidth / (float) srcHeight;
		final float dstAspect = (float) dstWidth / (float) dstHeight;
		// CROP 以较短的一边对齐目标，FIT 以较长的一边对齐目标
		boolean byWidth = (scalingLogic == ScalingLogic.FIT) ? srcAspect > dstAspect : srcAspect <= dstAspect;
		int ratio = byWidth ? srcWidth / dstWidth : srcHeight / dstHeight;
		int sample = 1;
		while (sample * 2 <= ratio) {
			sample *= 2;
		}
		return sample;
	}
}
