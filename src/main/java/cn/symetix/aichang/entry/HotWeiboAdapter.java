/*
 * Lays out posts two per row for a ListView, leaving the first list item to a header that the
 * fragment fills through createHolder and showWeibo. Row positions map to list indices by skipping
 * index 0, so 6 items give a header plus rows holding indices 1–2, 3–4 and 5. Each filled slot
 * shows a face image, a level badge, the song name, a count (prefixed for INVITE or HECHANG
 * posts), an auth icon and a video marker. Tapping a face opens the player for that post. Holders
 * are cached in each row view's tag, and the top area's height is set once from the screen width.
 */
package cn.symetix.aichang.entry;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.player.PlayerActivity;
import cn.symetix.aichang.room.SimpleLiveRoomActivity;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.PlayerImageAminDisplayer;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.BaseRequest;
import com.garretra.kshare.requestobjs.LevelImageUrl;
import com.garretra.kshare.requestobjs.LevelImageUrl.ImageSize;
import com.garretra.kshare.requestobjs.RoomInfo;
import com.garretra.kshare.requestobjs.WeiboItem;

public class HotWeiboAdapter extends ArrayListAdapter<WeiboItem> implements View.OnClickListener {
	
	private static final String TAG = "HotWeiboAdapter";
	private ImageLoader imgLoader;
	private Activity activity;
	/**
	 * options is used for face images; levelOptions is used for auth icons and, in showWeibo, for
	 * the level badge.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(PlayerImageAminDisplayer.CROP_BITMAP_FROM_BOTTOM);
	DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	/**
	 * Private and never assigned after this, so showWeibos always takes its unshifted index
	 * mapping.
	 */
	private boolean showback = false;
	public HotWeiboAdapter(Activity parent,String from){
		super(parent);		
		activity = parent;
		imgLoader = ImageLoader.getInstance();
		mFrom = from;
	}
	
	/**
	 * Passed to PlayerActivity.launch when a face is tapped; the fragment supplies "hanmai" or
	 * "jingxuan".
	 */
	public String mFrom = "";

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a holder tag is treated like a missing view and is re-inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(AppResources.Layouts.item_hot_weibo, null);
			holder = createHolder(convertView,true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Reset first because row views are recycled; only the last row shows the footer.
		holder.footer.setVisibility(View.GONE);
		if (position == getCount() - 1) {
			holder.footer.setVisibility(View.VISIBLE);
		}
		showWeibos(holder, position);
		return convertView;
	}
	

	@Override
	public int getCount() {
		// Rounds up so an odd leftover item gets its own row: with mList of 6, getListSize is 5,
		// and (5+1)/2 gives 3 rows.
		int count = (getListSize() + 1)/2;
		ULog.d(TAG, "mList.size() = "+ mList.size());
		return count;
	}
	
	/**
	 * 列表大小，不含首条
	 * @return
	 */
	public int getListSize(){
		// An empty list gives 0 rather than -1, so getCount is also 0.
		if (mList.size() == 0) return 0;
		return mList.size()-1;
	}
	
	/**
	 * 根据去除首条以后的位置获取对应的对象
	 * @param position
	 * @return
	 */
	public WeiboItem getWeibo(int position){
		// Position 0 here is list index 1; a position past the end returns null.
		int index = position+1;
		if (index < mList.size()) {			
			return mList.get(index);
		}
		return null;
	}
	
