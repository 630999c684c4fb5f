/*
 * Binds a list of live-room LiveMessage objects to chat rows and sends row and avatar taps to a
 * room listener. getView inflates or reuses a row, and initView resets every child view to hidden
 * or empty. setMessage then switches on the message key to fill in the nickname, text, avatar,
 * level, auth, VIP and gift images, and the avatar tag. Shared adapter state shapes the wording:
 * mRoomClass picks the Show or the singing text, mRoomUid marks the admin, and mItemType (set from
 * the constructor flag) picks short or long gift text. onItemClick and onClick pass the tapped
 * LiveMessage and mFlag to the registered OnRoomMessageClickListener.
 */
package cn.symetix.aichang.room;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.api.APIKey;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.entry.ArrayListAdapter;
import cn.symetix.aichang.room.message.ChatMessage;
import cn.symetix.aichang.room.message.ClubMessage;
import cn.symetix.aichang.room.message.GiftMessage;
import cn.symetix.aichang.room.message.LiveMessage;
import cn.symetix.aichang.room.message.MessageKey;
import cn.symetix.aichang.room.message.MicMessage;
import cn.symetix.aichang.room.message.SimpleMessage;
import cn.symetix.aichang.room.message.User;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.ULog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.ShareInfo;
import com.garretra.kshare.requestobjs.RoomInfo;
import com.garretra.kshare.requestobjs.ApiUrls;

/**
 * The adapter is its own item-click listener for the list and its own avatar click listener, so
 * both tap paths resolve positions against the same mList.
 */
