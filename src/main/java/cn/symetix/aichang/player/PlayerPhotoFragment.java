/*
 * Shows the poster's avatar and, when the input item has a combined item, the inviting user's
 * avatar and nickname, using views found in the host activity rather than in its own layout.
 * newInstance stores the item, initWeiBo picks the item to show (replyTo when present), and
 * initData fills the views on creation, on every start and after resetData. Taps on either avatar
 * or on the sing button set a share scene on KShareUtil and pass a user id to processAnonymous.
 */
package cn.symetix.aichang.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.KShareUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.ShareInfo;
import com.garretra.kshare.requestobjs.WeiboItem;

public final class PlayerPhotoFragment extends Fragment implements
		View.OnClickListener {
	protected final String TAG = "PlayerPhotoFragment";
	protected final int DOWNLOAD_PROGRESS = 301;
	protected final int DOWNLOAD_START = 302;
	protected final int DOWNLOAD_FINISH = 303;

	/**
	 * Bundle key的内容
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";

	private static final String KEY_CONTENT_INPUT = "TestFragment:ContentInput";
	DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
	private WeiboItem inputWeiBo = null;
	private WeiboItem weibo = null;

	private ImageView mUserHead, mInviteUserHead;
	private Button iWantSingBtn;
	private boolean noDownloaded = false;
	private String lyricContent = null;
	protected int error_num = 0;
	private View.OnClickListener userPhotoAreaOnClickListener;
	private ImageLoader imgLoader;
	private Song song;

	/**
	 * 工厂方法，生成页面
	 */
	public static PlayerPhotoFragment newInstance(WeiboItem input,
			View.OnClickListener userPhotoAreaOnClickListener) {
		// Data is passed through fields rather than arguments, so when the system recreates the
		// fragment it comes back only through the saved state that onCreate reads.
		PlayerPhotoFragment fragment = new PlayerPhotoFragment();
		fragment.initWeiBo(input);
		fragment.userPhotoAreaOnClickListener = userPhotoAreaOnClickListener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 有保存上一页的Fragment数据，则直接赋值给当前Fragment
		if (savedInstanceState != null) {
			// Restores both the shown item and the input item written by onSaveInstanceState; a
			// missing key leaves that field as newInstance set it.
			if (savedInstanceState.containsKey(KEY_CONTENT))
				weibo = (WeiboItem) savedInstanceState
						.getSerializable(KEY_CONTENT);

			if (savedInstanceState.containsKey(KEY_CONTENT_INPUT))
				inputWeiBo = (WeiboItem) savedInstanceState
						.getSerializable(KEY_CONTENT_INPUT);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imgLoader = ImageLoader.getInstance();
		ViewGroup root = (ViewGroup) inflater.inflate(
				AppResources.Layouts.player_photo_viewpager, null);

		// These views are looked up in the host activity, so its layout must already contain them
		// here; root itself gets only the area click listener.
		mUserHead = (ImageView) getActivity().findViewById(
				AppResources.Ids.player_user_photo);
		mUserHead.setOnClickListener(this);
		
		mInviteUserHead = (ImageView) getActivity().findViewById(
				AppResources.Ids.player_user_photo_invite);
		mInviteUserHead.setOnClickListener(this);
		
		iWantSingBtn = (Button) getActivity()
				.findViewById(AppResources.Ids.btn_i_want_singing);
		iWantSingBtn.setOnClickListener(this);

		// initData runs here and again in onStart, so the views are filled twice on first display.
		this.initData();
		if (userPhotoAreaOnClickListener != null) {
			root.setOnClickListener(userPhotoAreaOnClickListener);
		}
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		initData();
	}

	public void initData() throws OutOfMemoryError {
		// inputWeiBo and weibo must both be set before this runs; with no combined item, the
		// invite area is hidden.
		WeiboItem combinedWeibo = inputWeiBo.getCombinedWeibo();
		if (combinedWeibo == null) {
			getActivity().findViewById(AppResources.Ids.user_info_invite).setVisibility(
					View.GONE);
		} else {
			// The invite area is also hidden when the shown item is itself an invite or when the
			// combined item's tid is invalid.
			if (weibo.getKind() == WeiboItem.WeiboKind.INVITE || combinedWeibo.isTidInvalid()) {
				getActivity().findViewById(AppResources.Ids.user_info_invite)
						.setVisibility(View.GONE);
			} else {
				getActivity().findViewById(AppResources.Ids.user_info_invite)
						.setVisibility(View.VISIBLE);
				
				imgLoader.displayImage(combinedWeibo.face,
						mInviteUserHead, options);
				TextView inviteNickname = (TextView) getActivity()
						.findViewById(AppResources.Ids.player_user_nickname_invite);
				inviteNickname.setText(combinedWeibo.getFullName());
			}

		}

		imgLoader.displayImage(weibo.face, mUserHead,
				options);

	}

	public void initWeiBo(WeiboItem input) {
		this.inputWeiBo = input;
		// For a reply, weibo is the replied-to item while inputWeiBo keeps the input item; the
		// avatar and the invite-kind check read weibo, and the combined item comes from
		// inputWeiBo.
		weibo = input;
		// 转发的微博处理一下
		if (input.replyTo != null) {
			weibo = input.replyTo;
		}

	}

	public void resetData(WeiboItem input) {
		// Updates the views at once, so it needs the fragment to be attached and its views to
		// exist.
		lyricContent = null;
		initWeiBo(input);
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_CONTENT, weibo);
		outState.putSerializable(KEY_CONTENT_INPUT, inputWeiBo);
	}

	private void launchUserZoneActivity() {
		WeiboItem launchInput = null;
		// Picks the same item that initWeiBo shows, so the tapped avatar and the opened user
		// match.
		if (inputWeiBo.replyTo != null) {
			launchInput = inputWeiBo.replyTo;
		} else {
			launchInput = inputWeiBo;
		}
		new com.garretra.kshare.requestobjs.Account(launchInput.userName).userId = launchInput.userId;
		KShareUtil.processAnonymous(getActivity(), launchInput.userId,
				null);
	}

	private void launchInviteUserZoneActivity() {
		WeiboItem combinedWeibo = inputWeiBo.getCombinedWeibo();
		// Does nothing when there is no combined item or when its tid is invalid, the same cases
		// in which the invite avatar is hidden.
		if (combinedWeibo != null && !combinedWeibo.isTidInvalid()) {
			KShareUtil.processAnonymous(getActivity(), combinedWeibo.userId,
					null);
		}
	}

	@Override
	public void onClick(View v) {
		// Avatar taps return after their own launch; the sing button and any other view fall
		// through and open the input item's user, with the scene set to PLAYER_SING or DEFAULT.
		int id = v.getId();
		if (id == AppResources.Ids.player_user_photo) {
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_HEAD;
			launchUserZoneActivity();
			return;
		} else if (id == AppResources.Ids.player_user_photo_invite) {
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_HEAD;
			launchInviteUserZoneActivity();
			return;
		} else if (id == AppResources.Ids.btn_i_want_singing) {
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.PLAYER_SING;
		} else {
			KShareUtil.mCurrentNotifyKey = ShareInfo.ShareScene.DEFAULT;
		}
		KShareUtil.processAnonymous(getActivity(), inputWeiBo.userId, null);
	}
}
