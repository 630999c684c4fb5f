package com.melnodex.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.util.WavDataProcess;

/**
 * 录制和截取铃声时的波形图, 数据取自 WavDataProcess.getDrawData.
 * <ul>
 * <li>recording: 录音中, 一屏显示最近 SCREEN_SAMPLES 个采样, 不足一屏时从左边画到相应宽度;</li>
 * <li>animation: 录音开始/暂停时的过渡, 按 addWaveformPoint 加入的最后一个点画;</li>
 * <li>rec_pause, listen_play, listen_pause: 整段录音缩放到全宽, 试听时画播放位置;</li>
 * <li>edit_play, edit_pause: 整段波形, 开始和结束位置之间为选中区间, 区间外变灰.</li>
 * </ul>
 * 位置(开始, 结束, 播放)都是视图内的横坐标(像素).
 */
public class WaveformView extends View {

	/** 绘制状态 */
	public enum DrawState {
		recording, rec_pause, animation, listen_play, listen_pause, edit_play, edit_pause
	}

	/** 波形上的触摸: 按下时回调位置, 拖动时回调位置, 抬起时回调点击; 每次绘制时回调 onPlaybackUpdate */
	public interface WaveformListener {
		void onTouchDown(float x);

		void onPlaybackTick(float x);

		void onWaveformTap();

		/** 每画一帧回调一次, 录音或试听时据此刷新播放位置并再次重绘 */
		void onPlaybackUpdate();
	}

	/** 录音时一屏显示的采样数(与 MakeRingRecordFragment 的动画计算一致) */
	private static final int SCREEN_SAMPLES = 11025;

	private static final int COLOR_WAVE = 0xFFFF6600;
	private static final int COLOR_WAVE_UNSELECTED = 0xFFBBBBBB;
	private static final int COLOR_BASELINE = 0xFFDDDDDD;
	private static final int COLOR_MARKER = 0xFFE65C00;
	private static final int COLOR_PLAYBACK = 0xFF33AAFF;

	private WavDataProcess wavData;
	private WaveformListener listener;
	private DrawState drawState = DrawState.rec_pause;
	private int startPos = 0;
	/** -1 表示还没设置, 按视图宽度处理 */
	private int endPos = -1;
	private int playbackPos = -1;

	// 过渡动画的最后一个点: 从第 animBegin 块开始的数据画到 [0, animX]
	private float animX;
	private int animBegin;
	private boolean hasAnimPoint;

	private final Paint wavePaint = new Paint();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float[] lines = new float[0];

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setStrokeWidth(1);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics()));
	}

	public void setWavDataProcess(WavDataProcess wavData) {
		this.wavData = wavData;
		invalidate();
	}

	public void setListener(WaveformListener listener) {
		this.listener = listener;
	}

	public void setDrawState(DrawState state) {
		if (state == DrawState.animation) {
			hasAnimPoint = false;
		}
		drawState = state;
		invalidate();
	}

	public void setStartPos(int x) {
		startPos = x;
		invalidate();
	}

	public void setEndPos(int x) {
		endPos = x;
		invalidate();
	}

	/** @param x 播放位置, -1 表示不画 */
	public void setPlayback(int x) {
		playbackPos = x;
		invalidate();
	}

	/**
	 * 过渡动画的一帧: 从第 beginBlock 块起的录音数据画在 [0, x] 宽度内.
	 */
	public void addWaveformPoint(float x, int beginBlock) {
		animX = x;
		animBegin = Math.max(0, beginBlock);
		hasAnimPoint = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (listener != null) {
			listener.onPlaybackUpdate();
		}
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cy = height / 2f;
		wavePaint.setColor(COLOR_BASELINE);
		canvas.drawLine(0, cy, width, cy, wavePaint);
		if (wavData == null || wavData.getSampleCount() <= 0) {
			return;
		}

		switch (drawState) {
		case recording:
			drawRecording(canvas, width, cy);
			break;
		case animation:
			if (hasAnimPoint) {
				drawWave(canvas, wavData.getDrawData(animBegin, 0, width), 0, animX, cy, -1, -1);
			} else {
				drawRecording(canvas, width, cy);
			}
			break;
		case rec_pause:
		case listen_play:
		case listen_pause:
			drawWave(canvas, wavData.getDrawData(0, 0, width), 0, width, cy, -1, -1);
			drawPlayback(canvas, height);
			break;
		case edit_play:
		case edit_pause: {
			int end = endPos < 0 ? width : endPos;
			drawWave(canvas, wavData.getDrawData(0, 0, width), 0, width, cy, startPos, end);
			linePaint.setColor(COLOR_MARKER);
			canvas.drawLine(startPos, 0, startPos, height, linePaint);
			canvas.drawLine(end, 0, end, height, linePaint);
			drawPlayback(canvas, height);
			break;
		}
		default:
			break;
		}
	}

	private void drawRecording(Canvas canvas, int width, float cy) {
		long sampleCount = wavData.getSampleCount();
		int blockSize = wavData.getBlockBufferSize();
		if (sampleCount <= 0 || blockSize <= 0) {
			return;
		}
		if (sampleCount < SCREEN_SAMPLES) {
			float span = width * (sampleCount / (float) SCREEN_SAMPLES);
			drawWave(canvas, wavData.getDrawData(0, 0, Math.max(1, (int) span)), 0, span, cy, -1, -1);
		} else {
			int begin = (int) ((sampleCount - SCREEN_SAMPLES) / blockSize);
			drawWave(canvas, wavData.getDrawData(begin, 0, width), 0, width, cy, -1, -1);
		}
	}

	private void drawPlayback(Canvas canvas, int height) {
		if (playbackPos >= 0) {
			linePaint.setColor(COLOR_PLAYBACK);
			canvas.drawLine(playbackPos, 0, playbackPos, height, linePaint);
		}
	}

	/**
	 * 把 data 均匀铺在 [left, right] 上, 每个值画一条以中线对称的竖线.
	 * selStart/selEnd 不为 -1 时, 区间外的竖线用灰色.
	 */
	private void drawWave(Canvas canvas, short[] data, float left, float right, float cy, int selStart,
			int selEnd) {
		if (data == null || data.length == 0 || right <= left) {
			return;
		}
		float scale = cy * 0.9f / 32768f;
		float step = (right - left) / data.length;
		boolean selection = selStart >= 0 && selEnd >= 0;
		for (int pass = 0; pass < (selection ? 2 : 1); pass++) {
			// pass 0: 选中(或全部)的部分, pass 1: 区间外的部分
			int count = 0;
			if (lines.length < data.length * 4) {
				lines = new float[data.length * 4];
			}
			for (int i = 0; i < data.length; i++) {
				float x = left + i * step;
				boolean inside = !selection || (x >= selStart && x <= selEnd);
				if (inside != (pass == 0)) {
					continue;
				}
				float amplitude = Math.max(1f, Math.abs((int) data[i]) * scale);
				lines[count++] = x;
				lines[count++] = cy - amplitude;
				lines[count++] = x;
				lines[count++] = cy + amplitude;
			}
			wavePaint.setColor(pass == 0 ? COLOR_WAVE : COLOR_WAVE_UNSELECTED);
			canvas.drawLines(lines, 0, count, wavePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 录音中和过渡动画时不响应
		if (listener == null || drawState == DrawState.recording || drawState == DrawState.animation) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			listener.onTouchDown(event.getX());
			return true;
		case MotionEvent.ACTION_MOVE:
			listener.onPlaybackTick(event.getX());
			return true;
		case MotionEvent.ACTION_UP:
			listener.onWaveformTap();
			return true;
		default:
			return true;
		}
	}
}
