/*
 * A test screen for the China Telecom ring-back calls of ChinaTelecomUtils, reached by typing
 * "*#06#testctcc" in the search box. Each button sends one request with the phone number (and the
 * random key or ring id where the request takes one) and shows the BaseResult in an alert dialog.
 */
package com.melnodex.ui.cailing;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.StringUtils;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.widget.ToastUtil;

public class TestCtcc extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText randomKeyInput;
    private EditText ringIdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_ctcc);
        phoneInput = (EditText) findViewById(R.id.phone_num);
        randomKeyInput = (EditText) findViewById(R.id.random_key);
        ringIdInput = (EditText) findViewById(R.id.music_id);

        int[] buttons = { R.id.get_sms_code, R.id.query_vip_state, R.id.check_base_cailing_status,
                R.id.open_cailing, R.id.emp_launch, R.id.emp_open_vip, R.id.emp_one_key_open,
                R.id.emp_close_vip, R.id.query_default_ring, R.id.query_ring_box, R.id.vip_order };
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone)) {
            ToastUtil.show("请输入查询的手机号");
            return;
        }
        String randomKey = randomKeyInput.getText().toString();
        String ringId = ringIdInput.getText().toString();
        ChinaTelecomUtils ct = ChinaTelecomUtils.getInstance();
        switch (v.getId()) {
            case R.id.get_sms_code:
                ct.sendRandomKey(phone, new ResultShower());
                break;
            case R.id.query_vip_state:
                ct.queryUserStatus(phone, new ResultShower());
                break;
            case R.id.check_base_cailing_status:
                ct.checkCrbtOpen(phone, new ResultShower());
                break;
            case R.id.open_cailing:
                ct.openCrbt(phone, randomKey, new ResultShower());
                break;
            case R.id.emp_launch:
                ct.launchEmpPlan(phone, new ResultShower());
                break;
            case R.id.emp_open_vip:
                ct.subscribeVipByEmp(phone, randomKey, "test", new ResultShower());
                break;
            case R.id.emp_one_key_open:
                ct.openCrbtByEmp(phone, randomKey, "test", new ResultShower());
                break;
            case R.id.emp_close_vip:
                ct.unsubscribeVip(phone, false, new ResultShower());
                break;
            case R.id.query_default_ring:
                ct.queryDefaultRing(phone, new ResultShower());
                break;
            case R.id.query_ring_box:
                ct.queryRingList(phone, new ResultShower());
                break;
            case R.id.vip_order:
                if (StringUtils.isEmpty(ringId)) {
                    ToastUtil.show("请输入铃声id");
                    return;
                }
                ct.orderCrbtNoFee(phone, ringId, "", new ResultShower());
                break;
        }
    }

    /** Shows every answer, success or failure, as the result's text in a dialog. */
    private class ResultShower extends ResultDispatcher {
        @Override
        public void onSuccess(BaseResult result) {
            super.onSuccess(result);
            show(result);
        }

        @Override
        public void onFailure(BaseResult result) {
            super.onFailure(result);
            show(result);
        }

        private void show(BaseResult result) {
            if (isFinishing()) {
                return;
            }
            new AlertDialog.Builder(TestCtcc.this).setMessage(String.valueOf(result))
                    .setPositiveButton("确定", null).show();
        }
    }
}
