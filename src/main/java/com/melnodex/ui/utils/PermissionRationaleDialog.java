/*
 * Shows a non-cancelable dialog explaining why the app needs storage and, on Android 9 and below,
 * phone-state permissions. When the dialog is created, it checks which of these are still missing
 * and builds the matching message, with each permission name drawn in a highlight color. Pressing
 * the confirm button passes the dialog to the caller's listener.
 */
package com.melnodex.ui.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

public class PermissionRationaleDialog extends Dialog {

    /**
     * The dialog never dismisses itself, so closing it is left to the listener, which receives
     * this dialog instance.
     */
    public interface OnRationaleConfirmListener {
        void onConfirm(Dialog dialog);
    }

    private OnRationaleConfirmListener listener;

    public PermissionRationaleDialog(Context context, OnRationaleConfirmListener listener) {
        super(context, 2131755218);
        this.listener = listener;
    }

    private SpannableStringBuilder buildPermissionMessage() {

        boolean sdCardGranted = AndPermission.hasPermissions(RingDDApp.getContext(), Permission.Group.STORAGE);
        // Starts as true, so on API 29 and above the phone-state permission never counts as
        // missing and only storage decides the message.
        boolean readPhoneState = true;
        //28及以下才检查READ_PHONE_STATE
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            readPhoneState = AndPermission.hasPermissions(RingDDApp.getContext(), Manifest.permission.READ_PHONE_STATE);
        }
        final String mess_sdcard = "(存储空间)";
        final String mess_phone = "(设备信息)";
        // Both missing gives the combined text. Otherwise storage being missing wins. Every
        // remaining case falls to the phone-state text.
        if (!sdCardGranted && !readPhoneState) {
            String mess = "铃声多多需要获取" + mess_sdcard + "和" + mess_phone + "权限，以保证铃声正常播放下载和您的账户安全";
            SpannableStringBuilder style = new SpannableStringBuilder(mess);
            // Span bounds come from indexOf in the built message. For example, "(存储空间)" is 6
            // chars, so the span runs from its index up to that index plus 6. EXCLUSIVE_EXCLUSIVE
            // keeps text inserted at either edge uncolored.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), mess.indexOf(mess_sdcard), mess.indexOf(mess_sdcard) + mess_sdcard.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), mess.indexOf(mess_phone), mess.indexOf(mess_phone) + mess_phone.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return style;
        } else if (!sdCardGranted) {
            String mess = "铃声多多需要获取" + mess_sdcard + "权限，以保证铃声正常播放下载";
            SpannableStringBuilder style = new SpannableStringBuilder(mess);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), mess.indexOf(mess_sdcard), mess.indexOf(mess_sdcard) + mess_sdcard.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return style;
        } else {
            String mess = "铃声多多需要获取" + mess_phone + "权限，以保证您的账户安全";
            SpannableStringBuilder style = new SpannableStringBuilder(mess);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#3dcc79")), mess.indexOf(mess_phone), mess.indexOf(mess_phone) + mess_phone.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return style;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492959);

        TextView tv_desc = findViewById(R.id.desc_rationale_permission);
        final View confirmBtn = findViewById(R.id.bt_confirm_dialog_rationale_permission);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm(PermissionRationaleDialog.this);
            }
        });

        // The message is built in onCreate, so it reflects the permissions granted when the dialog
        // is first shown.
        tv_desc.setText(buildPermissionMessage());
        setCanceledOnTouchOutside(false);
        // Together with the previous line, this stops back presses and outside taps from closing
        // the dialog.
        setCancelable(false);
    }
}
