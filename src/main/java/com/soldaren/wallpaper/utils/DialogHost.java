/*
 * Click handler for a native ad view that either reports the click at once or, when
 * AppUtil.shouldShowAlertWhenClickAd returns true, first asks the user in an alert dialog that
 * names the ad's title. The dialog's positive button goes through AdDialogConfirmListener, which
 * reports the click on the same view. The negative button uses DialogNoOpClickListener.
 */
package com.soldaren.wallpaper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;

final class DialogHost implements View.OnClickListener
{
	private final NativeADDataRef adRef;
	private final Context context;

	DialogHost(Context context, NativeADDataRef adDataRef)
	{
		this.context = context;
		this.adRef = adDataRef;
	}

	@Override
	public final void onClick(final View view)
	{
		if (AppUtil.shouldShowAlertWhenClickAd())
		{
			DialogInterface.OnClickListener confirmListener = new AdDialogConfirmListener(this, adRef, view);
			DialogInterface.OnClickListener cancelListener = new DialogNoOpClickListener(this);
			(new AlertDialog.Builder(this.context)).setTitle(this.context.getResources().getString(AppUtil.getResourceId("R.string.wallpaperdd_alert_dialog_header"))).setMessage("确认要打开“" + this.adRef.getTitle() + "”吗？").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("确定", confirmListener).setNegativeButton("取消", cancelListener).show();
		}
		else
		{
			this.adRef.onClicked(view);
		}
	}
}
