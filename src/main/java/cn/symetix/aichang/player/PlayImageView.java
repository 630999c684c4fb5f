/*
 * Shows a slideshow of a user's album pictures, switching every five seconds. Each initData
 * overload stops any running timer and points albumsAccount at an Account whose load it starts. An
 * ALBUM_FINISHED message then records the album count, passes index 0 to downloadPic and starts a
 * Timer. Each tick advances mReadFileIndex on the Timer thread and posts PLAY_PHOTO to handler. The
 * handler resolves that picture's tid and hands it, with this view and options, to imageloader,
 * then passes the following index to downloadPic while mCanDownload is set.
 */
package cn.symetix.aichang.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.NetWorkUtil;
import cn.symetix.aichang.utils.PlayerImageAminDisplayer;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.ToastErrorListener;
import com.garretra.kshare.requestobjs.WeiboItem;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayImageView extends ImageView {
	protected static final String TAG = "PlayImageView";
	/**
	 * The album size is captured on ALBUM_FINISHED, and startTimer will not run while it is 0.
	 */
	private int imageCount = 0;
	private List<String> list;
	/**
	 * Holds the index of the last posted picture. The first tick moves it from 0 to 1, and it
	 * becomes -1 when the album list is null or empty.
	 */
	private int mReadFileIndex = 0;
	protected static final int PLAY_PHOTO = 0;
	protected static final int ALBUM_FINISHED = 1;
	private Timer timer;
	private ImageLoader imageloader;
	private Account albumsAccount;
	private DisplayImageOptions options;
	/**
	 * When false, PLAY_PHOTO skips downloadPic for the next index; every initData overload except
	 * the String one resets it to true before loading.
	 */
	private boolean mCanDownload = true;

	public boolean isCanDownload() {
		return mCanDownload;
	}

	public void setCanDownload(boolean mCanDownload) {
		this.mCanDownload = mCanDownload;
	}

	public Account getAlbumsAccount() {
		return albumsAccount;
	}

	public PlayImageView(Context context) {
		super(context);
		imageloader = ImageLoader.getInstance();
	}

	public PlayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageloader = ImageLoader.getInstance();
	}

	public PlayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		imageloader = ImageLoader.getInstance();
	}

	private void initImageLoader() {
		if (imageloader != null) {
			imageloader.init(ImageUtil.getScreenDipConfig());

		}
	}

	public void initData(WeiboItem weibo) {
		// 初始化
		initImageLoader();
		mCanDownload = true;
		// Cancelling first stops the previous timer from posting further ticks once albumsAccount
		// is replaced.
		cancelTimer();
		this.setBackgroundDrawable(null);
		this.setImageBitmap(null);
		getAlbumsByAPI(weibo);
	}

	/**
	 * Unlike the other overloads, this one leaves the current picture and background in place
	 * until a new picture arrives.
	 */
	public void initData(String userId) {
		cancelTimer();
		mCanDownload = true;
		albumsAccount = new Account();
		albumsAccount.userId = userId;
		albumsAccount.setListener(albumListener);
		albumsAccount.load();
	}

	public void initData(Account account) {
		cancelTimer();
		mCanDownload = true;
		this.setBackgroundDrawable(null);
		this.setImageBitmap(null);
		albumsAccount = account;
		albumsAccount.setListener(albumListener);
		albumsAccount.load();
	}

	/**
	 * Builds the Account from the weibo's userName, userId and fcid before starting its load.
	 */
	private void getAlbumsByAPI(WeiboItem weibo) {
		albumsAccount = new Account(weibo.userName);
		albumsAccount.userId = weibo.userId;
		albumsAccount.setListener(albumListener);
		albumsAccount.fcid = weibo.fcid;
		albumsAccount.load();

	}

	private ToastErrorListener albumListener = new ToastErrorListener() {
		@Override
		public void onResponse(JSONObject response) {
			// The account has read its pictures by now; a reply without error starts the show.
			if (albumsAccount != null && albumsAccount.getErrorCode() == -1000) {
				handleMessage(ALBUM_FINISHED, 0);
			}
		}
	};

	/**
	 * 获取下一张展示的图片的资源
	 */
	private String getShowImageUrl(int index) {
		// Returns null for an empty album, and the handler passes that null url on to imageloader
		// unchanged.
		if (albumsAccount.albums.size() == 0)
			return null;
		int imageIndex = 0;
		// When NetWorkUtil.networkType is TYPE_MOBILE and there are more than 3 pictures, the index is
		// ignored and one of the first three is picked at random. Otherwise the index wraps, so
		// index 7 over 5 pictures gives 2.
		if (NetWorkUtil.networkType == ConnectivityManager.TYPE_MOBILE && albumsAccount.albums.size() > 3) {
			// 只显示前3张 图片
			Random random = new Random();
			imageIndex = random.nextInt(3);
		} else {
			imageIndex = index % albumsAccount.albums.size();
		}
		return albumsAccount.albums.get(imageIndex).url;
	}

	/**
	 * 尝试提前下载好图片
	 */
	private void downloadPic(int index) {
		if (albumsAccount.albums.size() == 0)
			return;
		// Wraps the same way, so an index equal to the size after the last picture targets picture
		// 0 again.
		int imageIndex = index % albumsAccount.albums.size();
		imageloader.loadImage(albumsAccount.albums.get(imageIndex).url, (ImageLoadingListener) null);
	}

	// 开启一个定时器， 每5秒换一张图片
	private void startTimer() {
		// Refuses to start a second timer, and refuses to start before ALBUM_FINISHED has set a
		// non-zero count.
		if (timer == null && imageCount > 0) {
			timer = new Timer();
			// The first run happens immediately (delay 0), and the rest follow every 5 * 1000 ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (handler == null) {
							return;
						}
						if (albumsAccount.albums == null
								|| albumsAccount.albums.size() == 0) {
							mReadFileIndex = -1;
						} else {
							// Cycles through 0 to size-1, so with 3 pictures the sequence from 0
							// is 1, 2, 0, 1. Only this counter changes on the Timer thread; view
							// work is left to handler, whose messages run on the thread that
							// created this view.
							mReadFileIndex = (mReadFileIndex < albumsAccount.albums
									.size() - 1) ? (mReadFileIndex + 1)
									: 0;
							Message msg = handler.obtainMessage();

							ULog.i(TAG, "readFile:" + mReadFileIndex);
							msg.what = PLAY_PHOTO;
							msg.arg1 = mReadFileIndex;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
					}
				}
			}, 0, 5 * 1000);
		}
	}

	/**
	 * 获取图片流并缩放
	 */
	private Bitmap getImageBitMap(List<String> list, int index) {
		// Decodes the path at the index, bounded by the screen width in both dimensions, with CROP
		// scaling. A null list, or an index at or beyond its size, yields null.
		if (list != null && index < list.size()) {
			return ImageUtil.decodeFile(list.get(index), UIUtil
					.getInstance().getmScreenWidth(), UIUtil.getInstance()
					.getmScreenWidth(), ImageUtil.ScalingLogic.CROP);
		} else {
			return null;
		}
	}

	public void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			// Nulling the field lets startTimer create a fresh timer later.
			timer = null;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case PLAY_PHOTO:
				String url = getShowImageUrl(msg.arg1);
				// Options are built once, on the first PLAY_PHOTO: CROP_BITMAP_FROM_BOTTOM is passed when
				// the view is at least as wide as it is tall, else NO_CROP_BITMAP. Later size changes do
				// not rebuild them.
				if (options == null) {
					options = ImageUtil.getNoDefaultPlayerImageAminOption((getWidth() >= getHeight())?PlayerImageAminDisplayer.CROP_BITMAP_FROM_BOTTOM:PlayerImageAminDisplayer.NO_CROP_BITMAP);
				}
				imageloader.displayImage(url, PlayImageView.this,
						options);
				if (isCanDownload()) {
					// Looks one picture ahead: showing arg1 3 hands index 4 to downloadPic, which
					// wraps it.
					downloadPic(msg.arg1 + 1);
				}
				break;
			case ALBUM_FINISHED:
				// Without albums nothing starts, so no timer runs for this account.
				if (albumsAccount == null || albumsAccount.albums == null) {
					ULog.d(TAG, "albumsAccount albums null");
					return;
				}
				imageCount = albumsAccount.albums.size();
				downloadPic(0);
				startTimer();
				break;

			}
		}
	};

	/**
	 * 消息处理
	 */
	private void handleMessage(int what, float time) {
		Message message = handler.obtainMessage();
		message.what = what;
		// The float is truncated toward zero, so 2.9 becomes an arg1 of 2.
		message.arg1 = (int) time;
		ULog.d(TAG, "downprogress" + message.arg1 + "=" + time);
		handler.sendMessage(message);
	}

}
