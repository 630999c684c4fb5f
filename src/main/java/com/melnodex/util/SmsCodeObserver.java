package com.melnodex.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.log.Logger;

public class SmsCodeObserver extends ContentObserver {

    private Context context = null;
    private String lastCode = null;
    private EditText codeView = null;
    private String senderAddress = null;
    private String codeLengthRange = null;

    public SmsCodeObserver(Context context, Handler handler, EditText codeView, String address) {
        super(handler);
        this.context = context;
        lastCode = "";
        this.codeView = codeView;
        this.senderAddress = address;
        this.codeLengthRange = "4,6";
    }

    // 只匹配 codeLength 位的验证码
    public SmsCodeObserver(Context context, Handler handler, EditText codeView, String address, int codeLength) {
        this(context, handler, codeView, address);
        this.codeLengthRange = String.valueOf(codeLength);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        Logger.debug("SmsContentUtil", "onchange, selChange:" + selfChange + ", uri:" + uri);
        if (uri == null) {
            uri = Uri.parse("content://sms/inbox");
        }

        if (uri.toString().equals("content://sms/raw")) {
            return;
        }

        try {
            String clause = TextUtils.isEmpty(senderAddress)?"read=?":"address=? and read=?";
            String[] selectionArgs = TextUtils.isEmpty(senderAddress)?new String[] { "0" }:new String[] { senderAddress, "0" };
            Cursor c = context.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[] {"_id", "address", "body", "read", "date"}, clause, selectionArgs, "date desc");


            if (c != null) {
                c.moveToFirst();

                if (c.moveToFirst()) {
                    String content = c.getString(c.getColumnIndex("body"));
                    Logger.debug("SmsContentUtil", "smsbody:" + content);

                    StringBuilder codePattern = new StringBuilder();
                    codePattern.append("[0-9]{");
                    codePattern.append(this.codeLengthRange);
                    codePattern.append("}");

                    Pattern pattern = Pattern.compile(codePattern.toString());
                    Matcher matcher = pattern.matcher(content.toString());

                    if (matcher.find()) {
                        lastCode = matcher.group(0);
                        this.codeView.setText(lastCode);
                        this.codeView.setSelection(this.codeView.getText().toString().trim().length());
                        Logger.debug("SmsContentUtil", "set code:" + lastCode);
                    }
                }
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("SmsContentUtil", "未获取读取短信权限, 部分系统限制了读取通知类短信权限，如MIUI");
        }
    }
}
