/*
 * Lays out rooms two per row and skips the first room, which the fragment shows in a separate
 * header. getCount and getRoom both work on the list minus its first element. showRooms maps each
 * row position to two indices into that shortened list, with an optional empty leading slot when
 * showback is set. getView reuses tagged rows, hides the footer except on the last row and fills
 * the slots. Tapping a room image opens the room screen along with the current download progress.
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
import cn.symetix.aichang.room.SimpleLiveRoomActivity;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.PlayerImageAminDisplayer;
import cn.symetix.aichang.utils.UIUtil;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.RoomInfo;

public class HotRoomAdapter extends ArrayListAdapter<RoomInfo> implements View.OnClickListener {

	private static final String TAG = HotRoomAdapter.class.getName();
	private static final int ITEM_MARGE = 20;
	private static final int ITEMS = 2;
	/**
	 * Cover image options, passed to the image loader for every slot and for the header.
	 */
	DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(PlayerImageAminDisplayer.CROP_BITMAP_FROM_BOTTOM);
	DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
	private ImageLoader imgLoader;
	private Activity activity;
	private boolean showback = false;
	/**
	 * Cached pixel height of a row's top area; it stays -1 until the first row is inflated, and
	 * the value is then reused for all rows.
	 */
	private int item_height = -1;

	public HotRoomAdapter(Activity context) {
		super(context);
		this.activity = context;
		this.imgLoader = ImageLoader.getInstance();
	}

	public HotRoomAdapter(Activity context, boolean showback) {
		super(context);
		this.activity = context;
		this.imgLoader = ImageLoader.getInstance();
		this.showback = showback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A recycled view without a holder tag is treated like no view and inflated again, since
		// the cast below needs a ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(AppResources.Layouts.item_hot_room, null);
			holder = createHolder(convertView, true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reset first, because a recycled row may still show the footer from an earlier last
		// position.
		holder.footer.setVisibility(View.GONE);
		if (position == getCount() - 1)
			holder.footer.setVisibility(View.VISIBLE);

		showRooms(holder, position);

		return convertView;
	}

	@Override
	public int getCount() {
		ULog.d(TAG, "mList.size() = " + mList.size());
		// Ceiling division by two of the displayed rooms plus the optional leading slot. For
		// example, 6 rooms give getListSize 5, so (5+0+1)/2 = 3 rows; with showback, (5+1+1)/2 = 3
		// rows as well.
		return (getListSize() + (showback ? 1 : 0) + ITEMS - 1) / ITEMS;
	}

	public int getListSize() {
		// Count without the first room, which belongs to the header; an empty list gives 0 rather
		// than -1.
		return mList.size() == 0 ? 0 : mList.size() - 1;
	}

	/**
	 * Position is an index into the shortened list, so this reads mList one place further on; past
	 * the end it returns null.
	 */
	public RoomInfo getRoom(int position) {
		if ((position + 1) < mList.size())
			return mList.get(position + 1);
		return null;
	}

	private void showRooms(ViewHolder holder, int position) {
		View[] item = { holder.item1, holder.item2 };
		ImageView[] images = { holder.image01, holder.image02 };
		ImageView[] types = { holder.type01, holder.type02 };
		ImageView[] grades = { holder.grade01, holder.grade02 };
		ImageView[] authIconList = { holder.authIcon1, holder.authIcon2 };
		TextView[] titles = { holder.title01, holder.title02 };
		TextView[] peopleNums = { holder.peopleNum1, holder.peopleNum2 };
		// Resets both slots of a recycled row to the placeholder state; on the first row with
		// showback the reset is skipped for both slots.
		for (int i = 0; i < images.length; i++) {
			item[i].setVisibility(View.VISIBLE);
			if (showback && position == 0)
				continue;
			images[i].setImageBitmap(null);
			images[i].setBackgroundResource(AppResources.Drawables.default_my);
			titles[i].setVisibility(View.GONE);
			grades[i].setVisibility(View.GONE);
			types[i].setVisibility(View.GONE);
		}

		RoomInfo room[] = new RoomInfo[ITEMS];
		final int size = getListSize();
		for (int i = 0; i < room.length; i++) {
			// The first slot of the first row stays empty when showback is set.
			if (i == 0 && showback && position == 0) {
				room[i] = null;
				continue;
			}

			if (showback) {
				// Shifted back by one for the leading empty slot. With showback, row 0 slot 1
				// gives index 0 and row 1 slot 0 gives index 1, which getRoom reads as mList[1]
				// and mList[2].
				int index = position * ITEMS + i - 1;
				if (index < size)
					room[i] = getRoom(index);
				else
					room[i] = null;
			} else {
				// Without showback, row p covers indices 2p and 2p+1; for example, row 2 shows
				// indices 4 and 5, which are mList[5] and mList[6].
				int index = position * ITEMS + i;
				if (index < size)
					room[i] = getRoom(index);
				else
					room[i] = null;
			}
		}

		for (int i = 0; i < room.length; i++) {
			RoomInfo roomInfo = room[i];
			if (roomInfo == null) {
				// INVISIBLE rather than GONE keeps the empty half's space in the row when the last
				// row has a single room.
				item[i].setVisibility(View.INVISIBLE);
				continue;
			}

			titles[i].setVisibility(View.VISIBLE);
			grades[i].setVisibility(View.VISIBLE);
			// Without an owner the level and verification badges are hidden, since there is
			// nothing to load into them.
			if (roomInfo.owner != null) {
				imgLoader.displayImage(roomInfo.owner.mLevelImage, grades[i], levelOptions);

				if (!TextUtils.isEmpty(roomInfo.owner.auth_info)) {
					authIconList[i].setVisibility(View.VISIBLE);
					ImageLoaderUtil.displayImageBg(authIconList[i], roomInfo.owner.authIcon, levelOptions);
				} else {
					authIconList[i].setVisibility(View.GONE);
				}
			} else {
				grades[i].setVisibility(View.GONE);
				authIconList[i].setVisibility(View.GONE);
			}

			imgLoader.displayImage(roomInfo.imgMedium, images[i], options);
			// This RoomInfo tag is what onClick reads to know which room to open.
			images[i].setTag(roomInfo);
			grades[i].setTag(roomInfo);
			titles[i].setText(roomInfo.roomName);
			images[i].setOnClickListener(this);

			peopleNums[i].setText(roomInfo.userCount + "人");
			ULog.d(TAG, "room: ");
			showRoomType(roomInfo, types[i]);

		}

	}

	/**
	 * Fills only the first slot of a holder and is used for the single large header row; it hides
	 * the footer and leaves the second slot alone.
	 */
	public void showRoom(ViewHolder holder, RoomInfo room) {
		if (room == null)
			return;
		holder.title01.setVisibility(View.VISIBLE);
		if (room.owner != null) {
			imgLoader.displayImage(room.owner.mLevelImage, holder.grade01, levelOptions);

			if (!TextUtils.isEmpty(room.owner.auth_info)) {
				ImageLoaderUtil.displayImageBg(holder.authIcon1, room.owner.authIcon, levelOptions);
				holder.authIcon1.setVisibility(View.VISIBLE);
			} else {
				holder.authIcon1.setVisibility(View.GONE);
			}
		}

		imgLoader.displayImage(room.imgMedium, holder.image01, options);
		holder.image01.setTag(room);
		holder.title01.setText(room.roomName);
		holder.image01.setOnClickListener(this);

		holder.peopleNum1.setText(room.userCount + "人");
		holder.footer.setVisibility(View.GONE);

		showRoomType(room, holder.type01);
	}

	/**
	 * Audio rooms show no type badge, video and multi-mic rooms show their own icon, and other
	 * types leave the icon visible with whatever image it already had.
	 */
	private void showRoomType(RoomInfo room, ImageView typeIcon) {
		if (room == null || typeIcon == null)
			return;

		typeIcon.setVisibility(View.VISIBLE);
		switch (room.mediaType) {
			case Audio:
				typeIcon.setVisibility(View.GONE);
				break;
			case Video:
				typeIcon.setImageResource(AppResources.Drawables.status_roomvideo);
				break;
			case Multi_Mic:
				typeIcon.setImageResource(AppResources.Drawables.status_connect_mic);
				break;
			default:
				break;
		}
	}

	private void initHolderHeight(View convertView) {
		if (item_height < 0) {
			// The top area height scales with screen width at 188/480 using integer math; a 1080
			// pixel wide screen gives 1080*188/480 = 423.
			item_height = UIUtil.getInstance().getmScreenWidth() * 188 / 480;
		}

		final View item_top = convertView.findViewById(AppResources.Ids.hot_item_layout_top);
		ViewGroup.LayoutParams lp = item_top.getLayoutParams();
		lp.height = item_height;
		item_top.setLayoutParams(lp);
		ULog.d(TAG, "item_height: " + item_height);
	}

	/**
	 * Passing changeSize false keeps the height the caller already set, as the fragment does for
	 * its larger header.
	 */
	public ViewHolder createHolder(View convertView, boolean changeSize) {
		ViewHolder holder = new ViewHolder();

		if (changeSize)
			initHolderHeight(convertView);

		holder.item1 = convertView.findViewById(AppResources.Ids.hot_item_01);
		holder.item2 = convertView.findViewById(AppResources.Ids.hot_item_02);
		holder.image01 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_image_01);
		holder.image02 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_image_02);
		holder.grade01 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_grade_btn_01);
		holder.grade02 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_grade_btn_02);
		holder.authIcon1 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_auth_btn_01);
		holder.authIcon2 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_auth_btn_02);
		holder.title01 = (TextView) convertView.findViewById(AppResources.Ids.hot_item_text_01);
		holder.title02 = (TextView) convertView.findViewById(AppResources.Ids.hot_item_text_02);
		holder.peopleNum1 = (TextView) convertView.findViewById(AppResources.Ids.hot_item_num_01);
		holder.peopleNum2 = (TextView) convertView.findViewById(AppResources.Ids.hot_item_num_02);
		holder.type01 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_type_01);
		holder.type02 = (ImageView) convertView.findViewById(AppResources.Ids.hot_item_type_02);
		holder.footer = convertView.findViewById(AppResources.Ids.listview_item_footer);
		return holder;
	}

	class ViewHolder {
		View item1;
		View item2;
		ImageView image01;
		ImageView image02;
		ImageView grade01;
		ImageView grade02;
		public ImageView authIcon1; //认证图标
		public ImageView authIcon2;//认证图标
		TextView title01;
		TextView title02;
		public TextView peopleNum1;
		public TextView peopleNum2;
		ImageView type01;
		ImageView type02;
		View footer;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ULog.d(TAG, "onClick: " + id + "; hot_item_01: " + AppResources.Ids.hot_item_image_01 + "; hot_item_02: " + AppResources.Ids.hot_item_image_02);
		// Only the two image views get this adapter as their click listener here; other ids are
		// ignored.
		if (id == AppResources.Ids.hot_item_image_01 || id == AppResources.Ids.hot_item_image_02) {
			Object tag = v.getTag();
			if (tag instanceof RoomInfo) {
				RoomInfo room = (RoomInfo) tag;
				// Progress is -1 when no download is running; otherwise it is the service's
				// current progress.
				int downloadProgress = DownloadService.isDonwloading ? DownloadService.mProgress : -1;
				SimpleLiveRoomActivity.launch(activity, room, downloadProgress);
			}
		}
	}
}
