/*
 * Answer of ChinaTelecomUtils.queryUserStatus for a ring the user wants as cailing
 * (RingListAdapter.orderCtcc). The VIP state the server reports is saved to the user; then, by
 * what the server said: no cailing base service (and none waiting to open) -> the open-service
 * dialog; cailing and VIP package (or DIY package) -> the ring's info to confirm, and the free
 * VIP order; cailing without VIP -> the VIP order dialog.
 */
package com.melnodex.ui.utils;

import android.content.DialogInterface;
import android.view.View;

import com.melnodex.base.bean.RingData;
import com.melnodex.util.DeviceInfo.CarrierType;
import com.melnodex.util.model.CtccRingStatusResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.widget.DialogUtils;

import app.util.log.Logger;

class UserStatusCallback extends ResultDispatcher {
    private static final String TAG = "UserStatusCallback";
    private final RingListAdapter adapter;
    private final RingData data;
    private final String phone;

    UserStatusCallback(RingListAdapter adapter, RingData data, String phone) {
        this.adapter = adapter;
        this.data = data;
        this.phone = phone;
    }

    @Override
    public void onFailure(BaseResult result) {
        super.onFailure(result);
        adapter.dismissWaitDialog();
        Logger.debug(TAG, "查询电信用户状态失败, " + result);

        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(adapter.context);
        builder.setTitle("设置彩铃");
        builder.setMessage(result.getMessage());
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    @Override
    public void onSuccess(BaseResult result) {
        super.onSuccess(result);
        if (!(result instanceof CtccRingStatusResult)) {
            adapter.dismissWaitDialog();
            return;
        }

        CtccRingStatusResult status = (CtccRingStatusResult) result;
        final boolean isVip = status.isVip() || status.isOtherVip();
        Logger.debug(TAG, "ctcc vip:" + isVip + ", cailing:" + status.isCailingOpen() + ", pending:" + status.isRingPending());
        adapter.saveUserOperator(isVip, CarrierType.ct);

        if (!status.isCailingOpen() && !status.isRingPending()) {
            // 彩铃基础业务未开通
            adapter.dismissWaitDialog();
            adapter.showOpenServiceDialog(data, CarrierType.ct, phone, true);
        } else if (isVip) {
            // 会员：确认铃音后免费订购
            adapter.dismissWaitDialog();
            View content = adapter.createOperatorDialogView(data, CarrierType.ct, status.isVip());
            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(adapter.context);
            builder.setTitle("设置彩铃");
            builder.setView(content);
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    adapter.showWaitDialog("请稍候...");
                    adapter.submitCtccVipOrder(data, phone, false);
                }
            });
            builder.create().show();
        } else {
            // 非会员：开通会员后设置
            adapter.dismissWaitDialog();
            adapter.showOrderDialog(data, phone, CarrierType.ct, true);
        }
    }
}
