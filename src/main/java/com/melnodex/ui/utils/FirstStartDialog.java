package com.melnodex.ui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.WelcomeActivity;

/**
 * 第一次启动应用时显示的提示对话框。
 * 用户点击"同意"后回调 OnConfirmListener.onConfirm(), 由启动页继续初始化;
 * 点击"不同意"则关闭启动页, 不进入应用。
 */
public class FirstStartDialog extends AlertDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public FirstStartDialog(final WelcomeActivity activity, final OnConfirmListener listener) {
        super(activity);

        String appName = activity.getResources().getString(R.string.app_name);
        setTitle("温馨提示");
        setMessage("欢迎使用" + appName + "！\n\n"
                + appName + "需要连接网络来试听、下载铃声，可能会产生数据流量费用；"
                + "为保证铃声正常播放下载和您的账户安全，还会申请(存储空间)和(设备信息)权限。\n\n"
                + "点击\"同意\"即表示您已了解以上内容并开始使用。");

        setButton(DialogInterface.BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, "不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