public class RoomMessgeAdapter extends ArrayListAdapter<LiveMessage> implements OnClickListener,
		OnItemClickListener{
	/**
	 * Optional; while it is null, both onItemClick and onClick return without doing anything.
	 */
	private OnRoomMessageClickListener onListener;
	/**
	 * Oval option for every avatar and system face loaded into mUserHead.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions optionsNormal;
	/**
	 * Gift option is used for mRightImage gift icons; the level option is used for level images
	 * and auth icons.
	 */
	private DisplayImageOptions optionsGift;
	private DisplayImageOptions optionsLevel;
	public enum ITEM_TYPE {
		ALL,SEC, GIFT,NORMAL
	};
	/**
	 * Only the three-argument constructor sets this; with the one-argument constructor it stays
	 * null, so the gift default branch never matches ALL and always builds the long text.
	 */
	private ITEM_TYPE mItemType;
	/**
	 * Raw flag from the constructor, passed unchanged to every listener callback so the receiver
	 * knows which list the tap came from.
	 */
	private int mFlag = 0;
	/**
	 * Room owner's uid; while it is empty, isAdminUser returns false for everyone.
	 */
	private String mRoomUid = "";
	/**
	 * Show rooms get the on-mic and off-mic wording; every other class gets the singing and
	 * finished-singing wording in the mic cases.
	 */
	public RoomInfo.RoomClass mRoomClass = RoomInfo.RoomClass.Normal;

	private RoomInfo room;
	private Handler handle;
	/**
	 * Opaque ARGB colors (alpha byte FF) for ordinary user rows; initSysText switches between
	 * these and the system pair below.
	 */
	private int nickDefault = 0xFF797979;
	private int messageDefault = 0xFF34373E;
	
	private int nicksys = 0xFFA663A5;
	private int messagesys = 0xFFA663A5;
	private FragmentActivity context;
	private ImageLoader loader;
	/**
	 * A null argument is ignored. The new class is also written into the shared RoomInfo, which
	 * needs room to be non-null; only the three-argument constructor assigns it.
	 */
	public void setRoomClass(RoomInfo.RoomClass roomClass) {
		if (roomClass != null) {
			mRoomClass = roomClass;
			room.roomClass = mRoomClass;
		}
	}
	
	/**
	 * Leaves mFlag at 0, mItemType null and room null, so setRoomClass cannot be used with an
	 * adapter built this way.
	 */
	public RoomMessgeAdapter(FragmentActivity context) {
		super(context);
		options = ImageUtil.getOvalDefaultOption();
		optionsNormal = ImageUtil.getDefaultOption();
		optionsGift = ImageUtil.getDefaultOptionForGift();
		optionsLevel = ImageUtil.getDefaultLevelOption();
		
		loader = ImageLoader.getInstance();
		handle = new Handler();
		this.context = context;
	}

	public RoomMessgeAdapter(FragmentActivity context, int flag, RoomInfo room) {
		super(context);
		this.mFlag = flag;
		// Maps the flag to a list kind: 0 gives ALL, 1 gives SEC, 2 gives GIFT, and any other
		// value, for example 5 or -1, gives NORMAL.
		switch (this.mFlag) {
		case 0:
			this.mItemType = ITEM_TYPE.ALL;
			break;
		case 1:
			this.mItemType = ITEM_TYPE.SEC;
			break;
		case 2:
			this.mItemType = ITEM_TYPE.GIFT;
			break;
		default:
			this.mItemType = ITEM_TYPE.NORMAL;
			break;
		}
		options = ImageUtil.getOvalDefaultOption();
		optionsNormal = ImageUtil.getDefaultOption();
		optionsGift = ImageUtil.getDefaultOptionForGift();
		optionsLevel = ImageUtil.getDefaultLevelOption();
		loader = ImageLoader.getInstance();
		handle = new Handler();
		this.context = context;
		this.room = room;
	}
	
	/**
	 * A recycled view without a ViewHolder tag is treated as new and re-inflated, so the cast
	 * below only runs on rows this adapter built.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(AppResources.Layouts.item_room_message, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Must run before setMessage, because each message case sets only the views it uses and
		// would otherwise inherit text, visibility or colors from the row's previous message.
		initView(holder);
		LiveMessage message = (LiveMessage) getItem(position);
		// Position tag and this adapter as click target; for a non-null message, setMessage
		// replaces both with its own listener and a User-or-null tag.
		holder.mUserHead.setTag(position);
		holder.mUserHead.setOnClickListener(this);
		setMessage(message, holder);
		return convertView;
	}
	
	/**
	 * An empty mVip falls back to the uid lookup in SimpleLiveRoomActivity. A value equal to "vip"
	 * in any case shows the VIP drawable. Any other non-empty value leaves the icon as initView
	 * left it, hidden.
	 */
	private void showUserIcon(ViewHolder vh, User user) {
		if (user!=null) {
			if (TextUtils.isEmpty(user.mVip)) {
				showUserIcon(vh, user.mUid);
			}else {
				if (user.mVip.equalsIgnoreCase("vip")) {
					vh.mVipIcon.setVisibility(View.VISIBLE);
					vh.mVipIcon.setImageResource(AppResources.Drawables.vip_icon);
				}
			}
		}
	}
	
	/**
	 * Same decision as the User overload, reading the vip and userId fields of an Account, which
	 * is used for the session account.
	 */
	private void showUserIcon(ViewHolder vh, com.garretra.kshare.requestobjs.Account user) {
		if (user!=null) {
			if (TextUtils.isEmpty(user.vip)) {
				showUserIcon(vh, user.userId);
			}else {
				if (user.vip.equalsIgnoreCase("vip")) {
					vh.mVipIcon.setVisibility(View.VISIBLE);
					vh.mVipIcon.setImageResource(AppResources.Drawables.vip_icon);
				}
			}
		}
	}
	
	/**
	 * Shows the room identity drawable in the VIP slot when the activity reports this uid as a
	 * VIP.
	 */
	private void showUserIcon(ViewHolder vh, String uid) {
		if (SimpleLiveRoomActivity.isVipUser(uid)) {
			vh.mVipIcon.setImageResource(AppResources.Drawables.room_indentity_online);
			vh.mVipIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Visibility depends on auth_info being non-empty, but the image loaded is authIcon. A null
	 * user leaves the view as initView set it.
	 */
	private void showAuthIcon(ViewHolder vh, User user) {
		if (user!=null) {
			if (!TextUtils.isEmpty(user.auth_info)) {
				ImageLoaderUtil.displayImageBg(vh.authIcon, user.authIcon, optionsLevel);
				vh.authIcon.setVisibility(View.VISIBLE);
			}else {
				vh.authIcon.setVisibility(View.GONE);
			}
		}
	}
	
	private void showAuthIcon(ViewHolder vh, com.garretra.kshare.requestobjs.Account user) {
		if (user!=null) {
			if (!TextUtils.isEmpty(user.authInfo)) {
				ImageLoaderUtil.displayImageBg(vh.authIcon, user.authIcon, optionsLevel);
				vh.authIcon.setVisibility(View.VISIBLE);
			}else {
				vh.authIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Case-insensitive match of the user's uid against the room uid; for example, mRoomUid "ab12"
	 * and mUid "AB12" give true.
	 */
	private boolean isAdminUser(User user) {
		if (user != null && !TextUtils.isEmpty(mRoomUid)
				&& mRoomUid.equalsIgnoreCase(user.mUid)) {
			return true;
		}
		return false;
	}

	/**
	 * Compares the user's uid, ignoring case, with the signed-in account from Session; mUid must
	 * be non-null when user is non-null.
	 */
	private boolean isMe(User user) {
		if (user != null
				&& user.mUid.equalsIgnoreCase(Session
						.getCurrentAccount().userId)) {
			return true;
		}
		return false;
	}

	/**
	 * System rows use the purple-tinted pair for both nickname and message; initView always calls
	 * this with false to restore the default pair.
	 */
	private void initSysText(boolean isSys,final ViewHolder holder) {
		if (isSys) {
			holder.mNickname.setTextColor(nicksys);
			holder.mMessage.setTextColor(messagesys);
		} else {
			holder.mNickname.setTextColor(nickDefault);
			holder.mMessage.setTextColor(messageDefault);
		}
	}

	/**
	 * Reacts only when the avatar tag is a User. System rows set the tag to null, so taps on them
	 * return at once. It records ROOM_HEAD as the current share scene before handing anonymous
	 * handling to KShareUtil.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() == null || !(v.getTag() instanceof User)) {
				return;
			}
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.ROOM_HEAD;
			if (context instanceof SimpleLiveRoomActivity && KShareUtil.processAnonymous((SimpleLiveRoomActivity)context, null, null)) {
				return;
			}
		}
	};

	/**
	 * Every case that matches its expected subclass writes the message text, nickname and avatar
	 * tag. User-origin rows (join, chat, gift, vehicle) tag the avatar with the sender. System
	 * rows tag null and load the system face URL. A key or subclass that does not match leaves the
	 * row as initView reset it.
	 */
	private void setMessage(final LiveMessage message, final ViewHolder holder) {
		
		if (message == null) {
			return;
		}
		holder.mUserHead.setOnClickListener(mOnClickListener);
		// The level animation is not touched by initView, so it is cleared here on every bind.
		holder.mUserLevelAnima.setVisibility(View.GONE);
		holder.mUserLevelAnima.setImageDrawable(null);
		switch (message.mKey) {
		// Join uses the user's own face, level and auth. The text depends on admin status, then on
		// a non-empty level name with level above 0; otherwise a plain joined text is used.
		case Message_Join:
			if (message.mUser != null) {
				showUserIcon(holder, message.mUser);
				if (!TextUtils.isEmpty(message.mUser.getFace(User.FACE_SIZE.SIM)))
					loader.displayImage(message.mUser.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
				// The local user sees the room_me string instead of their own name.
				if (isMe(message.mUser))
					holder.mNickname.setText(mContext.getString(AppResources.Strings.room_me));
				else
					holder.mNickname.setText(message.mUser.getFullName());
				if (isAdminUser(message.mUser)) {
					holder.mMessage.setText("管理员进入了房间");
				} else {
					if (message.mUser.mLevel > 0
							&& !TextUtils.isEmpty(message.mUser.mLevelName))
						holder.mMessage.setText(message.mUser.mLevelName
								+ " 已进入了房间");
					else
						holder.mMessage.setText("已进入了房间");
				}
				ULog.d("RoomMsg", "level img: "+message.mUser.mLevelImage+"; level: "+message.mUser.mLevel);
				
				// A level of 0 or less hides the level image even if mLevelImage is set.
				if (message.mUser.mLevel > 0) {
					holder.mLevelImage.setVisibility(View.VISIBLE);
					loader.displayImage(message.mUser.mLevelImage, holder.mLevelImage, optionsLevel);
				}else {
					holder.mLevelImage.setVisibility(View.GONE);
				}
				
				showAuthIcon(holder, message.mUser);
				
				holder.mUserHead.setTag(message.mUser);
			}
			break;
		// A leave event is shown as a system notice under the system nickname, with the leaver's
		// name inside the text.
		case Message_Leave:
			if (message.mUser != null) {
				loader.displayImage(ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
						holder.mUserHead, options);
				holder.mNickname.setText(mContext
						.getString(AppResources.Strings.room_sys_message_nick));
				initSysText(true, holder);
				if (isAdminUser(message.mUser)) {
					holder.mMessage.setText("管理员离开了房间");
				} else {
					holder.mMessage.setText(message.mUser.getFullName()
							+ " 离开了房间");
				}
				holder.mUserHead.setTag(null);
			}
			break;
		// Request-mic row. Show rooms announce queueing for the mic. Other rooms announce who
		// requested a song and append the accompaniment name in book-title marks when mBanzou is
		// present. With no mUser, the default title shows with an empty nickname.
		case Message_ReqMic:
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				String title = "排麦";
				String nick = "";
				if (mic.mUser != null) {
					loader.displayImage(
							ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					// nick starts empty and gets the system nickname only when a user is present,
					// so a user-less mic message shows no nickname.
					nick += mContext
							.getString(AppResources.Strings.room_sys_message_nick);
					initSysText(true, holder);
					if(mRoomClass == RoomInfo.RoomClass.Show){
						if (isMe(mic.mUser))
							title = String.format("%s 开始排麦",
									mContext.getResources().getString(
											AppResources.Strings.room_me));
						else
							title = String.format("%s 开始排麦",
									mic.mUser.getFullName());
					}else{
						if (isMe(mic.mUser))
							title = String.format("%s 点了",
									mContext.getResources().getString(
											AppResources.Strings.room_me));
						else
							title = String.format("%s 点了",
									mic.mUser.getFullName());
						if(mic.mBanzou!=null)
							title = String.format("%s《%s》", title, mic.mBanzou.name);
					}
				}				
				holder.mMessage.setText(title);
				holder.mNickname.setText(nick);
				holder.mUserHead.setTag(null);
			}
			break;
		// Off-mic row. The text comes from mReason and mRoomClass, and userName is room_me for the
		// local user. Any reason not listed falls to the same text as USER_CANCEL_MIC_QUEUE.
		case Message_CancelMic:
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
					
					String title = "下麦";
					String nick = "";
					if (mic.mUser != null) {
						String userName;
						if (isMe(mic.mUser))
							userName = mContext.getResources().getString(
									AppResources.Strings.room_me);
						else
							userName = mic.mUser.getFullName();
						loader.displayImage(
								ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
						nick += mContext
								.getString(AppResources.Strings.room_sys_message_nick);
						initSysText(true, holder);
						
						// A null mReason would make this enum switch throw, so mReason is expected
						// to be set whenever mUser is present.
						switch (mic.mReason) {
						case ADMIN_CANEL_MIC:
							if(mRoomClass == RoomInfo.RoomClass.Show)
								title = String.format("管理员让%s下麦了", userName);
							else
								title = String.format("管理员结束了%s的演唱", userName);
							break;
						case ADMIN_CANCEL_MIC_QUEUE:
							title = String.format("管理员取消了%s的排麦", userName);
							break;
						case SERVER_CANCEL_HB_DIE:
							if(mRoomClass == RoomInfo.RoomClass.Show)
								title = String.format("表演者连接异常，已下麦", userName);
							else
								title = String.format("表演者连接异常，已结束演唱", userName);
							break;
						case SERVER_CANCEL_NO_HB:
							title = String.format("%s上麦失败", userName);
							break;
						// Both weak-network reasons use one text that names no user, chosen by
						// room class and by whether the local user was the one dropped.
						case SERVER_CANCEL_USERLEAVE:
						case USER_CANCEL_WEAK_NET:
							if(mRoomClass == RoomInfo.RoomClass.Show){
								if (isMe(mic.mUser))
									title = String.format("网络不好，你已下麦");
								else
									title = String.format("演唱者连接异常，已下麦");
							}
							else{
								if (isMe(mic.mUser))
									title = String.format("网络不好，已结束你的演唱");
								else
									title = String.format("演唱者连接异常，已结束演唱");
							}
							break;
						case NO_USER_ON_MIC:
							if(mRoomClass == RoomInfo.RoomClass.Show)
								title = String.format("%s下麦了", userName);
							else{
								title = String.format("%s结束了自己的演唱", userName);
							}
							break;
						case SERVER_TIME_END:
							if(mRoomClass == RoomInfo.RoomClass.Show)
								title = String.format("%s已下麦", userName);
							else
								title = String.format("%s完成了演唱", userName);
							break;
						case USER_CANCEL_MIC:
							if(mRoomClass == RoomInfo.RoomClass.Show)
								title = String.format("%s下麦了", userName);
							else
								title = String.format("%s结束了自己的演唱", userName);
							break;
						case USER_CANCEL_MIC_QUEUE:
							title = String.format("%s取消了自己的排麦", userName);
							break;
						default:							
							title = String.format("%s取消了自己的排麦", userName);
							break;						
						}
					}
					holder.mMessage.setText(title);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
			}
			break;
			
		// Both chat kinds share this layout; only the trailing connector string differs, chosen
		// below by mKey.
		case Message_Talk:		
		case Message_STalk:
			if (message instanceof ChatMessage) {
				ChatMessage cm = (ChatMessage) message;
				String title = "";
				String nick = "";
				String card = String.format("%s", cm.mMessage);
				if (cm.mFrom != null) {
					showUserIcon(holder, cm.mFrom);
				}
				// Hall-sourced chats are shown as a system private-message notice and return
				// early, skipping the sender, recipient and connector setup. This path reads
				// cm.mFrom without a null check.
				if (cm.mSource == ChatMessage.ChatSource.In_Hall) {
					initSysText(true, holder);
					card = String.format("%s 发来私信：\n%s ",
							cm.mFrom.getFullName(), cm.mMessage);
					holder.mMessage.setText(card);
					loader
							.displayImage(
									ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
									holder.mUserHead, options);
					holder.mNickname
							.setText(mContext
									.getString(AppResources.Strings.room_sys_message_nick));
					holder.mUserHead.setTag(null);
					return;
				} else {
					// Shows the mid, end and right-hand nickname views for a sender-to-recipient
					// layout; the cm.mTo null branch below hides them again.
					holder.mTextEnd.setVisibility(View.VISIBLE);
					holder.mTextMid.setVisibility(View.VISIBLE);
					holder.mTextMid
							.setText(AppResources.Strings.room_message_nickname_mid);
					holder.mNicknameRight.setVisibility(View.VISIBLE);
				}

				// A null mFrom is treated as the local user's own message, so the face and icons
				// come from Session's current account.
				if (cm.mFrom != null) {
					loader.displayImage(cm.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead,
							options);
					if (isMe(cm.mFrom))
						nick += mContext.getString(AppResources.Strings.room_me);
					else
						nick += cm.mFrom.getFullName();
					card = String.format("%s", cm.mMessage);
					showAuthIcon(holder, cm.mFrom);
					showUserIcon(holder, cm.mFrom);
				} else {
					loader.displayImage(Session.getCurrentAccount().face,
							holder.mUserHead, options);
					nick += mContext.getString(AppResources.Strings.room_me);
					card = String.format("%s", cm.mMessage);
					showUserIcon(holder, Session.getCurrentAccount());
					showAuthIcon(holder, Session.getCurrentAccount());
				}

				// With no recipient, all three connector views are hidden and the row reads as
				// plain sender plus text.
				if (cm.mTo != null) {
					if (isMe(cm.mTo))
						title += mContext.getString(AppResources.Strings.room_me);
					else
						title += cm.mTo.getFullName();
				} else {
					holder.mTextMid.setVisibility(View.GONE);
					holder.mNicknameRight.setVisibility(View.GONE);
					holder.mTextEnd.setVisibility(View.GONE);
					title = "";
				}
				card = String.format("%s", cm.mMessage);

				if (message.mKey == MessageKey.Message_Talk) {
					holder.mTextEnd
							.setText(AppResources.Strings.room_message_nickname_end);
				} else {
					holder.mTextEnd
							.setText(AppResources.Strings.room_message_nickname_end_sec);
				}

				holder.mNicknameRight.setText(title);
				holder.mMessage.setText(card);
				holder.mNickname.setText(nick);

				// A null mFrom leaves the tag null, so tapping the avatar of the local user's own
				// message does nothing.
				holder.mUserHead.setTag(cm.mFrom);

			}
			break;
		// Family notice. It starts from cm.mUid, a non-empty server mMsg overrides everything, and
		// otherwise the text is built from mType. An unlisted type keeps the uid as the text. The
		// built branches need mClubUser and mClub to be non-null.
		case Message_Family:			
			if (message instanceof ClubMessage) {
				ClubMessage cm = (ClubMessage) message;
				String title = "";
				loader
						.displayImage(
								ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
				String nick = mContext
						.getString(AppResources.Strings.room_sys_message_nick);
				initSysText(true, holder);
				title = cm.mUid;
				if(!TextUtils.isEmpty(cm.mMsg)){
					title = cm.mMsg;
				}else {
					switch (cm.mType) {
					case APPLY:
						title = String.format("%s 申请加入 %s 家族",
								cm.mClubUser.getFullName(), cm.mClub.familyName);
						break;
					case APPLY_AGREE:
					case JOIN:
						if(isMe(cm.mClubUser)){
							title = String.format("恭喜您已经通过家族长审核，成功加入 %s", cm.mClub.familyName);
						}else {
							title = String.format("欢迎 %s 加入 %s", cm.mClubUser.getFullName(), cm.mClub.familyName);
						}						
						break;
					case APPLY_DISAGREE:
						if(isMe(cm.mClubUser)){
							title = String.format("很抱歉，您未被允许加入 %s 。再去别的家族试试吧", cm.mClub.familyName);
						}else {
							title = String.format("%s 没有被管理员允许加入 %s ", cm.mClubUser.getFullName(), cm.mClub.familyName);
						}						
						break;
					case LEAVE_By_Admin:
						if(isMe(cm.mClubUser)){
							title = String.format("您被 %s 家族解除了家族关系", cm.mClub.familyName);
						}else {
							title = String.format("%s 被 %s 家族解除了家族关系", cm.mClubUser.getFullName(), cm.mClub.familyName);
						}						
						break;
					case LEAVE_By_User:
						title = String.format("%s 已退出家族", cm.mClubUser.getFullName());
						break;
					case DISSOLVE:
						title = "该家族被家族长解散";
						break;

					default:
						break;
					}
				}
				
				
				holder.mMessage.setText(title);
				holder.mNickname.setText(nick);
				holder.mUserHead.setTag(null);				
			}
			break;
		// Gift row. Without mFrom, the nickname is the raw uid and the text is the raw uid and
		// gift format. With mFrom, both are replaced by display names and the gift's effect type
		// decides the image and text.
		case Message_Gift:
			if (message instanceof GiftMessage) {
				GiftMessage gm = (GiftMessage) message;
				String title = gm.uid;
				String card = String.format("送礼 %s: %s", gm.toUid, gm.gift);
				Gift gift = gm.getGift();
				if (gm.mFrom != null) {
					showUserIcon(holder, gm.mFrom);
					showAuthIcon(holder, gm.mFrom);
					if (isMe(gm.mFrom))
						title = mContext.getResources().getString(
								AppResources.Strings.room_me);
					else
						title = gm.mFrom.getFullName();

					loader.displayImage(gm.mFrom.getFace(User.FACE_SIZE.SIM), holder.mUserHead,
							options);
					card = "送给";
					if (gm.mTo != null) {
						if (isMe(gm.mTo))
							card = String.format("%s %s", "送给", mContext
									.getResources().getString(AppResources.Strings.room_me));
						else
							card = String.format("%s %s", "送给", gm.mTo.getFullName());
					}

					// getGift may return null; then the text stays the send-to phrase with no
					// right-hand image.
					if(gift != null){
						
						// SaQian and GuiBin replace the text with mText, HanHua also shows a shout
						// label in the right nickname slot, and every other effect builds text
						// around the gift icon.
						switch (gift.effectType) {
						case SaQian:
							holder.mRightImage.setVisibility(View.VISIBLE);
							loader.displayImage(gift.largeIconPath, holder.mRightImage, optionsGift);
							card = gm.mText;
							break;
						case HanHua:	
							holder.mRightImage.setVisibility(View.GONE);
							holder.mNicknameRight.setVisibility(View.VISIBLE);
							holder.mNicknameRight.setText("  发出一个喊话");
							card = gm.mText;
							break;
						case GuiBin:	
							holder.mRightImage.setVisibility(View.GONE);
							card = gm.mText;
							break;
						default:
							holder.mRightImage.setVisibility(View.VISIBLE);
							// The ALL list gets a short text such as the send-to phrase plus
							// gift_tail. Other lists add mText, then content between the
							// gift_exp_begin and gift_exp_end strings, giving six space-separated
							// parts.
							if (mItemType == ITEM_TYPE.ALL) {
								card = String.format("%s %s", card, mContext
										.getResources().getString(AppResources.Strings.gift_tail));
							} else {
								card = String.format("%s %s %s %s %s %s", card, mContext
										.getResources().getString(AppResources.Strings.gift_tail),gm.mText,mContext
										.getResources().getString(AppResources.Strings.gift_exp_begin)
										,gm.content, mContext.getResources().getString(AppResources.Strings.gift_exp_end)
										);
							}
							loader.displayImage(gift.largeIconPath, holder.mRightImage, optionsGift);
							break;
						}
					}
				}
				holder.mMessage.setText(card);
				holder.mNickname.setText(title);

				holder.mUserHead.setTag(gm.mFrom);
			}
			break;
		// Multi-invite notices show the server-supplied mMsg verbatim as a system row.
		case Message_MultiInviteMic:
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				loader.displayImage(
						ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
						holder.mUserHead, options);
				String nick = mContext
						.getString(AppResources.Strings.room_sys_message_nick);
				initSysText(true, holder);
				String title = mic.mMsg;
				holder.mMessage.setText(title);
				holder.mNickname.setText(nick);
				holder.mUserHead.setTag(null);
			}
			break;
		// Same reason-to-text table as Message_CancelMic, but keyed on mDownUser, the user leaving
		// the mic. With no mDownUser, the row shows empty text and an empty nickname.
		case Message_ChangeMic:
		case Message_MultiChangeMic:
			if (message instanceof MicMessage) {
				MicMessage mic = (MicMessage) message;
				String text = "";
				String nick = "";

				if (mic.mDownUser != null) {
					String title;
					if (isMe(mic.mDownUser))
						title = mContext.getResources().getString(
								AppResources.Strings.room_me);
					else
						title = mic.mDownUser.getFullName();
					loader.displayImage(ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					nick += mContext.getString(AppResources.Strings.room_sys_message_nick);
					initSysText(true, holder);
					switch (mic.mReason) {
					case ADMIN_CANEL_MIC:
						if(mRoomClass == RoomInfo.RoomClass.Show)
							text = String.format("管理员让%s下麦了", title);
						else
							text = String.format("管理员结束了%s的演唱", title);
						break;
					case ADMIN_CANCEL_MIC_QUEUE:
						text = String.format("管理员取消了%s的排麦", title);
						break;
					case SERVER_CANCEL_HB_DIE:
						if(mRoomClass == RoomInfo.RoomClass.Show)
							text = String.format("表演者连接异常，已下麦", title);
						else
							text = String.format("表演者连接异常，已结束演唱", title);
						break;
					case SERVER_CANCEL_NO_HB:
						text = String.format("%s 上麦失败", title);
						break;
					case SERVER_CANCEL_USERLEAVE:
					case USER_CANCEL_WEAK_NET:
						if(mRoomClass == RoomInfo.RoomClass.Show){
							if (isMe(mic.mDownUser))
								text = String.format("网络不好，你已下麦");
							else
								text = String.format("表演者连接异常，已下麦");
						}
						else{
							if (isMe(mic.mDownUser))
								text = String.format("网络不好，已结束你的演唱");
							else
								text = String.format("表演者连接异常，已结束演唱");
						}
						break;
					case NO_USER_ON_MIC:
						if(mRoomClass == RoomInfo.RoomClass.Show)
							text = String.format("%s下麦了", title);
						else{
							text = String.format("%s结束了自己的演唱", title);
						}
						break;
					case SERVER_TIME_END:
						if(mRoomClass == RoomInfo.RoomClass.Show)
							text = String.format("%s已下麦", title);
						else
							text = String.format("%s完成了演唱", title);
						break;
					case USER_CANCEL_MIC:
						if(mRoomClass == RoomInfo.RoomClass.Show)
							text = String.format("%s下麦了", title);
						else
							text = String.format("%s结束了自己的演唱", title);
						break;
					case USER_CANCEL_MIC_QUEUE:
						text = String.format("%s取消了自己的排麦", title);
						break;
					default:							
						text = String.format("%s取消了自己的排麦", title);
						break;						
					}
					// A non-empty experience message is appended after a comma, for example the
					// reason text followed by the experience gained.
					if (!TextUtils.isEmpty(mic.mDownUser.mExperienceMsg)) {
						text = String.format("%s, %s", text,
								mic.mDownUser.mExperienceMsg);
					}
				}
				holder.mMessage.setText(text);
				holder.mNickname.setText(nick);
				holder.mUserHead.setTag(null);
			}
			break;
		// Kick notice with the kicked user's name, or room_me for the local user. A null mUser
		// leaves both text and nickname empty.
		case Message_KickUser:
			if (message instanceof SimpleMessage) {
				SimpleMessage simple = (SimpleMessage) message;
				String title = "";
				String nick = "";
				if (simple.mUser != null) {
					loader
							.displayImage(
									ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
									holder.mUserHead, options);
					nick += mContext
							.getString(AppResources.Strings.room_sys_message_nick);
					initSysText(true, holder);
					if (isMe(simple.mUser))
						title = String.format("%s 被管理员踢出房间",
								mContext.getResources().getString(
										AppResources.Strings.room_me));
					else
						title = String.format("%s 被管理员踢出房间",
								simple.mUser.getFullName());
				}

				holder.mMessage.setText(title);
				holder.mNickname.setText(nick);
				holder.mUserHead.setTag(null);
			}
			break;
		// Vehicle-flagged messages from a non-anonymous user are drawn as that user's row, with
		// face, level, auth and an optional gift image. Everything else becomes a system row whose
		// nickname can be replaced by a non-empty mMsgType.
		case Message_ServerSys:
			if (message instanceof SimpleMessage) {
				SimpleMessage simple = (SimpleMessage) message;
				String title = "";
				String nick = "";				
				if(simple.mFlag == LiveMessage.Message_Flag.Message_Vehicle && simple.mUser!=null && !simple.mUser.isAnonymous()){
					showUserIcon(holder, simple.mUser);
					if (!TextUtils.isEmpty(simple.mUser.getFace(User.FACE_SIZE.SIM)))
						loader.displayImage(simple.mUser.getFace(User.FACE_SIZE.SIM), holder.mUserHead, options);
					if (simple.mUser.mLevel > 0) {
						holder.mLevelImage.setVisibility(View.VISIBLE);
						loader.displayImage(simple.mUser.mLevelImage, holder.mLevelImage, optionsLevel);
					}else {
						holder.mLevelImage.setVisibility(View.GONE);
					}
					showAuthIcon(holder, simple.mUser);
					holder.mUserHead.setTag(simple.mUser);
					nick = simple.mUser.getFullName();
					
					title = simple.mMsg;
							
					holder.mMessage.setText(title);
					holder.mNickname.setText(nick);
					
					// Only the vehicle branch shows mRightImage, and only when the user carries a
					// gift; initView hides it otherwise.
					if(simple.mUser.gift != null){
						holder.mRightImage.setVisibility(View.VISIBLE);
						loader.displayImage(simple.mUser.gift.largeIconPath, holder.mRightImage, optionsGift);
					}
				}else{
					loader
					.displayImage(
							ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
							holder.mUserHead, options);
					
					nick += mContext
							.getString(AppResources.Strings.room_sys_message_nick);
					if (!TextUtils.isEmpty(simple.mMsgType))
						nick = simple.mMsgType;
					initSysText(true, holder);
					title = simple.mMsg;
						
					holder.mMessage.setText(title);
					holder.mNickname.setText(nick);
					holder.mUserHead.setTag(null);
				}								
			}
			break;
		// Mic-order adjustments show the server mMsg as a system row.
		case Message_AdjustMic:
			if (message instanceof MicMessage) {
				MicMessage micMessage = (MicMessage)message;
				loader
				.displayImage(
						ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
						holder.mUserHead, options);
				
				String nick = mContext
						.getString(AppResources.Strings.room_sys_message_nick);
				initSysText(true, holder);
				String card = micMessage.mMsg;
				holder.mMessage.setText(card);
				holder.mNickname.setText(nick);
				holder.mUserHead.setTag(null);
			}
			break;
		// Multimedia notices read mMessage rather than mMsg, and use a non-empty mMsgType as the
		// nickname.
		case Message_MultiMedia:
			if (message instanceof SimpleMessage) {
				SimpleMessage media = (SimpleMessage) message;
				String title = "";
				loader
						.displayImage(
								ApiUrls.getUrl(APIKey.APIKey_GET_FACE_SYSTEM),
								holder.mUserHead, options);
				String nick = mContext
						.getString(AppResources.Strings.room_sys_message_nick);
				if (!TextUtils.isEmpty(media.mMsgType))
					nick = media.mMsgType;
				initSysText(true, holder);
				title = media.mMessage;
				holder.mMessage.setText(title);
				holder.mNickname.setText(nick);
				holder.mUserHead.setTag(null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById; it is stored as the
	 * inflated view's tag.
	 */
	private static class ViewHolder {
		public ImageView mUserHead;
		public TextView mNickname;
		public TextView mNicknameRight;
		public TextView mTextMid;
		public TextView mTextEnd;
		public TextView mMessage;
		public ImageView mRightImage;		
		public ImageView mLevelImage;
		public ImageView authIcon;
		public TextView mTestMessageId;
		public ImageView mUserLevelAnima;
		public ImageView mVipIcon;
	}

	/**
	 * Every id must exist in item_room_message, because initView and setMessage use each field
	 * without null checks.
	 */
	private ViewHolder createHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.mUserHead = (ImageView) convertView
				.findViewById(AppResources.Ids.room_img_usericon);
		holder.mNickname = (TextView) convertView
				.findViewById(AppResources.Ids.room_message_nickname);
		holder.mNicknameRight = (TextView) convertView
				.findViewById(AppResources.Ids.room_message_nickname_right);
		holder.mTextMid = (TextView) convertView
				.findViewById(AppResources.Ids.room_message_nickname_mid);
		holder.mTextEnd = (TextView) convertView
				.findViewById(AppResources.Ids.room_message_nickname_end);
		holder.mMessage = (TextView) convertView
				.findViewById(AppResources.Ids.room_message_message);
		holder.mRightImage = (ImageView) convertView
				.findViewById(AppResources.Ids.room_item_right);
		holder.mLevelImage = (ImageView) convertView.findViewById(AppResources.Ids.room_message_img_level);
		holder.authIcon = (ImageView) convertView.findViewById(AppResources.Ids.room_message_img_auth);
		holder.mTestMessageId = (TextView) convertView.findViewById(AppResources.Ids.room_message_testid);
		holder.mUserLevelAnima = (ImageView) convertView.findViewById(AppResources.Ids.room_level_animation);
		holder.mVipIcon = (ImageView) convertView.findViewById(AppResources.Ids.room_vip_icon);
		return holder;
	}

	/**
	 * Resets every view that some message case may set, except the level animation, which
	 * setMessage clears itself.
	 */
	private void initView(ViewHolder holder) {
		if (holder == null) {
			return;
		}

		// Decoding the default avatar can run out of memory; the error is caught and a collection
		// requested so binding continues with the previous image.
		try {
			holder.mUserHead.setImageResource(AppResources.Drawables.default_ovaled);
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();
		}

		// Clearing the tag means a row bound to a non-matching message cannot hand a stale User or
		// position to a click listener.
		holder.mUserHead.setTag(null);
		holder.mNickname.setText("");
		holder.mNicknameRight.setVisibility(View.GONE);
		holder.mNicknameRight.setText("");
		holder.mTextMid.setVisibility(View.GONE);
		holder.mTextMid.setText("");
		holder.mTextEnd.setVisibility(View.GONE);
		holder.mTextEnd.setText("");
		holder.mMessage.setText("");
		holder.mRightImage.setVisibility(View.GONE);
		holder.mLevelImage.setVisibility(View.GONE);
		holder.authIcon.setVisibility(View.GONE);
		holder.mTestMessageId.setVisibility(View.GONE);
		holder.mVipIcon.setVisibility(View.GONE);
		initSysText(false, holder);
	}

	/**
	 * Out-of-range positions are ignored, and only join, chat, secret chat and gift items reach
	 * the listener. System-style keys produce no callback even when a listener is set.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position < 0 || position >= mList.size()) {
			return;
		}
		if (onListener != null) {
			LiveMessage msg = mList.get(position);
			switch (msg.mKey) {
			case Message_Join:
			case Message_Talk:
			case Message_STalk:
			case Message_Gift:
				onListener.OnItemClick(msg, mFlag);
				break;
			default:
				break;
			}
		}
	}

	public void showDialog(User user) {
	}

	public OnRoomMessageClickListener getListener() {
		return onListener;
	}

	public void setListener(OnRoomMessageClickListener listener) {
		this.onListener = listener;
	}

	/**
	 * Expects the Integer position tag set in getView. It checks only the upper bound against
	 * mList, so the tag must be a valid non-negative position.
	 */
	@Override
	public void onClick(View v) {
		if (v.getTag() == null) {
			return;
		}
		if (onListener == null) {
			return;
		}
		int index = (Integer) v.getTag();
		if (index < mList.size()) {
			LiveMessage msg = mList.get(index);
			onListener.OnItemIconClick(msg, mFlag);
		}
	}

	public String getRoomUid() {
		return mRoomUid;
	}

	/**
	 * Changing the uid does not rebind rows already shown; admin wording updates only when getView
	 * runs again for them.
	 */
	public void setRoomUid(String roomUid) {
		this.mRoomUid = roomUid;
	}
}