	private void showWeibos(ViewHolder holder, int position) {
		ULog.d(TAG, "showWeibos 001 ; position: "+position);
		View[] items = { holder.item1, holder.item2 };
		ImageView[] images = { holder.image01, holder.image02 };
		ImageView[] sexs = { holder.sex01, holder.sex02 };
		ImageView[] grades = { holder.grade01, holder.grade02 };
		ImageView[] authIcons = { holder.authIcon1, holder.authIcon2 };
		ImageView[] videoIcons = { holder.videoIcon1, holder.videoIcon2 };
		TextView[] titles = { holder.title01, holder.title02 };
		TextView[] nums = { holder.peopleNum1, holder.peopleNum2 };
		ULog.d(TAG, "showWeibos 002 ; position: "+position);
		// Clears both slots of the recycled row before they are filled; this is skipped only for
		// row 0 when showback is set.
		for (int i = 0; i < images.length; i++) {
			items[i].setVisibility(View.VISIBLE);
			if (!showback || position != 0) {
				images[i].setImageBitmap(null);
				images[i].setBackgroundResource(AppResources.Drawables.default_my);
				titles[i].setVisibility(View.GONE);
				sexs[i].setVisibility(View.GONE);
				grades[i].setVisibility(View.GONE);
			}
		}
		ULog.d(TAG, "showWeibos 003 ; position: "+position);
		WeiboItem[] showItems = new WeiboItem[2];
		int size = getListSize();
		// Without showback, row p takes positions 2p and 2p+1, i.e. list indices 2p+1 and 2p+2.
		// For example, row 2 with 6 items takes positions 4 and 5; since 5 is not below size 5,
		// the second slot stays empty. With showback, row 0's first slot is left blank and later
		// positions shift back by one, so row 1 takes positions 1 and 2.
		for (int i = 0; i < showItems.length; i++) {
			if (i == 0 && showback && position == 0) {
				showItems[i] = null;
			} else if (showback) {
				int index = position * 2 + i -1;
				if (index < size) {					
					showItems[i] = getWeibo(index);
				} else {
					showItems[i] = null;
				}
			} else {
				int index = position * 2 + i;
				if (index < size) {
					showItems[i] = getWeibo(index);
				} else {
					showItems[i] = null;
				}
			}
		}
		ULog.d(TAG, "showWeibos 004 ; position: "+position);
		for (int i = 0; i < showItems.length; i++) {
			WeiboItem weibo = showItems[i];
			// INVISIBLE rather than GONE keeps the empty half's space, so a lone item stays in the
			// left column.
			if (weibo == null) {
				items[i].setVisibility(View.INVISIBLE);
				continue;
			}
			titles[i].setVisibility(View.VISIBLE);
			// setSex assigns the gender drawable, but the icon itself stays hidden.
			sexs[i].setVisibility(View.GONE);
			grades[i].setVisibility(View.VISIBLE);
			
			setSex(sexs[i], weibo);
			
			imgLoader.displayImage(LevelImageUrl.getUrl(ImageSize.SIM, Integer.valueOf(weibo.level).intValue()), grades[i]);
			imgLoader.displayImage(weibo.face, images[i],options);
			String num = weibo.listenedCount;
			// INVITE and HECHANG posts get a label string prepended to the count; other kinds show
			// the bare listenedCount.
			switch (weibo.getKind()) {
			case INVITE:
				num = mContext.getResources().getString(AppResources.Strings.hot_invate) + num;
				break;
			case HECHANG:
				num = mContext.getResources().getString(AppResources.Strings.hot_hechang) + num;
				break;
			default:
				break;
			}
			// The tag carries the post to onClick, which launches the player with it.
			images[i].setTag(weibo);
			titles[i].setText(weibo.songName);
			images[i].setOnClickListener(this);
			nums[i].setText(num);
			
			// The auth icon appears only for a non-empty auth, and its background is loaded from
			// weibo.icon.
			if(!TextUtils.isEmpty(weibo.auth)){
				ImageLoaderUtil.displayImageBg(authIcons[i],weibo.icon, levelOptions);
				authIcons[i].setVisibility(View.VISIBLE);
			}else{
				authIcons[i].setVisibility(View.GONE);
			}
			
			if(weibo.getMediaType() == WeiboItem.MediaType.Video)
				videoIcons[i].setVisibility(View.VISIBLE);
			else
				videoIcons[i].setVisibility(View.GONE);
			
		}
		ULog.d(TAG, "showWeibos 005 ; position: "+position);
	}
	
	/**
	 * @param image
	 * @param weibo
	 */
	private void setSex(ImageView image,WeiboItem weibo){
		if(weibo.gender == 1)
			image.setImageResource(AppResources.Drawables.zone_image_boy);
		else
			image.setImageResource(AppResources.Drawables.zone_image_girl);
	}
	
	/**
	 * @param holder
	 * @param weibo
	 */
	public void showWeibo(ViewHolder holder, WeiboItem weibo) {
		// Fills only the first slot, for the fragment's header; a null post leaves the holder
		// untouched.
		if (weibo == null) {
			return;
		}
		holder.title01.setVisibility(View.VISIBLE);
		holder.sex01.setVisibility(View.GONE);
		
		setSex(holder.sex01, weibo);
		imgLoader.displayImage(LevelImageUrl.getUrl(ImageSize.SIM, Integer.valueOf(weibo.level).intValue()), holder.grade01, levelOptions);
		imgLoader.displayImage(weibo.face, holder.image01,options);
		String num = weibo.listenedCount;
		switch (weibo.getKind()) {
		case INVITE:
			num = mContext.getResources().getString(AppResources.Strings.hot_invate) + num;
			break;
		case HECHANG:
			num = mContext.getResources().getString(AppResources.Strings.hot_hechang) + num;
			break;
		default:
			break;
		}
		holder.image01.setTag(weibo);
		holder.title01.setText(weibo.songName);
		holder.peopleNum1.setText(num);
		holder.image01.setOnClickListener(this);
		
		// The header never shows the list footer.
		holder.footer.setVisibility(View.GONE);
		
		if(!TextUtils.isEmpty(weibo.auth)){
			ImageLoaderUtil.displayImageBg(holder.authIcon1,weibo.icon, levelOptions);
			holder.authIcon1.setVisibility(View.VISIBLE);
		}else{
			holder.authIcon1.setVisibility(View.GONE);
		}
		
		if(weibo.getMediaType() == WeiboItem.MediaType.Video)
			holder.videoIcon1.setVisibility(View.VISIBLE);
		else
			holder.videoIcon1.setVisibility(View.GONE);
	}
	/**
	 * 热门条目
	 */
	private int item_height = -1;
	private void initHolderHeight(View layout){
		// Computed once and cached as 188/480 of the screen width in integer arithmetic, e.g. 480
		// gives 188 and 720 gives 282.
		if(item_height < 0)
			item_height = UIUtil.getInstance().getmScreenWidth()*188/480;
		View itemTop = layout.findViewById(AppResources.Ids.weibo_item_layout_top);
		ViewGroup.LayoutParams layoutParams = itemTop.getLayoutParams();
		layoutParams.height = item_height;
		itemTop.setLayoutParams(layoutParams);
		ULog.d(TAG, "item_height: "+item_height);
	}
	
