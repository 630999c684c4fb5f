/*
 * Answer of ChinaUnicomUtils.checkCailingAndVip for a ring the user wants as cailing
 * (RingListAdapter.orderCuccWithLocation, which has already matched the home province against
 * the online list). The VIP state the server reports is saved to the user; then, by what the
 * server said: a province outside the list and not on the open 4G network -> the "area not
 * supported" notice; no cailing base service -> the open-service dialog; cailing and VIP ->
 * the ring's info to confirm, and the order; cailing without VIP -> the VIP order dialog.
 */
package com.melnodex.ui.utils;

import android.content.DialogInterface;
import android.view.View;

import com.melnodex.base.bean.RingData;
import com.melnodex.util.DeviceInfo.CarrierType;
import com.melnodex.util.cucc.CuccCailingResult;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.widget.DialogUtils;

import app.util.log.Logger;

class CailingCheckCallback extends ResultDispatcher {
    private static final String TAG = "CailingCheckCallback";
    private final RingListAdapter adapter;
    private final RingData data;
    private final String phone;
    private final boolean isProvinceSupported;

    CailingCheckCallback(RingListAdapter adapter, RingData data, String phone, boolean isProvinceSupported) {
        this.adapter = adapter;
        this.data = data;
        this.phone = phone;
        this.isProvinceSupported = isProvinceSupported;
    }

    @Override
    public void onFailure(BaseResult result) {
        super.onFailure(result);
        adapter.dismissWaitDialog();
        Logger.debug(TAG, "查询联通用户状态失败, " + result);

        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(adapter.context);
        builder.setTitle("设置彩铃");
        builder.setMessage("获取当前手机号信息失败，请稍候再试试。");
        builder.setPositiveButton("确定", null);
        builder.create().show();
    }

    @Override
    public void onSuccess(BaseResult result) {
        super.onSuccess(result);
        adapter.dismissWaitDialog();
        if (!(result instanceof CuccCailingResult)) {
            return;
        }

        CuccCailingResult cailing = (CuccCailingResult) result;
        Logger.debug(TAG, "cucc vip:" + cailing.isVip() + ", cailing:" + cailing.isCailingOpen()
                + ", province supported:" + isProvinceSupported + ", region supported:" + cailing.isRegionSupported());
        adapter.saveUserOperator(cailing.isVip(), CarrierType.cu);

        if (!isProvinceSupported && !cailing.isRegionSupported()) {
            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(adapter.context);
            builder.setTitle("设置彩铃");
            builder.setMessage("抱歉，您所在的当前区域不支持铃声多多的彩铃功能！");
            builder.setPositiveButton("确定", null);
            builder.create().show();
        } else if (!cailing.isCailingOpen()) {
            // 炫铃基础业务未开通
            adapter.showOpenServiceDialog(data, CarrierType.cu, phone, true);
        } else if (cailing.isVip()) {
            // 会员：确认铃音后订购
            View content = adapter.createOperatorDialogView(data, CarrierType.cu, cailing.isVip());
            DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(adapter.context);
            builder.setTitle("设置彩铃");
            builder.setView(content);
            builder.setNegativeButton("取消", null);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    adapter.showWaitDialog("请稍候...");
                    adapter.submitCuccOrderWithParams(data, phone, true);
                }
            });
            builder.create().show();
        } else {
            // 非会员：开通会员后设置
            adapter.showOrderDialog(data, phone, CarrierType.cu, true);
        }
    }
}
