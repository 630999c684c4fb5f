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
import com.garretra.kshare.requestobjs.a_2;
import com.garretra.kshare.requestobjs.e;
import com.garretra.kshare.requestobjs.k;
import com.garretra.kshare.requestobjs.o;

@SuppressLint("ResourceAsColor")
public class ConsumerAdapter extends ArrayListAdapter<e> {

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
	private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	private DisplayImageOptions optionsLevel = ImageUtil.getDefaultLevelOption();
	private o mRoom;

	public ConsumerAdapter(Activity ctx, o room) {
		super(ctx);
		mRoom = room;
		context = ctx;
		imgLoader = ImageLoader.getInstance();

	}

	View.OnClickListener itemImageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			a_2 info = new a_2();
			int pos = (Integer) v.getTag();
			e item = (e) getItem(pos);
			e.e_2 giftInfo = item.q;
			if (giftInfo == null)
				return;
			if (mRoom == null)
				return;
			showUserDialog(giftInfo);
		}
	};

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {

		e item = (e) getItem(position);

		ViewHolder holder = null;

		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					AppResources.Layouts.item_gift_consumer_v3, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.right.setVisibility(View.GONE);

		if (item.q != null) {

			if (!TextUtils.isEmpty(item.q.e)) {
				imgLoader.displayImage(item.q.e, holder.left, options);
			}
			
			holder.left.setTag(position);
			holder.left.setOnClickListener(itemImageClickListener);
			holder.gift_item_layout.setTag(position);
			holder.gift_item_layout.setOnClickListener(itemImageClickListener);

			if (!TextUtils.isEmpty(item.q.a())) {
				imgLoader.displayImage(item.q.e, holder.left, options);
				holder.name.setText(item.q.a());
			}
			holder.position.setVisibility(View.VISIBLE);
				holder.position.setText((position + 1) + ".");
			holder.consumer.setText(String.format("消费了%s个爱币", item.p));

			if (!TextUtils.isEmpty(item.q.j)) {
				ImageLoaderUtil.displayImageBg(holder.authIcon, item.q.i, optionsLevel);
				holder.authIcon.setVisibility(View.VISIBLE);
			} else {
				holder.authIcon.setVisibility(View.GONE);
			}
			
			if (item.q.h > 0 && mRoom!= null) {
				holder.mLevelImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.getInstance().displayImage(item.q.k, holder.mLevelImg, optionsLevel);
			} else
				holder.mLevelImg.setVisibility(View.GONE);
			
			if(SimpleLiveRoomActivity.isVipUser(item.q.a)){
				holder.identityImg.setImageResource(item.q.l ? AppResources.Drawables.room_indentity_online : AppResources.Drawables.room_indentity_online);
				holder.identityImg.setVisibility(View.VISIBLE);
			}else{
				holder.identityImg.setVisibility(View.GONE);
			}
			
			if("vip".equalsIgnoreCase(item.q.m)){
				holder.identityImg.setVisibility(View.VISIBLE);
				holder.identityImg.setImageResource(AppResources.Drawables.vip_icon);
			}
		}

		return convertView;
	}

	private void showUserDialog(e.e_2 giftInfo){
		if(giftInfo.a != null && 
				giftInfo.a.equals(Session.getCurrentAccount().b)){
			return;// 自己不显示头像
		}
		
		User user = new User();
		user.mUid = giftInfo.a;
		user.mNickname = giftInfo.c;
		user.mGender = giftInfo.d;
		user.mFace = giftInfo.e;
		user.setFullName(giftInfo.g);
		user.mLevel = giftInfo.h;
		user.authIcon = giftInfo.i;
		user.auth_info = giftInfo.j;
		user.mLevelImage = giftInfo.k;
		KShareUtil.mCurrentNotifyKey = k.b.ROOM_HEAD;
		if( mContext instanceof SimpleLiveRoomActivity ){
			if(KShareUtil.processAnonymous((SimpleLiveRoomActivity)mContext,null, mRoom.a))
				return;
		}else{
			Toaster.showLongToast("更多精彩, 请下载爱唱");
			return;
		}
	}
	public View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};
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