	/**
	 * initHeight is true for list rows and false for the header, which gets its own height from
	 * the fragment.
	 */
	public ViewHolder createHolder(View layout,Boolean initHeight) {
		
		ViewHolder holder = new ViewHolder();
		if (initHeight) {			
			initHolderHeight(layout);
		}
		
		holder.item1 = layout.findViewById(AppResources.Ids.weibo_item_01);
		holder.item2 = layout.findViewById(AppResources.Ids.weibo_item_02);
		holder.image01 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_image_01);
		holder.image02 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_image_02);
		
		holder.grade01 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_grade_btn_01);
		holder.grade02 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_grade_btn_02);
		
		holder.authIcon1 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_auth_btn_01);
		holder.authIcon2 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_auth_btn_02);
		holder.sex01 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_sex_btn_01);
		holder.sex02 = (ImageView) layout.findViewById(AppResources.Ids.weibo_item_sex_btn_02);
		// The gender icons start hidden, and both showWeibos and showWeibo keep them hidden.
		holder.sex01.setVisibility(View.GONE);
		holder.sex02.setVisibility(View.GONE);
		
		holder.title01 = (TextView) layout.findViewById(AppResources.Ids.weibo_item_text_01);
		holder.title02 = (TextView) layout.findViewById(AppResources.Ids.weibo_item_text_02);
		
		holder.peopleNum1 = (TextView) layout.findViewById(AppResources.Ids.weibo_item_num_01);
		holder.peopleNum2 = (TextView) layout.findViewById(AppResources.Ids.weibo_item_num_02);
		
		//是否是视频
		holder.videoIcon1 = (ImageView) layout.findViewById(AppResources.Ids.weibo_video_icon_01);
		holder.videoIcon2 = (ImageView) layout.findViewById(AppResources.Ids.weibo_video_icon_02);
		
		holder.footer = layout.findViewById(AppResources.Ids.listview_item_footer);
		return holder;
	}

	/**
	 * Views for the two slots of one row plus the footer, found once per inflated row and kept in
	 * its tag.
	 */
	class ViewHolder {
		View item1;
		View item2;
		ImageView image01;
		ImageView image02;
		ImageView grade01;
		ImageView grade02;
		public ImageView authIcon1;
		public ImageView authIcon2;
		
		ImageView sex01;
		ImageView sex02;
		TextView title01;
		TextView title02;
		public TextView peopleNum1;
		public TextView peopleNum2;
		View footer; 
		public ImageView videoIcon1;
		public ImageView videoIcon2;
	}

	private static final int ITEMS = 2;
	private static final int ITEM_MARGE = 20;

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		ULog.d(TAG, "onClick: "+viewId +"; hot_item_01: "+AppResources.Ids.weibo_item_image_01+"; hot_item_02: "+AppResources.Ids.weibo_item_image_02);
		// Only the two face images react to taps, and the type of their tag decides which screen
		// opens.
		if (viewId == AppResources.Ids.weibo_item_image_01 || viewId == AppResources.Ids.weibo_item_image_02) {
			Object tag = view.getTag();
			ULog.d(TAG, "obj: "+tag);
			if (tag instanceof WeiboItem) {
				PlayerActivity.launch(activity, (WeiboItem) tag,mFrom);
			}
			if(tag instanceof BaseRequest) {
				
			}
			if(tag instanceof RoomInfo) {
				// A live room is opened with the current download progress, or with -1 when no
				// download is running.
				int progress = -1;
				if(DownloadService.isDonwloading)
					progress =  DownloadService.mProgress;
				SimpleLiveRoomActivity.launch(activity, (RoomInfo) tag,progress);
			}
		}
	}

}
