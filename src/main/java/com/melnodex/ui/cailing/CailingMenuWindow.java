/*
 * A drop-down popup menu offers three ring-back tone actions (order, give, manage) for one
 * RingData, and each action branches on the carrier being cm or ct (DeviceInfo.getCarrierType). In the cmcc branch an
 * action runs only once ChinaMobileUtils reports InitState.success. Otherwise the action records
 * itself in pendingAction and calls initMobileSdk, which shows an SMS progress dialog and, after 3
 * seconds, sends message 1 to MenuHandler. When prepareInit succeeds, the pending action is
 * replayed. When it fails, an SmsAuthDialog is opened and handed menuHandler. show() toggles
 * visibility and stores the ring, list id and list type that later actions use.
 */
package com.melnodex.ui.cailing;

import com.melnodex.util.DeviceInfo;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.DeviceInfo.CarrierType;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.cache.ChinaMobileUtils;
import com.melnodex.util.result.ResultDispatcher;
import com.melnodex.util.result.ResultTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CailingMenuWindow extends PopupWindow {
    
    private static final String TAG = CailingMenuWindow.class.getSimpleName();
    private static CailingMenuWindow instance = null;
    private String listId;
    private ListTypes.ListType listType;
    
    /**
     * Flipped by show() and reset to false by the dismiss listener, so after an outside dismissal
     * the next show() call opens the menu instead of closing it.
     */
    boolean showing = false;
    
    private ListView menuList = null;
    private Context context = null;
    private View contentView = null;
    
    private RingData ringData = null;

    /**
     * These labels are both the displayed row text and the dispatch keys: the item click listener
     * compares the row's "TEXT" value against them, so editing one changes both what is shown and
     * what is matched.
     */
    private final String orderText = "订购彩铃";
    private final String giveText = "赠送彩铃";
    private final String manageText = "管理彩铃";
    @SuppressWarnings("unused")
    private final String freeGetText = "免费获取彩铃";

    private enum PendingAction {
        none,
        buy,
        give,
        manage,
        openMem,
        checkState,
        toggleMenu,
    }
    /**
     * Set just before initMobileSdk and read when initialization finishes (the message 1 success
     * callback or message 2) to replay the tapped action. It is never reset to none afterwards;
     * the replay switches have no branch for none, checkState or toggleMenu, so those values run
     * nothing.
     */
    private PendingAction pendingAction = PendingAction.none;
    
    /**
     * Filled by buildMenuItems and also read by MenuAdapter to find the last row's position.
     */
    private ArrayList<Map<String, Object>> menuItems = new ArrayList<Map<String, Object>>();
    private MenuHandler menuHandler = new MenuHandler();
    
    // 构建上层的菜单
    private ArrayList<Map<String, Object>> buildMenuItems() {
        
        // Each row is a map with the single key "TEXT", matching the from array passed to
        // MenuAdapter in initView. The insertion order gives the positions 0, 1 and 2 that
        // MenuAdapter uses to pick the top, middle and bottom backgrounds.
        Map<String, Object> buyItem = new HashMap<String, Object>();
        buyItem.put("TEXT", orderText);
        menuItems.add(buyItem);

        Map<String, Object> giveItem = new HashMap<String, Object>();
        giveItem.put("TEXT", giveText);
        menuItems.add(giveItem);
        
        Map<String, Object> manageItem = new HashMap<String, Object>();
        manageItem.put("TEXT", manageText);
        menuItems.add(manageItem);
        
        return menuItems;
    }

    public Context getContext() {
        return context;
    }
    
    /**
     * Each call builds a fresh window with its own menu list and handler; the constructors are
     * private, so this is the public way to get one.
     */
    public static CailingMenuWindow create(Context context){
        return new CailingMenuWindow(context);
    }

    /**
     * Looks up the clicked row's label and calls the matching action, then always dismisses.
     * Dismissing fires the dismiss listener, so showing returns to false.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast holds because every row in the adapter data is a Map built by
            // buildMenuItems.
            Map<String, Object> entry = (Map<String, Object>) parent.getItemAtPosition(position);
            String action = (String) entry.get("TEXT");
            if (action.equals(orderText)) {
                orderCailing();
            } else if (action.equals(giveText)) {
                giveCailing();
            } else if (action.equals(manageText)) {
                manageCailing();
            }
            dismiss();
        }
    };
    
    private CailingMenuWindow() {
        
    }
    
    /**
     * ctx is later cast to Activity by every action and by the failure callback, so it must be an
     * Activity.
     */
    private CailingMenuWindow(Context ctx) {
        super(ctx);
        context = ctx;
        initView();
    }
    
    private void initView(){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflated view gets no layout params from a parent; the popup size
        // comes from setWindowLayoutMode below instead.
        contentView =  inflater.inflate(R.layout.cailing_menu, null);

        menuList = (ListView) contentView.findViewById(R.id.cailing_menu_list);

        MenuAdapter mAdapter = new MenuAdapter(context, 
                buildMenuItems(), 
                R.layout.cailing_menu_item, 
                new String[]{"TEXT"},
                new int[]{R.id.cailing_menu_dest});

        menuList.setAdapter(mAdapter);
        menuList.setItemsCanFocus(false);
        menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        
        menuList.setOnItemClickListener(itemClickListener);
        setContentView(contentView);
        
        // Both dimensions wrap the list content, so the popup is as wide and tall as its three
        // rows.
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_bkg));
        // Being focusable lets the list take key events while the popup is open.
        setFocusable(true);
        setOutsideTouchable(false);
        
        this.setOnDismissListener(new OnDismissListener(){
            @Override
            public void onDismiss() {
                showing = false;
            }
        });
        
    }
    
    
    private void refreshState() {
        
    }
    
    /**
     * Created during field initialization, so it is bound to the Looper of the thread that
     * constructs the window. Message 1 runs prepareInit, message 2 replays pendingAction without
     * initializing, and message 3 reports an initialization failure.
     */
    private class MenuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every case needs context for preferences, dialogs or activities, so a missing
            // context drops the message.
            if (context == null)
                return;
            
            switch (msg.what) {
            case 1:
                // prepareInit reports back through the ResultDispatcher; both callbacks first
                // close the SMS progress dialog that initMobileSdk opened.
                ChinaMobileUtils.getInstance().prepareInit(new ResultDispatcher() {
                    
                    @Override
                    public void onSuccess(ResultTypes.BaseResult result) {
                        hideSmsProgress();
                        // The "NeedUpdateCaiLingLib" flag is written before the replay, so it is
                        // already set when the action starts.
                        PreferenceUtil.putInt(context, "NeedUpdateCaiLingLib", 1);
                        
                        // Example: the user taps order while the state is not success, so
                        // pendingAction becomes buy. Once prepareInit succeeds, orderCailing runs
                        // again and re-checks the init state, and this time it shows the buy
                        // dialog.
                        switch (pendingAction) {
                        case buy:
                            orderCailing();
                            break;
                            
                        case give:
                            giveCailing();
                            break;
                            
                        case manage:
                            manageCailing();
                            break;
                            
                        case openMem:
                            openMemberFlow();
                            break;
                            
                        }
                    }
                    
                    @Override
                    public void onFailure(ResultTypes.BaseResult result) {
                        hideSmsProgress();
                        
                        // The dialog is only shown while the Activity is alive; it receives
                        // menuHandler so it can post back to this handler.
                        if (null != context && !((Activity)context).isFinishing()) {
                            (new SmsAuthDialog(context, R.style.MelnoDexDialog, menuHandler, CarrierType.cm)).show();
                        }
                    }
                });
                break;
                
            // Replays the pending action directly. Unlike case 1, it neither calls prepareInit nor
            // hides the progress dialog.
            case 2:
                PreferenceUtil.putInt(context, "NeedUpdateCaiLingLib", 1);
                switch (pendingAction) {
                case buy:
                    orderCailing();
                    break;
                    
                case give:
                    giveCailing();
                    break;
                    
                case manage:
                    manageCailing();
                    break;
                    
                case openMem:
                    openMemberFlow();
                    break;
                }
                break;
                
            // Uses the application context for the toast, so it does not depend on the menu's
            // Activity.
            case 3:
                // init china_mobile sdk failed
                hideSmsProgress();
                Toast.makeText(RingDDApp.getContext(),
                        "彩铃模块初始化失败", Toast.LENGTH_SHORT).show();
                break;
            }
            
        }
    }
    
    /**
     * Only ever called from an action's cmcc branch after pendingAction has been set, so the
     * handler knows what to replay.
     */
    private void initMobileSdk() {
        AppLog.debug(TAG, "准备初始化移动sdk");
        if (context == null)
            return;

        // show the SMS notice, then start the SDK init after a delay
        this.showSmsProgress();
        // Message 1 runs the prepareInit call on the handler's Looper thread after the 3000 ms
        // delay.
        menuHandler.sendEmptyMessageDelayed(1, 3000);
    }

    private void openMemberFlow() {
        // Follows the same three-way gate as the other cmcc actions: run when success, show a
        // toast when initializing, otherwise record openMem and start initialization.
        if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.success) {
            if (!((Activity) context).isFinishing()) {
                (new CailingOpenDialog(context, R.style.MelnoDexDialog, CarrierType.cm, null)).show();
            } else {
                AppLog.error(TAG, "fuck, main activity is finishing");
            }
            
        } else {
            if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.initializing) {
                AppLog.info(TAG, "开通彩铃，移动sdk正在初始化，提示稍后再试");
                Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                AppLog.info(TAG, "开通彩铃，准备初始化移动sdk");
                pendingAction = PendingAction.openMem;
                initMobileSdk();
            }
        }
    }
    
    /**
     * For cmcc, CailingManageActivity opens only after a successful init; otherwise it uses the
     * same toast or init-and-replay path as ordering. For ctcc, the activity opens directly if
     * "pref_phone_num" holds a non-empty number, and otherwise after InputPhoneNumDialog reports
     * one. Any other carrier does nothing.
     */
    private void manageCailing() {
        if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.cm)) {
            AppLog.debug(TAG, "彩铃管理， cmcc");
            
            if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.success) {
                Intent intent = new Intent(context, CailingManageActivity.class);
                ((Activity)context).startActivity(intent);
            } else {
                if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.initializing) {
                    AppLog.info(TAG, "管理彩铃，移动sdk正在初始化，提示稍后再试");
                    Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    AppLog.info(TAG, "管理彩铃，准备初始化移动sdk");
                    pendingAction = PendingAction.manage;
                    initMobileSdk();
                }
            }
            
        } else if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.ct)) {
            AppLog.debug(TAG, "彩铃管理， ctcc");
            String phoneNum = PreferenceUtil.getStringOrDefault(getContext(), 
                    "pref_phone_num", "");
            AppLog.debug(TAG, "记录的手机号：" + phoneNum);
            if (TextUtils.isEmpty(phoneNum)) {
                new InputPhoneNumDialog(context, R.style.MelnoDexDialog, "", 
                        CarrierType.ct, 
                        new PhoneInputListener() {
                            
                            @Override
                            public void onPhoneInput(String phoneNum) {
                                
                                // The entered number is not passed on in the intent; the callback
                                // only opens the manage screen.
                                Intent intent = new Intent(context, CailingManageActivity.class);
                                ((Activity)context).startActivity(intent);
                                
                            }
                        }).show();
            }
            else {
                Intent intent = new Intent(context, CailingManageActivity.class);
                ((Activity)context).startActivity(intent);
            }
        }
    }
    
    /**
     * Shows BuyCailingDialog with CarrierType.cm or CarrierType.ct and then reports the event
     * through ApiUrls.logFavorite with the ring id, list id, list type and the ring's extraUrl.
     * The cmcc branch goes through the init-state gate first; the ctcc branch shows the dialog
     * immediately.
     */
    private void orderCailing() {
        AppLog.info(TAG, "订购彩铃");
        if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.cm)) {
            if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.success) {
                AppLog.debug(TAG, "buy cailing3");
                if (!((Activity) context).isFinishing()) {
                    BuyCailingDialog buyDialog = new BuyCailingDialog(context, R.style.MelnoDexDialog,
                            CarrierType.cm, false);
                    // ringData, listId and listType were stored by the last show() call, which
                    // refuses null ring data.
                    buyDialog.setRingData(ringData, listId, listType);
                    buyDialog.show();
                    ApiUrls.logFavorite(ringData.rid, 6, listId, 
                            listType.toString(), "&cucid=" + ringData.cuccId);
                } else {
                    AppLog.error(TAG, "fuck, main activity isfinishing, is " + context.toString());
                }
            } else {
                if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.initializing) {
                    AppLog.info(TAG, "订购彩铃，移动sdk正在初始化，提示稍后再试");
                    Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    pendingAction = PendingAction.buy;
                    initMobileSdk();
                }
            }
            
        } else if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.ct)) {
            BuyCailingDialog buyDialog = new BuyCailingDialog(context, R.style.MelnoDexDialog,
                    CarrierType.ct, false);
            buyDialog.setRingData(ringData, listId, listType);
            buyDialog.show();
            ApiUrls.logFavorite(ringData.rid, 6, listId, 
                    listType.toString(), "&cucid=" + ringData.cuccId);
        }
    }
    
    /**
     * Starts GiveCailingActivity with the ring as the "ringdata" parcelable plus "listid" and
     * "listtype" extras. "operator_type" is 0 in the cmcc branch and 1 in the ctcc branch, and
     * logFavorite is called after the start in both.
     */
    private void giveCailing() {
        AppLog.info(TAG, "赠送彩铃");
        if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.cm)) {
            if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.success) {
                if (!((Activity) context).isFinishing()) {
                    Intent intent = new Intent(context, GiveCailingActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("ringdata", ringData);
                    intent.putExtras(bundle);
                    intent.putExtra("listid", listId);
                    intent.putExtra("listtype", listType.toString());
                    intent.putExtra("operator_type", 0);
                    context.startActivity(intent);
                    ApiUrls.logFavorite(ringData.rid, 7, listId, 
                            listType.toString(), "&cucid=" + ringData.cuccId);
                } else {
                    AppLog.error(TAG, "fuck, main activity isfinishing, is " + context.toString());
                }

            } else {
                if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.initializing) {
                    AppLog.info(TAG, "赠送彩铃，移动sdk正在初始化，提示稍后再试");
                    Toast.makeText(context, "中国移动彩铃业务正在初始化，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    pendingAction = PendingAction.give;
                    initMobileSdk();
                }
            }
        } else if ((DeviceInfo.getCarrierType() == DeviceInfo.CarrierType.ct)) {
            if (!((Activity) context).isFinishing()) {
                Intent intent = new Intent(context, GiveCailingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ringdata", ringData);
                intent.putExtras(bundle);
                intent.putExtra("listid", listId);
                intent.putExtra("listtype", listType.toString());
                intent.putExtra("operator_type", 1);
                context.startActivity(intent);
                ApiUrls.logFavorite(ringData.rid, 7, listId, 
                        listType.toString(), "&cucid=" + ringData.cuccId);
            }
        }
    }

    /**
     * Acts as a toggle: a call made while the menu is visible dismisses it. listId and listType
     * are overwritten on every call, even the dismissing one, but ringData only changes when the
     * menu opens.
     */
    public void show(View anchor, RingData _ringData, String listId, ListTypes.ListType listType){
        if (anchor == null || _ringData == null) {
            return;
        }

        if (ChinaMobileUtils.getInstance().getInitState() == ChinaMobileUtils.InitState.success) {
            refreshState();
        }

        // Example: showing is false, so it becomes true and the menu drops down under anchor; a
        // second call flips it back to false and dismisses.
        showing = !showing;
        this.listId = listId;
        this.listType = listType;
        if (showing){
            ringData = _ringData;
            update();
            showAsDropDown(anchor);
        }
        else{
            dismiss();
        }
    }
    
    /**
     * Gives the rows a joined look: position 0 gets the top background, position menuItems.size()
     * - 1 the bottom one, and anything between the middle one. With three items, rows 0, 1 and 2
     * get top, middle and bottom.
     */
    class MenuAdapter extends SimpleAdapter {
        public MenuAdapter(Context context, List<? extends Map<String, ?>> data, int layoutId,
                String[] from, int[] to) {
            super(context, data, layoutId, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // SimpleAdapter binds the "TEXT" value into cailing_menu_dest. The background is set
            // again on every call because recycled views may carry another row's background.
            View v = super.getView(position, convertView, parent);

            if (position == 0) {
                v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_menu_top_bkg));
            } else if (position == menuItems.size() - 1) {
                v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_menu_bottom_bkg));
            } else {
                v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.share_menu_middle_bkg));
            }
            return v;
        }
    }
    
    
    
    private ProgressDialog progressDialog = null;
    /**
     * Non-null only between showSmsProgress and hideSmsProgress; the null check in showSmsProgress
     * keeps a second call from stacking another dialog.
     */
    private ProgressDialog smsProgressDialog = null;
    
    void showSmsProgress() {
        // Posting to menuHandler runs the dialog work on the handler's Looper thread, whichever
        // thread called this method.
        menuHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (smsProgressDialog == null) {
                    smsProgressDialog = new ProgressDialog(context);
                    smsProgressDialog.setMessage("中国移动提示您：首次使用彩铃功能需要发送一条免费短信，该过程自动完成，如有警告，请选择允许。");
                    smsProgressDialog.setIndeterminate(false);
                    smsProgressDialog.setCancelable(true);
                    smsProgressDialog.setCanceledOnTouchOutside(false);
                    smsProgressDialog.setButton("取消", new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            smsProgressDialog.dismiss();
                        }
                    });
                    smsProgressDialog.show();
                }
                
            }
        });
    }
    
    void hideSmsProgress() {
        // Also posted, so a hide queued after a show on the same handler always runs after it and
        // finds the dialog created.
        menuHandler.post(new Runnable() {
            
            @Override
            public void run() {
                if (smsProgressDialog != null) {
                    smsProgressDialog.dismiss();
                    smsProgressDialog = null;
                }
                
            }
        });
    }
    

}
