package com.melnodex.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.DirManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.util.log.Logger;

/**
 * 裁剪图片页面(自定义启动画面用): 拖动、缩放、旋转图片, 取裁剪框内的部分.
 * intent: data 为图片 Uri; "aspectX"/"aspectY" 裁剪框比例, "outputX"/"outputY" 输出尺寸,
 * "outputFormat" 输出格式(Bitmap.CompressFormat 名称), "return-data" 是否同时返回小图.
 * 结果: RESULT_OK, data 为裁剪后图片文件的 file:// Uri(return-data 为 true 时另有 "data" 位图).
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "CropImageActivity";

	private CropView cropView;
	private View progressLayout;
	private Bitmap source;
	private int outputX;
	private int outputY;
	private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
	private boolean returnData;
	private boolean saving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);

		Intent intent = getIntent();
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		outputX = intent.getIntExtra("outputX", 0);
		outputY = intent.getIntExtra("outputY", 0);
		returnData = intent.getBooleanExtra("return-data", false);
		String format = intent.getStringExtra("outputFormat");
		if (format != null) {
			try {
				outputFormat = Bitmap.CompressFormat.valueOf(format);
			} catch (IllegalArgumentException e) {
				outputFormat = Bitmap.CompressFormat.JPEG;
			}
		}

		source = loadBitmap(intent.getData());
		if (source == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		cropView = new CropView(this, source, aspectX, aspectY);
		ViewGroup container = (ViewGroup) findViewById(R.id.cropimg_imageview);
		container.addView(cropView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		progressLayout = findViewById(R.id.cropimg_progresslayout);
		progressLayout.setVisibility(View.GONE);
		findViewById(R.id.cropimg_okbtn).setOnClickListener(this);
		findViewById(R.id.cropimg_cancelbtn).setOnClickListener(this);
		findViewById(R.id.cropimg_rotateleft).setOnClickListener(this);
		findViewById(R.id.cropimg_rotateright).setOnClickListener(this);
		findViewById(R.id.cropimg_zoomin).setOnClickListener(this);
		findViewById(R.id.cropimg_zoomout).setOnClickListener(this);
	}

	// 按屏幕大小采样读入, 避免大图占用过多内存
	private Bitmap loadBitmap(Uri uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();

			int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
					getResources().getDisplayMetrics().heightPixels);
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (Exception e) {
			Logger.error(TAG, "load image failed: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (saving) {
			return;
		}
		switch (v.getId()) {
			case R.id.cropimg_okbtn:
				saveCrop();
				break;
			case R.id.cropimg_cancelbtn:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.cropimg_rotateleft:
				cropView.rotate(-90);
				break;
			case R.id.cropimg_rotateright:
				cropView.rotate(90);
				break;
			case R.id.cropimg_zoomin:
				cropView.zoom(1.25f);
				break;
			case R.id.cropimg_zoomout:
				cropView.zoom(0.8f);
				break;
		}
	}

	private void saveCrop() {
		final RectF frame = cropView.getFrame();
		if (frame.width() <= 0 || frame.height() <= 0) {
			return;
		}
		final Matrix matrix = new Matrix(cropView.getImageMatrix());
		final int width = outputX > 0 ? outputX : Math.round(frame.width());
		final int height = outputY > 0 ? outputY : Math.round(frame.height());
		saving = true;
		progressLayout.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				File file = null;
				Bitmap cropped = null;
				try {
					// 把裁剪框内的画面按输出尺寸画到新位图上
					cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(cropped);
					canvas.drawColor(Color.BLACK);
					canvas.scale(width / frame.width(), height / frame.height());
					canvas.translate(-frame.left, -frame.top);
					canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

					String ext = outputFormat == Bitmap.CompressFormat.PNG ? ".png" : ".jpg";
					file = new File(DirManager.getDir(6), "crop_" + System.currentTimeMillis() + ext);
					FileOutputStream out = new FileOutputStream(file);
					cropped.compress(outputFormat, 95, out);
					out.flush();
					out.close();
				} catch (Exception e) {
					Logger.error(TAG, "save crop failed: " + e);
					file = null;
				} catch (OutOfMemoryError e) {
					Logger.error(TAG, "save crop out of memory");
					file = null;
				}
				final File result = file;
				final Bitmap data = cropped;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onCropSaved(result, data);
					}
				});
			}
		}.start();
	}

	private void onCropSaved(File file, Bitmap cropped) {
		saving = false;
		if (isFinishing()) {
			return;
		}
		progressLayout.setVisibility(View.GONE);
		if (file == null) {
			Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.setData(Uri.fromFile(file));
		if (returnData && cropped != null) {
			// 通过 intent 只能带小图
			int w = Math.min(cropped.getWidth(), 256);
			int h = Math.max(1, cropped.getHeight() * w / cropped.getWidth());
			data.putExtra("data", Bitmap.createScaledBitmap(cropped, w, h, true));
		}
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 显示图片和裁剪框: 拖动移动图片, 双指缩放, 框外区域变暗.
	 */
	private static class CropView extends View {
		private final Bitmap bitmap;
		private final int aspectX;
		private final int aspectY;
		private final Matrix matrix = new Matrix();
		private final RectF frame = new RectF();
		private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint maskPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final ScaleGestureDetector scaleDetector;
		private float lastX;
		private float lastY;
		private boolean initialized;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			maskPaint.setColor(0x99000000);
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					zoom(detector.getScaleFactor());
					return true;
				}
			});
		}

		RectF getFrame() {
			return new RectF(frame);
		}

		Matrix getImageMatrix() {
			return matrix;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// 裁剪框取控件的 90%, 有比例时按比例
			float maxW = w * 0.9f;
			float maxH = h * 0.9f;
			float fw = maxW;
			float fh = maxH;
			if (aspectX > 0 && aspectY > 0) {
				fh = maxW * aspectY / aspectX;
				if (fh > maxH) {
					fh = maxH;
					fw = maxH * aspectX / aspectY;
				}
			}
			frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2);
			if (!initialized) {
				// 初始让图片刚好盖满裁剪框
				float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
				matrix.reset();
				matrix.postScale(scale, scale);
				matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
						frame.centerY() - bitmap.getHeight() * scale / 2);
				initialized = true;
			}
		}

		void zoom(float factor) {
			matrix.postScale(factor, factor, frame.centerX(), frame.centerY());
			invalidate();
		}

		void rotate(float degrees) {
			matrix.postRotate(degrees, frame.centerX(), frame.centerY());
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
						matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
						invalidate();
					}
					lastX = event.getX();
					lastY = event.getY();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// 抬起一指后从剩下的手指继续拖动
					int index = event.getActionIndex() == 0 ? 1 : 0;
					lastX = event.getX(index);
					lastY = event.getY(index);
					break;
			}
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			Path mask = new Path();
			mask.setFillType(Path.FillType.EVEN_ODD);
			mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			mask.addRect(frame, Path.Direction.CW);
			canvas.drawPath(mask, maskPaint);
			canvas.drawRect(frame, framePaint);
		}
	}
}
