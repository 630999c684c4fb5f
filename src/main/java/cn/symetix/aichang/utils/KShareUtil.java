/*
 * Live-room helpers around the aichang app. processAnonymous is called when a user taps something
 * that needs an aichang account (chat, gifts, singing, a user's page): an anonymous user gets the
 * install prompt of the scene in mCurrentNotifyKey (ShareInfo texts). Confirming opens aichang when
 * it is installed, otherwise DownloadService downloads it from ACContext.getAppUrl(); the choice is
 * reported to the server (LibCheckRequest.notifyClick). Also: the toast for a request that came back
 * with an error, the small count badge on the room tabs, and sliding a fragment in from the bottom
 * and out again.
 */
package cn.symetix.aichang.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.symetix.aichang.app.DownloadService;
import cn.symetix.aichang.app.KShareApplication;
import cn.symetix.aichang.app.Session;
import cn.symetix.aichang.res.AppResources;
import cn.symetix.aichang.room.message.ContextError;
import cn.symetix.aichang.sdk.ACContext;
import cn.symetix.aichang.sdk.ACException;

import com.garretra.kshare.requestobjs.BaseRequest;
import com.garretra.kshare.requestobjs.CodeMessage;
import com.garretra.kshare.requestobjs.LibCheckRequest;
import com.garretra.kshare.requestobjs.ShareInfo;

public class KShareUtil {
	private static final String TAG = "KShareUtil";
	/** 爱唱的包名 */
	private static final String AC_PACKAGE = "cn.symetix.aichang";

	/**
	 * 下一次安装提示所在的场景，决定提示的文字，由点击处在调用 processAnonymous/tipLoginDialog 前设置
	 */
	public static ShareInfo.ShareScene mCurrentNotifyKey = ShareInfo.ShareScene.DEFAULT;

	/**
	 * 匿名用户：弹出安装爱唱的提示并返回 true（调用处不再继续）；已登录返回 false。uid/rid 为要看的用户或房间，
	 * 打开爱唱时带过去（可为 null）
	 */
	public static boolean processAnonymous(Activity activity, String uid, String rid) {
		if (Session.getCurrentAccount().isAnonymous()) {
			showInstallDialog(activity, uid, rid);
			return true;
		}
		return false;
	}

	/** 提示安装/打开爱唱（需要登录的功能） */
	public static void tipLoginDialog(Context context) {
		showInstallDialog(context, null, null);
	}

	private static void showInstallDialog(final Context context, final String uid, final String rid) {
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
			return;
		}
		final ShareInfo.ShareScene scene = mCurrentNotifyKey == null ? ShareInfo.ShareScene.DEFAULT : mCurrentNotifyKey;
		ShareInfo.ShareText text = ShareInfo.getShareText(context, scene);
		new AlertDialog.Builder(context).setTitle(text.title).setMessage(text.content)
				.setPositiveButton(text.confirmText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new LibCheckRequest().notifyClick(scene.getKey(), "confirm");
						openOrDownloadAc(context, uid, rid);
					}
				}).setNegativeButton(text.cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new LibCheckRequest().notifyClick(scene.getKey(), "cancel");
					}
				}).show();
	}

	private static void openOrDownloadAc(Context context, String uid, String rid) {
		boolean installed = false;
		try {
			installed = KShareApplication.getInstance().hasInstallAc();
		} catch (ACException e) {
			e.printStackTrace();
		}
		if (installed) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(AC_PACKAGE);
			if (intent != null) {
				if (!TextUtils.isEmpty(uid)) {
					intent.putExtra("uid", uid);
				}
				if (!TextUtils.isEmpty(rid)) {
					intent.putExtra("rid", rid);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		Intent download = new Intent(context, DownloadService.class);
		download.setAction(DownloadService.ACTION_ADD_TO_DOWNLOAD);
		download.putExtra(DownloadService.DOWNLOAD_URL, ACContext.getAppUrl());
		context.startService(download);
	}

	/** 请求返回错误时提示服务器给的错误信息，没有信息时按错误码提示 */
	public static void showToastJsonStatus(Context context, BaseRequest request) {
		if (request == null) {
			return;
		}
		CodeMessage error = request.getError();
		String msg;
		if (error != null && !TextUtils.isEmpty(error.message)) {
			msg = error.message;
		} else {
			msg = ContextError.getErrorString(request.getErrorCode());
		}
		ULog.d(TAG, "request error: " + request.getErrorCode() + " " + msg);
		Toaster.showShort(context, msg);
	}

	/** 角标：count 大于0时显示数字（超过99显示99+），否则隐藏 */
	public static void setNumUpIcon(int count, TextView view) {
		if (view == null) {
			return;
		}
		if (count > 0) {
			view.setText(count > 99 ? "99+" : String.valueOf(count));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/** 把 fragment 从底部滑入，放进 containerId 所指的容器 */
	public static void pushFromBottom(FragmentActivity activity, Fragment fragment, int containerId) {
		if (activity == null || fragment == null || fragment.isAdded()) {
			return;
		}
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(AppResources.Anims.slide_in_from_bottom, AppResources.Anims.slide_out_to_bottom)
				.add(containerId, fragment).commitAllowingStateLoss();
	}

	/** 把 pushFromBottom 放进来的 fragment 向底部滑出并移除 */
	public static void pop(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		FragmentManager fm = fragment.getFragmentManager();
		if (fm == null) {
			return;
		}
		fm.beginTransaction().setCustomAnimations(AppResources.Anims.slide_in_from_bottom, AppResources.Anims.slide_out_to_bottom)
				.remove(fragment).commitAllowingStateLoss();
	}
}
