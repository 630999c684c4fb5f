/*
 * Outcome of the VIP order dialog (VipOpenDialog) that RingListAdapter shows to a user without
 * the carrier's VIP package. Once the dialog reports the VIP opened, the ring the user chose is
 * ordered: China Telecom through the free VIP order (orderForSettingDefaultRing, so a VIP still
 * being opened is reported as such), China Unicom through the ring order unless the order is
 * confirmed on the carrier's second-confirm page, which then takes over. A failed or cancelled
 * dialog ends here: the dialog has already told the user.
 */
package com.melnodex.ui.utils;

import com.melnodex.base.bean.RingData;
import com.melnodex.ui.cailing.VipOpenDialog;
import com.melnodex.util.DeviceInfo.CarrierType;

import app.util.log.Logger;

class OrderDialogCallback implements VipOpenDialog.ResultListener {
    private static final String TAG = "OrderDialogCallback";
    private final RingListAdapter adapter;
    private final CarrierType type;
    private final RingData data;
    private final String phone;

    OrderDialogCallback(RingListAdapter adapter, CarrierType type, RingData data, String phone) {
        this.adapter = adapter;
        this.type = type;
        this.data = data;
        this.phone = phone;
    }

    @Override
    public void onResult(boolean isSuccess) {
        Logger.debug(TAG, "vip order result:" + isSuccess + ", type:" + type);
        if (!isSuccess) {
            return;
        }

        if (type == CarrierType.ct) {
            adapter.showWaitDialog("请稍候...");
            adapter.submitCtccVipOrder(data, phone, true);
        } else if (type == CarrierType.cu && !adapter.isCuccSecondConfirmEnabled()) {
            adapter.showWaitDialog("请稍候...");
            adapter.submitCuccOrderWithParams(data, phone, true);
        }
    }
}
