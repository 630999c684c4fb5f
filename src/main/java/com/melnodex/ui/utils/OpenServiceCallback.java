/*
 * Outcome of the open-service dialog (RingtoneOpenDialog) that RingListAdapter shows when the
 * cailing base service of the number is not open. When the carrier reports the service open and
 * the dialog was shown on the way to setting a ring (orderForSettingCailing), the setting goes on:
 * a user whose VIP state for this carrier is saved (bind id 2 China Telecom, 3 China Unicom, as
 * RingListAdapter.saveUserOperator stores the server's answer) gets the ring ordered, any other
 * user the VIP order dialog. "waiting" and "close" end here: the dialog has already told the user.
 */
package com.melnodex.ui.utils;

import com.melnodex.base.bean.RingData;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.cailing.RingtoneOpenDialog;
import com.melnodex.util.DeviceInfo.CarrierType;

import app.util.log.Logger;

class OpenServiceCallback implements RingtoneOpenDialog.OpenStatusListener {
    private static final String TAG = "OpenServiceCallback";
    private final RingListAdapter adapter;
    private final boolean orderForSettingCailing;
    private final RingData data;
    private final CarrierType type;
    private final String phone;

    OpenServiceCallback(RingListAdapter adapter, boolean orderForSettingCailing, RingData data, CarrierType type, String phone) {
        this.adapter = adapter;
        this.orderForSettingCailing = orderForSettingCailing;
        this.data = data;
        this.type = type;
        this.phone = phone;
    }

    @Override
    public void onStatusChanged(OpenStatus status) {
        Logger.debug(TAG, "open service status:" + status + ", type:" + type + ", order:" + orderForSettingCailing);
        if (status != OpenStatus.open || !orderForSettingCailing) {
            return;
        }

        int bindId = ModuleRegistry.getUserInfoMgr().getUserInfo().getBindId();
        if (type == CarrierType.ct && bindId == 2) {
            adapter.showWaitDialog("请稍候...");
            adapter.submitCtccVipOrder(data, phone, false);
        } else if (type == CarrierType.cu && bindId == 3) {
            adapter.showWaitDialog("请稍候...");
            adapter.submitCuccOrderWithParams(data, phone, true);
        } else if (type == CarrierType.ct || type == CarrierType.cu) {
            adapter.showOrderDialog(data, phone, type, true);
        }
    }
}
