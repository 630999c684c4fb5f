/*
 * Shows a progress bar that callers update through updateProgress and, while started, cycles four
 * description images. A Timer started in onStart fires every five seconds on its own thread and
 * posts PLAY_PHOTO messages carrying the next index to mHandler. The handler runs playPhoto on its
 * own thread to swap the image and animate it in. onStop cancels the timer, but mPhotoIndex is
 * kept, so a restart resumes the sequence where it left off.
 */
package cn.symetix.aichang.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.entry.BaseFragment;
import cn.symetix.aichang.utils.UIUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadFragment extends BaseFragment {
	ProgressBar mProgress = null;
	ImageView mImageView = null;

	public static final int DONWLOAD_START = 3000;
	public static final int DOWNLOAD_PROCESS = 3001;
	public static final int DOWNLOAD_COMP = 3002;
	public static final int PLAY_PHOTO = 4001;

	private static final int[] PHOTOS = new int[] {
			AppResources.Drawables.des_1, AppResources.Drawables.des_2,
			AppResources.Drawables.des_3, AppResources.Drawables.des_4, };

	/**
	 * Built with the no-argument constructor, so messages are handled on the Looper of the thread
	 * that constructs the fragment, not on the Timer thread that sends them.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_PHOTO:
				playPhoto(msg.arg1);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				AppResources.Layouts.download_fragment, null);
		mProgress = (ProgressBar) root
				.findViewById(AppResources.Ids.progressbar_updown);
		mImageView = (ImageView) root
				.findViewById(AppResources.Ids.download_des_img);
		
		// Sizes the image to the full screen width and keeps the 1242:653 aspect using float
		// division; e.g. a width of 1080 gives 1080 * 0.5258 = 567.8, which is truncated to 567.
		ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
		layoutParams.width = UIUtil.getInstance().getmScreenWidth();
		layoutParams.height = (int) (UIUtil.getInstance().getmScreenWidth() * (IMAGE_HEIGHT / IMAGE_WIDTH));
		mImageView.setLayoutParams(layoutParams);

		return root;
	}
	
	private static final float IMAGE_HEIGHT = 653f;
	private static final float IMAGE_WIDTH = 1242f;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		startTimer();
	}

	@Override
	public void onStop() {
		cancelTimer();
		super.onStop();
	}

	/**
	 * Does nothing before onCreateView has set mProgress; the value goes straight to the
	 * ProgressBar, which clamps it to its own maximum.
	 */
	public void updateProgress(int progress) {
		if (mProgress != null) {
			mProgress.setProgress(progress);
		}

	}

	private int[] aniIDs = new int[] { AppResources.Anims.playmusic_alpha_in,
			AppResources.Anims.playmusic_left_in,
			AppResources.Anims.push_bottom_in,
			AppResources.Anims.playmusic_slide_left_in };
	private Random random = new Random();

	private void playPhoto(int index) {
		// Out-of-range indices are ignored; the timer wraps the index before sending, so it
		// arrives as 0 to 3.
		if (index >= 0 && index < PHOTOS.length) {
			int res = PHOTOS[index];
			if (mImageView != null) {
				mImageView.setImageResource(res);
				// Always uses the first entry of aniIDs, whatever the photo index.
				Animation animation = AnimationUtils.loadAnimation(
						mImageView.getContext(), aniIDs[0]);
				mImageView.startAnimation(animation);
			}
		}
	}

	private Timer mTimer = null;

	private void startTimer() {
		// The null check keeps repeated onStart calls to one timer. cancelTimer resets the field
		// to null so the next start builds a fresh Timer, because a cancelled Timer cannot be
		// scheduled again.
		if (mTimer == null) {
			mTimer = new Timer();
			// Cycle through the photos every five seconds
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					try {
						// Wraps before use, so the sequence runs 0, 1, 2, 3, 0. With a zero
						// initial delay, the first image appears as soon as the fragment starts.
						if (mPhotoIndex >= PHOTOS.length) {
							mPhotoIndex = 0;
						}
						Message msg = mHandler.obtainMessage();
						msg.what = PLAY_PHOTO;
						msg.arg1 = mPhotoIndex;
						// Only the index value crosses threads inside the Message; mPhotoIndex
						// itself is read and written only on the Timer thread.
						mHandler.sendMessage(msg);
						mPhotoIndex++;
					} catch (Exception e) {
					}

				}

			}, 0, 5000);
		}
	}

	private int mPhotoIndex = 0;

	public void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

	}
}
