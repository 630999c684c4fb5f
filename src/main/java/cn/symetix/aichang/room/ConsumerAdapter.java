/*
 * Renders a ranked list of gift spenders, one row per Gift, with the sender's avatar, name,
 * 1-based rank, amount spent and optional badge icons. Each row's child views are cached in a
 * ViewHolder kept as the row's tag, so recycled rows skip the lookups. Avatar and row taps share
 * one listener. It reads the row position from the tapped view's tag, finds that Gift, and passes
 * its sender to showUserDialog. That method ignores the current user, copies the sender into a
 * User, and then runs the anonymous-user check inside SimpleLiveRoomActivity or shows a toast
 * anywhere else.
 */
package cn.symetix.aichang.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.Toaster;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.ShareInfo;
import com.garretra.kshare.requestobjs.RoomInfo;

@SuppressLint("ResourceAsColor")
public class ConsumerAdapter extends ArrayListAdapter<Gift> {

	/**
	 * Holds the child views of one inflated row, looked up once in createViewHolder and reused
	 * whenever the row is recycled.
	 */
	class ViewHolder {
		View gift_item_layout;
		ImageView left;
		ImageView right;
		TextView name;
		TextView position;
		TextView consumer;
		public ImageView authIcon, mLevelImg, identityImg;
	}

	private ImageLoader imgLoader;
	private Activity context;
	/**
	 * Oval display options for avatars; optionsLevel is used for both the auth badge and the level
	 * badge.
	 */
	private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	private DisplayImageOptions optionsLevel = ImageUtil.getDefaultLevelOption();
	private RoomInfo mRoom;

	public ConsumerAdapter(Activity ctx, RoomInfo room) {
		super(ctx);
		mRoom = room;
		context = ctx;
		imgLoader = ImageLoader.getInstance();

	}

	/**
	 * Shared by every row, so it depends on getView having stored the Integer row position as the
	 * clicked view's tag. It returns quietly when the gift has no sender or the adapter has no
	 * room.
	 */
	View.OnClickListener itemImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Account info = new Account();
			int pos = (Integer) v.getTag();
			Gift item = (Gift) getItem(pos);
			Gift.GiftUser sender = item.sender;
			if (sender == null)
				return;
			if (mRoom == null)
				return;
			showUserDialog(sender);
		}
	};

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {

		Gift item = (Gift) getItem(position);

		ViewHolder holder = null;

		// A recycled view without a holder tag is treated like no view at all and inflated fresh.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					AppResources.Layouts.item_gift_consumer_v3, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The right-hand image is never used in this list, so it is hidden on every bind.
		holder.right.setVisibility(View.GONE);

		if (item.sender != null) {

			if (!TextUtils.isEmpty(item.sender.face)) {
				imgLoader.displayImage(item.sender.face, holder.left, options);
			}
			
			// Tags must be reset on every bind because recycled views still carry the position of
			// their previous row.
			holder.left.setTag(position);
			holder.left.setOnClickListener(itemImageClickListener);
			holder.gift_item_layout.setTag(position);
			holder.gift_item_layout.setOnClickListener(itemImageClickListener);

			if (!TextUtils.isEmpty(item.sender.getDisplayName())) {
				imgLoader.displayImage(item.sender.face, holder.left, options);
				holder.name.setText(item.sender.getDisplayName());
			}
			holder.position.setVisibility(View.VISIBLE);
				// Rank is the list position plus one, so position 0 shows "1.".
				holder.position.setText((position + 1) + ".");
			holder.consumer.setText(String.format("消费了%s个爱币", item.giftValue));

			// The auth badge, loaded from sender.icon, appears only when authInfo is non-empty and
			// is hidden otherwise so recycled rows don't keep it.
			if (!TextUtils.isEmpty(item.sender.authInfo)) {
				ImageLoaderUtil.displayImageBg(holder.authIcon, item.sender.icon, optionsLevel);
				holder.authIcon.setVisibility(View.VISIBLE);
			} else {
				holder.authIcon.setVisibility(View.GONE);
			}
			
			// The level badge needs both a positive level and a room.
			if (item.sender.level > 0 && mRoom!= null) {
				holder.mLevelImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.getInstance().displayImage(item.sender.levelImage, holder.mLevelImg, optionsLevel);
			} else
				holder.mLevelImg.setVisibility(View.GONE);
			
			if(SimpleLiveRoomActivity.isVipUser(item.sender.uid)){
				holder.identityImg.setImageResource(item.sender.online ? AppResources.Drawables.room_indentity_online : AppResources.Drawables.room_indentity_online);
				holder.identityImg.setVisibility(View.VISIBLE);
			}else{
				holder.identityImg.setVisibility(View.GONE);
			}
			
			// Runs after the isVipUser check, so a "vip" value (in any letter case) overrides
			// whatever identity image that check set.
			if("vip".equalsIgnoreCase(item.sender.vip)){
				holder.identityImg.setVisibility(View.VISIBLE);
				holder.identityImg.setImageResource(AppResources.Drawables.vip_icon);
			}
		}

		return convertView;
	}

	private void showUserDialog(Gift.GiftUser sender){
		// A tap on your own entry stops here, before any User is built.
		if(sender.uid != null && 
				sender.uid.equals(Session.getCurrentAccount().userId)){
			return;// 自己不显示头像
		}
		
		User user = new User();
		user.mUid = sender.uid;
		user.mNickname = sender.nickname;
		user.mGender = sender.gender;
		user.mFace = sender.face;
		user.setFullName(sender.fullName);
		user.mLevel = sender.level;
		user.authIcon = sender.icon;
		user.auth_info = sender.authInfo;
		user.mLevelImage = sender.levelImage;
		// The share scene is set before the anonymous check so that check sees it.
		KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_HEAD;
		// processAnonymous gets the room id; the click listener has already returned when mRoom
		// was null. Outside SimpleLiveRoomActivity only a download prompt toast is shown.
		if( mContext instanceof SimpleLiveRoomActivity ){
			if(KShareUtil.processAnonymous((SimpleLiveRoomActivity)mContext,null, mRoom.roomId))
				return;
		}else{
			Toaster.showLongToast("更多精彩, 请下载爱唱");
			return;
		}
	}
	/**
	 * Returns false, so it never consumes a long press.
	 */
	public View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
	/**
	 * Finds each row child by id; it is called only for freshly inflated rows.
	 */
	private ViewHolder createViewHolder(View convertView) {

		ViewHolder holder = new ViewHolder();
		holder.gift_item_layout = convertView
				.findViewById(AppResources.Ids.gift_item_layout);
		holder.left = (ImageView) convertView
				.findViewById(AppResources.Ids.gift_item_image_left);
		holder.right = (ImageView) convertView
				.findViewById(AppResources.Ids.gift_item_image_right);
		holder.name = (TextView) convertView.findViewById(AppResources.Ids.gift_item_name);
		holder.position = (TextView) convertView
				.findViewById(AppResources.Ids.gift_item_postion);
		holder.consumer = (TextView) convertView
				.findViewById(AppResources.Ids.gift_item_text);
		holder.authIcon = (ImageView) convertView
				.findViewById(AppResources.Ids.gift_img_auth);
		holder.mLevelImg = (ImageView) convertView
				.findViewById(AppResources.Ids.gift_img_level);
		holder.identityImg = (ImageView) convertView
				.findViewById(AppResources.Ids.gift_img_identity);
		return holder;
	}

}
