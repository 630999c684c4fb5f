/*
 * A test screen that sends China Mobile ring-back and monthly-subscription requests through the
 * ChinaMobileUtils singleton and shows each BaseResult in an alert dialog. onCreate binds the
 * phone field, the music id field and the buttons to one click handler. It also registers an SMS
 * content observer that writes a received verification code into the random_key field. onClick
 * first reads the phone field and stops with a toast when it is empty, then picks a request by
 * view id. Every request answers through a ResultDispatcher subclass whose success and failure
 * overrides call the base method before opening a dialog, while the phone-and-code path instead
 * updates the shared LoginInfo and notifies user-center observers.
 */
package com.melnodex.ui.cailing;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.cailing.R;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.SmsCodeObserver;
import com.melnodex.util.StringUtils;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.result.ResultTypes.ItemData;
import com.melnodex.util.result.ResultTypes.ItemsResult;
import com.melnodex.util.result.ResultTypes.PairResult;
import com.melnodex.util.widget.ToastUtil;

import java.util.List;

public class TestCmcc extends BaseActivity implements View.OnClickListener
{


    /**
     * Kept as a field so the observer stays referenced after onCreate registers it with the
     * content resolver.
     */
    private ContentObserver smsObserver;
    private EditText musicIdInput;
    /**
     * Copied into the music id field when the screen is created; later edits to the field do not
     * change this value.
     */
    private String defaultMusicId = "810027210086";
    /**
     * Source of the phone number for the requests that take one; the SMS-init dialog writes the
     * confirmed number back into it.
     */
    private EditText phoneInput;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_cmcc);
        musicIdInput = (EditText) findViewById(R.id.music_id);
        musicIdInput.setText(defaultMusicId);
        phoneInput = (EditText) findViewById(R.id.phone_num);

        // Every button shares this activity as its listener, so a button id with no matching case
        // in onClick does nothing beyond the empty-phone check.
        findViewById(R.id.query_vip_state).setOnClickListener(this);
        findViewById(R.id.open_vip).setOnClickListener(this);
        findViewById(R.id.vip_order).setOnClickListener(this);
        findViewById(R.id.close_vip).setOnClickListener(this);


        findViewById(R.id.check_sdk_init_status).setOnClickListener(this);
        findViewById(R.id.get_sms_code).setOnClickListener(this);
        findViewById(R.id.check_base_cailing_status).setOnClickListener(this);
        findViewById(R.id.query_caililng_and_vip).setOnClickListener(this);

        findViewById(R.id.query_cailing_url).setOnClickListener(this);
        findViewById(R.id.query_ring_box).setOnClickListener(this);
        findViewById(R.id.query_default_ring).setOnClickListener(this);
        findViewById(R.id.phone_sms_init).setOnClickListener(this);

        // watches incoming SMS from the service number and fills the verification code
        smsObserver = new SmsCodeObserver(this, new Handler(),
            (((EditText) findViewById(R.id.random_key))), "10658830");
        // notifyForDescendants is true, so changes under any sms sub-URI, such as a new inbox row,
        // also reach the observer.
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
    }

    @Override
    protected void onDestroy()
    {
        getContentResolver().unregisterContentObserver(smsObserver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // This check runs for every button, including init, ring box and close, whose
        // ChinaMobileUtils calls never receive the phone number.
        String phone = phoneInput.getText().toString();
        if (StringUtils.isEmpty(phone))
        {
            ToastUtil.show("请输入查询的手机号");
            return;
        }
        switch (v.getId())

        {
            case R.id.query_vip_state:
            {
                // Reads the field again instead of using phone; the value is the same because
                // nothing changes the field in between.
                ChinaMobileUtils.getInstance().queryMonthStatusByMdn(phoneInput.getText().toString(), new ResultDispatcher()
                {
                    @Override
                    public void onSuccess(BaseResult result)
                    {
                        // The base handler runs before the dialog opens, so its default handling
                        // of the result still happens.
                        super.onSuccess(result);
                        showResultDialog(result);
                    }

                    @Override
                    public void onFailure(BaseResult result)
                    {
                        super.onFailure(result);
                        showResultDialog(result);
                    }
                });
            }
            break;
            case R.id.check_base_cailing_status:
            {
                ChinaMobileUtils.getInstance().checkCrbtOpen(phoneInput.getText().toString(), new ResultDispatcher()
                {

                    @Override
                    public void onSuccess(BaseResult result)
                    {
                        super.onSuccess(result);
                        showResultDialog(result);
                    }

                    @Override
                    public void onFailure(BaseResult result)
                    {
                        super.onFailure(result);
                        showResultDialog(result);
                    }
                });
            }
            break;
            case R.id.check_sdk_init_status:
            {
                // checkSdkInit takes no phone number; it reports only through the dispatcher.
                ChinaMobileUtils.getInstance().checkSdkInit(new ResultDispatcher()
                {
                    @Override
                    public void onSuccess(BaseResult result)
                    {
                        super.onSuccess(result);
                        showResultDialogWithMessage(result, "SDK wap/sms初始化成功");
                    }

                    @Override
                    public void onFailure(BaseResult result)
                    {
                        // The second attempt starts from inside this failure callback, so the
                        // first failure shows no dialog. Exactly one dialog follows: the code-init
                        // success message or its failure result.
                        super.onFailure(result);
                        // fall back to initialization by phone number and verification code
                        ChinaMobileUtils.getInstance().checkSmsInit(new ResultDispatcher()
                        {
                            @Override
                            public void onSuccess(BaseResult result)
                            {
                                super.onSuccess(result);
                                showResultDialogWithMessage(result, "sdk 通过手机号验证码初始化成功");
                            }

                            @Override
                            public void onFailure(BaseResult result)
                            {
                                super.onFailure(result);
                                showResultDialog(result);
                            }
                        });
                    }
                });
            }
            break;

            case R.id.query_caililng_and_vip:
            {
                ChinaMobileUtils.getInstance().queryStatusByMdn(phoneInput.getText().toString(), new ResultDispatcher()
                {
                    @Override
                    public void onSuccess(BaseResult result)
                    {
                        super.onSuccess(result);
                        // Assumes a success result from queryStatusByMdn is a PairResult;
                        // any other subtype would throw ClassCastException here.
                        PairResult pairResult = (PairResult) result;
                        showResultDialogWithMessage(result, "cailing is open:" + pairResult.isFirstSuccess() + ", is vip open:" + pairResult.isSecondSuccess());

                    }

                    @Override
                    public void onFailure(BaseResult result)
                    {
                        super.onFailure(result);
                        showResultDialog(result);
                    }
                });
            }
            break;

            case R.id.query_ring_box:
            {
                ChinaMobileUtils.getInstance().queryCrbtBox(new ResultDispatcher()
                {
                    @Override
                    public void onSuccess(BaseResult result)
                    {
                        super.onSuccess(result);
                        // A null list shows the "not found" message. Otherwise each item becomes
                        // "singer-ring | "; two items give "A-X | B-Y | " with a trailing
                        // separator. An empty list adds an empty string after " , ".
                        List<ItemData> ringList = ((ItemsResult) result).getItems();
                        if (ringList != null)
                        {
                            StringBuilder sb = new StringBuilder();
                            for (ItemData data : ringList)
                            {
                                sb.append(data.getTitle()).append("-").append(data.getType());
                                sb.append(" | ");
                            }
                            showResultDialogWithMessage(result, sb.toString());
                        }
                        else
                        {
                            showResultDialogWithMessage(result, "查询不到彩铃库");
                        }
                    }

                    @Override
                    public void onFailure(BaseResult result)
                    {
                        super.onFailure(result);
                        showResultDialog(result);
                    }
                });
            }
            break;
            case R.id.query_default_ring:
            {
                ChinaMobileUtils.getInstance().queryDefaultRingtone(phone, new ResultDispatcher()
                {
                    @Override
                    public void onSuccess(BaseResult result)
                    {
                        super.onSuccess(result);
                        ItemsResult itemsResult = (ItemsResult) result;
                        // Requires a non-null code and at least one item, and only the first item
                        // is shown. If either is missing, the failure text is shown next to the
                        // result, even though this is the success path.
                        if (itemsResult.getCode() != null && itemsResult.getItems() != null && itemsResult.getItems().size() > 0)
                        {
                            String ringId = itemsResult.getItems().get(0).getId();
                            String ringName = itemsResult.getItems().get(0).getType();
                            String singerName = itemsResult.getItems().get(0).getTitle();
                            showResultDialogWithMessage(result, "彩铃id:" + ringId + " \r\n ringname:" + ringName + "\r\n singername:" + singerName);
                        }
                        else
                        {
                            showResultDialogWithMessage(result, "查询失败");
                        }
                    }

                    @Override
                    public void onFailure(BaseResult result)
                    {
                        super.onFailure(result);
                        showResultDialog(result);
                    }
                });
            }
            break;
            case R.id.phone_sms_init:
            {
                // The carrier type passed here is cm; the dialog handles phone entry and answers
                // through the callback in showSmsInitDialog.
                showSmsInitDialog(phone, DeviceInfo.CarrierType.cm);
            }
            break;
            case R.id.close_vip:
            {
                // The confirmation step keeps closeVip from running on a single tap; the cancel
                // button has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder(this).setMessage("确定关闭包月吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // cancelMonth takes no phone number, so the phone check above only gates
                            // reaching this dialog.
                            ChinaMobileUtils.getInstance().cancelMonth(new ResultDispatcher()
                            {
                                @Override
                                public void onSuccess(BaseResult result)
                                {
                                    super.onSuccess(result);
                                    showResultDialog(result);
                                }

                                @Override
                                public void onFailure(BaseResult result)
                                {
                                    super.onFailure(result);
                                    showResultDialog(result);
                                }
                            });
                        }
                    }).setNegativeButton("取消", null).show();
            }
            break;
        }
    }

    /**
     * Opens the phone-entry dialog; its callback records the confirmed number in the user info
     * held by ModuleRegistry, mirrors it into the phone field and broadcasts a user-center event.
     */
    private void showSmsInitDialog(String phone, DeviceInfo.CarrierType carrier)
    {
        new InputPhoneNumDialog(this, R.style.MelnoDexDialog, phone, carrier, new PhoneInputListener()
        {
            @Override
            public void onPhoneInput(String phoneNum)
            {
                LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
                // Only a logged-out user gets a new name and uid; for example, number 13800000000
                // gives uid "phone_13800000000". A logged-in user keeps both, while phone number
                // and login status are overwritten either way.
                if (!info.isLoggedIn())
                {
                    info.setAvatarUrl(phoneNum);
                    info.setNickname("phone_" + phoneNum);
                }
                info.setPhoneNum(phoneNum);
                info.setLoginState(1);
                // The changed object is passed back to the manager so the update reaches the
                // shared user info.
                ModuleRegistry.getUserInfoMgr().setUserInfo(info);
                phoneInput.setText(phoneNum);

                // notify the user center observers
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER, new ObserverHub.ObserverCallback<DownloadStateObserver>()
                {
                    @Override
                    public void call()
                    {
                        observer.onDownloadFinished(1, true, "", "");
                    }
                });
                // Shown right after the notification; nothing here waits for the observers to
                // finish.
                ToastUtil.show("初始化成功，可以进行功能调用了。。。");
            }
        }).show();
    }

    /**
     * The message is only the result's toString(); the OK button has a null listener, so pressing
     * it just closes the dialog.
     */
    private void showResultDialog(BaseResult baseResult)
    {
        new AlertDialog.Builder(this).setMessage(baseResult.toString())
            .setPositiveButton("确定", null).show();
    }

    /**
     * Joins the result text and the extra message with " , "; for example, a result printing "R"
     * and msg "m" gives "R , m".
     */
    private void showResultDialogWithMessage(BaseResult baseResult, String msg)
    {
        new AlertDialog.Builder(this).setMessage(baseResult.toString() + " , " + msg)
            .setPositiveButton("确定", null).show();
    }

}
