/*
 * Denial callback for runtime requests. When the context is a non-finishing Activity and the
 * listener gives a non-empty rationale, it shows a dialog. The dialog's cancel button shows the
 * denied message and reports denial, and its positive button passes the denied list to
 * RationaleClickListener. A non-Activity or finishing context reports denial at once, with the
 * denied-message toast. An empty rationale reports denial at once, with no toast.
 */
package com.melnodex.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.melnodex.util.PermissionUtil.PermissionListener;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.yanzhenjie.permission.Action;

import java.util.List;

final class RationaleListener implements Action<List<String>> {

    final Context context;
    final PermissionListener listener;
    final int requestCode;
    /**
     * The full requested set, kept for a retry; the list passed to onAction holds only the
     * permissions that were denied.
     */
    final String[] permissions;

    RationaleListener(Context context, PermissionListener listener, int requestCode, String[] permissions) {
        this.context = context;
        this.listener = listener;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    @Override
    public void onAction(List<String> permissions) {
        // A dialog needs the window of a live Activity, so any other context goes straight to the
        // denial branch.
        if (null != context
                && context instanceof Activity
                && !((Activity) context).isFinishing()) {

            if (TextUtils.isEmpty(listener.getRationaleMessage())) {
                listener.onDenied();
            } else {
                DialogUtils.AlertDialogBuilder builder =
                        new DialogUtils.AlertDialogBuilder(context);
                builder.setTitle("提示");
                builder.setMessage(listener.getRationaleMessage());
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!StringUtils.isEmpty(listener.getDeniedMessage())) {
                            ToastUtil.show(listener.getDeniedMessage());
                        }
                        listener.onDenied();
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton("开启", new RationaleClickListener(RationaleListener.this, permissions));
                Dialog dialog = builder.create();
                // The dialog cannot be dismissed by back or by an outside touch, so it can only be
                // left through one of its two buttons.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } else {
            if (!StringUtils.isEmpty(listener.getDeniedMessage())) {
                ToastUtil.show(listener.getDeniedMessage());
            }
            listener.onDenied();
        }
    }
}
