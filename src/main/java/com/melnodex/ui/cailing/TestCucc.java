/*
 * A test screen for the China Unicom calls of ChinaUnicomUtils, reached by typing "*#06#testcucc"
 * in the search box. The phone field is handed to ChinaUnicomUtils before every request; each
 * button sends one request and shows the BaseResult in an alert dialog.
 */
package com.melnodex.ui.cailing;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.StringUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.widget.ToastUtil;

public class TestCucc extends BaseActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText codeInput;
    private EditText ringIdInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_cucc);
        phoneInput = (EditText) findViewById(R.id.phone_num);
        codeInput = (EditText) findViewById(R.id.random_key);
        ringIdInput = (EditText) findViewById(R.id.music_id);

        int[] buttons = { R.id.query_cucc_and_area, R.id.query_cucc_info, R.id.sms_get_token,
                R.id.check_token, R.id.query_caililng_and_vip, R.id.query_subed_product,
                R.id.query_tone_set, R.id.query_user_tone, R.id.query_ring_by_id,
                R.id.buy_cucc_cailing, R.id.del_cucc_cailing, R.id.open_vip, R.id.close_vip,
                R.id.get_mobile_num };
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
        String ringId = ringIdInput.getText().toString();
        ChinaUnicomUtils cu = ChinaUnicomUtils.getInstance();
        cu.setPhoneNumber(phone);
        switch (v.getId()) {
            case R.id.query_cucc_and_area:
                cu.queryUserLocation(phone, new ResultShower());
                break;
            case R.id.query_cucc_info:
                cu.queryUserBasInfo(new ResultShower());
                break;
            case R.id.sms_get_token:
                cu.sendLoginCode(phone, new ResultShower());
                break;
            case R.id.check_token:
                cu.codeLogin(phone, codeInput.getText().toString(), new ResultShower());
                break;
            case R.id.query_caililng_and_vip:
                cu.checkCailingAndVip(new ResultShower());
                break;
            case R.id.query_subed_product:
                cu.querySubedProducts(new ResultShower());
                break;
            case R.id.query_tone_set:
                cu.queryToneSettings(new ResultShower());
                break;
            case R.id.query_user_tone:
                cu.queryUserTones(new ResultShower());
                break;
            case R.id.open_vip:
                cu.subProduct("", new ResultShower());
                break;
            case R.id.close_vip:
                cu.unSubProduct(new ResultShower());
                break;
            case R.id.get_mobile_num:
                cu.genUnikey(new ResultShower());
                break;
            case R.id.query_ring_by_id:
            case R.id.buy_cucc_cailing:
            case R.id.del_cucc_cailing:
                if (StringUtils.isEmpty(ringId)) {
                    ToastUtil.show("请输入铃声id");
                    return;
                }
                if (v.getId() == R.id.query_ring_by_id) {
                    cu.queryRingById(ringId, new ResultShower());
                } else if (v.getId() == R.id.buy_cucc_cailing) {
                    cu.buyVipTone5G(ringId, "", new ResultShower());
                } else {
                    cu.deleteTone(ringId, new ResultShower());
                }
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
            new AlertDialog.Builder(TestCucc.this).setMessage(String.valueOf(result))
                    .setPositiveButton("确定", null).show();
        }
    }
}
