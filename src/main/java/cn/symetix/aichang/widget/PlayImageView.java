/*
 * Plays an album's images as a slideshow in this ImageView. initData loads an AlbumsAccount, and
 * albumListener reports success by posting ALBUM_FINISHED to the handler. The handler records the
 * image count, requests the first image and starts a Timer. Every 5 seconds the Timer posts
 * PLAY_PHOTO with the next index, and the handler shows that image through ImageLoader and
 * requests the one after it. The Timer thread and the handler share mReadFileIndex and
 * albumsAccount.
 */
package cn.symetix.aichang.widget;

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
import com.garretra.kshare.requestobjs.AlbumsAccount;
import com.garretra.kshare.requestobjs.AlbumListener;
import com.garretra.kshare.requestobjs.AlbumImage;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlayImageView extends ImageView
{

	protected static final String TAG = "PlayImageView";
	protected static final int PLAY_PHOTO = 0;
	protected static final int ALBUM_FINISHED = 1;
	private int imageCount =0;
	private int mReadFileIndex = 0;
	/**
	 * Controls whether each PLAY_PHOTO also requests the following image; both initData overloads
	 * reset it to true.
	 */
	private boolean mCanDownload = true;
	private ImageLoader imageloader;
	private Timer timer;
	private List<String> list;
	private AlbumsAccount albumsAccount;
	private DisplayImageOptions options;

	public PlayImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		imageloader = ImageLoader.getInstance();
	}

	public PlayImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		imageloader = ImageLoader.getInstance();
	}

	public PlayImageView(Context context)
	{
		super(context);
		imageloader = ImageLoader.getInstance();
	}

	public boolean isCanDownload()
	{
		return mCanDownload;
	}

	public void setCanDownload(boolean mCanDownload)
	{
		this.mCanDownload = mCanDownload;
	}

	public AlbumsAccount getAlbumsAccount()
	{
		return albumsAccount;
	}
	
	@SuppressWarnings("deprecation")
	private void initImageLoader()
	{
		if(imageloader != null)
		{
			imageloader.init(ImageUtil.getScreenDipConfig());
		}
	}

	/**
	 * Stops any running slideshow before loading a new account for the id; nothing is shown until
	 * the load reports success through albumListener.
	 */
	public void initData(String id)
	{
		cancelTimer();
		mCanDownload = true;
		albumsAccount = new AlbumsAccount();
		albumsAccount.albumId = id;
		albumsAccount.setListener(albumListener);
		albumsAccount.load();
	}
	
	public void initData(AlbumsAccount albums)
	{
		cancelTimer();
		mCanDownload = true;
		// Clears the current picture and background so the previous album's image does not stay
		// visible while the new one loads.
		setBackgroundDrawable(null);
		setImageBitmap(null);
		albumsAccount = albums;
		albumsAccount.setListener(albumListener);
		albumsAccount.load();
	}
	
	/**
	 * Runs on the looper of the thread that builds the view, so view updates and displayImage
	 * happen there while the Timer thread only posts messages.
	 */
	Handler handler = new Handler(){
        public void handleMessage(Message msg) {   
        	switch(msg.what)
        	{
        	case PLAY_PHOTO:
        		String showImgUrl = getShowImageUrl(msg.arg1);
        		// Built once, from the view's size at the first PLAY_PHOTO: width >= height
        		// selects CROP_BITMAP_FROM_BOTTOM, otherwise NO_CROP_BITMAP. Later size changes
        		// keep the first choice.
        		if (options == null)
				{
					options = ImageUtil.getNoDefaultPlayerImageAminOption(getWidth() >= getHeight() ? PlayerImageAminDisplayer.CROP_BITMAP_FROM_BOTTOM : PlayerImageAminDisplayer.NO_CROP_BITMAP);
				}
        		imageloader.displayImage(showImgUrl, PlayImageView.this, options);
        		if (isCanDownload())
        		{
        			// downloadPic wraps by modulo, so after the last image (index 4 of 5) it
        			// requests image 0.
        			downloadPic(msg.arg1 + 1);
				}
        		break;
        	case ALBUM_FINISHED:
        		if (albumsAccount != null && albumsAccount.images != null)
            	{
            		// imageCount must be set before startTimer, which does nothing while the count
            		// is zero.
            		imageCount = albumsAccount.images.size();
            		downloadPic(0);
            		startTimer();
            	}else
            	{
            		ULog.d(TAG, "albumsAccount albums null");
            	}
        		break;
        	}
        }   
    };
	
	private AlbumListener albumImageListener = new AlbumListener()
	{
		@Override
		public void onFinished(boolean success, int code, String msg)
		{
		}
	};

	private AlbumListener albumListener = new AlbumListener()
	{
		@Override
		public void onFinished(boolean success, int code, String msg)
		{
			if(success)
			{
				if (albumsAccount != null)
				{
					// Posts through the handler rather than starting playback here, so that work
					// runs on the handler's thread.
					handleMessage(ALBUM_FINISHED,0);
				}
			}
		}
	};

	private void getPlayPicByAPI(AlbumsAccount albums)
	{
		if(albums.images.size() == 0)
		{
			return;
		}

		for(AlbumImage image :albums.images)
		{
			image.setListener(albumImageListener);
			image.load();
		}
	}

	/**
	 * 启动timer
	 */
	private void startTimer()
	{
		// While a timer exists, repeat calls do nothing until cancelTimer clears it.
		if(timer == null && imageCount > 0)
		{
			timer = new Timer();  
			//延迟0s后开始运行，每5秒切换一张图片
	        timer.schedule(new TimerTask() 
	        {
				@Override
				public void run()
				{
					try
					{
						if(handler == null)
						{
							return;
						}
						if(albumsAccount.images == null || albumsAccount.images.size() == 0)
						{
							mReadFileIndex = -1;
							return;
						}
						// Steps the index and wraps it: with 4 images, 3 becomes 0 and 1 becomes
						// 2.
						mReadFileIndex = (mReadFileIndex >= albumsAccount.images.size()-1 )?0:mReadFileIndex+1;
						Message msg=handler.obtainMessage();
						ULog.i(TAG, "readFile:"+mReadFileIndex);
						msg.what = PLAY_PHOTO;
						msg.arg1 = mReadFileIndex;
						handler.sendMessage(msg);	
					} catch (Exception e)
					{
					}
				}
			}, 0, 5000);
	          
		}	
	}
	
	private Bitmap getImageBitMap(List<String> list, int index)
	{
		if (list == null)
		{
			return null;
		}
		if (index >= list.size())
		{
			return null;
		}
		return ImageUtil.decodeFile(list.get(index),UIUtil.getInstance().getmScreenWidth(),UIUtil.getInstance().getmScreenWidth(),ImageUtil.ScalingLogic.CROP);
	}
	private String getShowImageUrl(int index)
	{
		if(albumsAccount.images.size() == 0)
		{
			return null;
		}
		if(NetWorkUtil.networkType == ConnectivityManager.TYPE_MOBILE)
		{
			// On a mobile connection with more than 3 images, one of the first three is picked at
			// random. Otherwise the index is taken modulo the count, so index 7 with 5 images
			// gives 2.
			int imageIndex = (albumsAccount.images.size() > 3) ? new Random().nextInt(3) : index % albumsAccount.images.size(); 
			return  albumsAccount.images.get(imageIndex).url;
		}else
		{
			int imageIndex = (index)%(albumsAccount.images.size());
			return albumsAccount.images.get(imageIndex).url;
		}
	}
	public void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			// A cancelled java.util.Timer cannot be scheduled again, so clearing the field lets
			// startTimer create a fresh one.
			timer = null;
		}
	}
	
	private void downloadPic(int index)
	{
		if(albumsAccount.images.size() == 0)
		{
			return;
		}
		int imageIndex = index % albumsAccount.images.size();
		// Requests the image without a listener, ahead of the PLAY_PHOTO that will display it.
		imageloader.loadImage(albumsAccount.images.get(imageIndex).url, (ImageLoadingListener) null);
	}
	private void handleMessage(int what ,float progress)
	{
    	// The float progress is truncated into arg1; the ALBUM_FINISHED post passes 0.
    	Message msg = handler.obtainMessage();

		msg.what = what;
		msg.arg1 = (int)progress;
		ULog.d(TAG, "downprogress" + msg.arg1 + "=" + progress);
		handler.sendMessage(msg);
	}
}
