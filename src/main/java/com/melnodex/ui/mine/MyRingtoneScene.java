/*
 * Drives the "mine" screen: a header chosen from login state, VIP state and carrier, and a
 * ViewPager of ring tabs (favorites, an optional cailing tab, then made rings). The fragment list
 * is shared with the inner pager adapter, and cailingTabAdded records whether index 1 holds the
 * cailing tab; titles, edit mode and back-key handling all read that flag. initScene must run
 * before the other public methods, since it builds the list, adapter and indicator and attaches
 * three observers that unregisterObservers later detaches. Login and VIP events rebuild the header
 * and re-check the cailing tab, and carrier status queries may add that tab asynchronously.
 */
package com.melnodex.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.VolumeObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;
import com.melnodex.list.RingListSource;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.user.UserCenterActivity;
import com.melnodex.ui.user.UserLoginActivity;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.ui.utils.pageindicator.TabPageIndicator;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.StringUtils;
import com.melnodex.util.UmengShareUtils;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.result.ResultTypes.BaseResult;
import com.melnodex.util.model.CtccRingStatusResult;
import com.melnodex.util.cucc.CuccCailingResult;
import com.melnodex.util.result.ResultDispatcher;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyRingtoneScene implements View.OnClickListener
{
    private Activity activity;
    private RelativeLayout contentContainer;
    private RelativeLayout loginView;
    private RelativeLayout userInfoView;
    private RelativeLayout cailingUserView;
    private RelativeLayout logoutView;
    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private FavoriteRingFragment favoriteFragment;
    private MakeRingFragment makeFragment;
    /**
     * Titles are parallel to fragments: three entries while the cailing tab is shown, two
     * otherwise.
     */
    private String[] titlesWithCailing = new String[]{"收藏", "彩铃", "作品"};
    private String[] titlesWithoutCailing = new String[]{"收藏", "作品"};
    /**
     * True exactly while fragments holds the cailing fragment at index 1; every add or remove
     * flips it together with notifying both the indicator and the adapter.
     */
    private boolean cailingTabAdded = false;

    /**
     * Listens on the user center channel: a failure or a state change always refreshes the header,
     * while a finished event only counts when success is true.
     */
    private DownloadStateObserver userCenterObserver = new DownloadStateObserver() {
        @Override
        public void onDownloadFailed(int loginType) {
            refreshHeaderView();
            updateCailingFragment();
        }

        @Override
        public void onDownloadState(int loginType) {
            refreshHeaderView();
        }

        @Override
        public void onDownloadFinished(int platform, boolean success, String message, String data) {
            if (!success) {
                return;
            }
            refreshHeaderView();
            updateCailingFragment();
        }
    };

    private ErrorObserver vipObserver = new ErrorObserver() {
        @Override
        public void onError(int type) {
            refreshHeaderView();
            updateCailingFragment();
        }
    };

    /**
     * favoriteFragment and makeFragment are created in the constructor, so this callback can reach
     * them even when it fires before initScene.
     */
    private VolumeObserver sceneObserver = new VolumeObserver() {
        @Override
        public void onVolumeChanged(int tabIndex)
        {
            // leaving the "mine" scene ends any edit mode
            if (tabIndex != 3) {
                favoriteFragment.setEditMode(false);
                makeFragment.setEditMode(false);
            }
        }
    };

    /**
     * Decides whether the cailing tab should be visible: never on cm, and on cu or ct only when
     * the user is VIP and that carrier's enabled flag is set. For example, on ct with isVip true
     * but isCtccEnabled false, showCailing stays false and an existing cailing tab is removed.
     */
    private void updateCailingFragment() {
        DeviceInfo.CarrierType carrierType = DeviceInfo.getCarrierType();
        boolean showCailing = false;
        if (carrierType.equals(DeviceInfo.CarrierType.cm)) {
            showCailing = false;
        } else if (carrierType.equals(DeviceInfo.CarrierType.cu)) {
            if (ModuleRegistry.getUserInfoMgr().isVip() && DeviceInfo.isCuccEnabled()) {
                showCailing = true;
            }
        } else if (carrierType.equals(DeviceInfo.CarrierType.ct)) {
            if (ModuleRegistry.getUserInfoMgr().isVip() && DeviceInfo.isCtccEnabled()) {
                showCailing = true;
            }
        } else {
            showCailing = false;
            Logger.error("MyRingtoneScene","unknown service type");
        }
        if (showCailing) {
            if (!cailingTabAdded) {
                RingListSource cailingRingList = null;
                if (carrierType.equals(DeviceInfo.CarrierType.cu)) {
                    cailingRingList = new RingListSource(ListType.list_ring_cucc, "",false, "");
                } else if (carrierType.equals(DeviceInfo.CarrierType.ct)) {
                    cailingRingList = new RingListSource(ListType.list_ring_ctcc, "", false, "");
                } else if (carrierType.equals(DeviceInfo.CarrierType.cm)) {
                    cailingRingList = new RingListSource(ListType.list_ring_cmcc, "", false, "");
                } else {
                    Logger.error("MyRingtoneScene","not support vip type, 不添加彩铃fragment");
                    return;
                }

                // Unlike the fragments built by the status checks, this one is given no
                // "support_lazy_load" argument.
                DDListFragment cailingFrag = new DDListFragment();
                Bundle bundle =new Bundle();
                bundle.putString("adapter_type", "cailing_list_adapter");
                cailingFrag.setArguments(bundle);
                cailingFrag.setRingList(cailingRingList);
                // Inserting at index 1 keeps favorites at 0 and the make fragment last, matching
                // the order of titlesWithCailing.
                fragments.add(1, cailingFrag);
                Logger.debug("MyRingtoneScene","add cailing frag, now fragsize:"+fragments.size());
                cailingTabAdded = true;
                // The indicator and the adapter are notified separately; the adapter's
                // POSITION_NONE answer makes the pager rebuild its pages for the new list.
                tabIndicator.notifyDataSetChanged();
                MyRingtonePagerAdapter adapter = (MyRingtonePagerAdapter) viewPager.getAdapter();
                adapter.notifyDataSetChanged();
            }
        } else {
            if (cailingTabAdded) {
                // Index 1 is safe to remove because cailingTabAdded guarantees the cailing
                // fragment sits there.
                fragments.remove(1);
                Logger.debug("MyRingtoneScene","remove cailing frag, now fragsize:"+fragments.size());
                cailingTabAdded = false;
                tabIndicator.notifyDataSetChanged();
                MyRingtonePagerAdapter adapter = (MyRingtonePagerAdapter) viewPager.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called by initScene between adding the favorites and make fragments. The ct and cu checks
     * query the carrier and may insert the cailing tab once their result arrives. The phone number
     * comes from preferences with an empty default, and the checks skip the query when it is
     * empty.
     */
    private void loadCailingStatus() {
        String phone = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "pref_phone_num", "");
        DeviceInfo.CarrierType carrierType = DeviceInfo.getCarrierType();
        switch (carrierType) {
            case cm:
                onCailingEmpty();
                break;
            case ct:
                checkCtccStatus(phone);
                break;
            case cu:
                checkCuccStatus(phone);
                break;
            default:
                // Any other carrier leaves the scene without a cailing tab.
                cailingTabAdded = false;
                break;
        }
    }

    private void onCailingEmpty() {

    }

    /**
     * Inflates the header once and reuses it on later calls; each call re-binds the avatar and
     * nickname from the current user info and sets a new logout listener.
     */
    private View createLogoutView()
    {
        if (logoutView == null)
            logoutView = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.user_my_info_header_logout, null);

        LoginInfo userInfo =  ModuleRegistry.getUserInfoMgr().getUserInfo();
        ImageView userIcon = (ImageView) logoutView.findViewById(R.id.ivw_portrait);
        ImageLoader.getInstance().displayImage(userInfo.getOpenId(),userIcon,
                ImageOptions.getInstance().getAvatarOptions());

        TextView nickName = (TextView) logoutView.findViewById(R.id.tvw_nickname);
        nickName.setText(userInfo.getAvatarUrl());
        Button logoutBtn = (Button) logoutView.findViewById(R.id.btn_logout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the stored login type to the share platform to sign out of: 2 to QQ, 5 to
                // WEIXIN, 3 to SINA. Any other type skips the platform logout, but the local
                // logout below still runs.
                SHARE_MEDIA medium = null;
                // login type decides which share platform to sign out of
                switch (ModuleRegistry.getUserInfoMgr().getLoginType())
                {
                    case 2:
                        medium = SHARE_MEDIA.QQ;
                        break;
                    case 5:
                        medium = SHARE_MEDIA.WEIXIN;
                        break;
                    case 3:
                        medium = SHARE_MEDIA.SINA;
                        break;
                    default:
                        medium = null;
                }
                if (medium != null) {
                    UmengShareUtils.getInstance().logoutPlatform(activity, medium);
                }

                MobclickAgent.onEvent(RingDDApp.getContext(), "USER_LOGOUT");
                LoginInfo loginInfo =  ModuleRegistry.getUserInfoMgr().getUserInfo();
                // Logs out locally by saving login state 0. It then notifies the user center
                // channel with onDownloadFailed, which reaches this scene's userCenterObserver and
                // refreshes the header and the cailing tab.
                loginInfo.setLoginState(0);
                ModuleRegistry.getUserInfoMgr().setUserInfo(loginInfo);
                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_CENTER,
                        new ObserverHub.ObserverCallback<DownloadStateObserver>() {
                            @Override
                            public void call() {
                                observer.onDownloadFailed(ModuleRegistry.getUserInfoMgr().getLoginType());
                            }
                        });
            }
        });
        return logoutView;
    }

    private View createUserInfoView()
    {
        if (userInfoView == null)
            userInfoView =
                    (RelativeLayout) LayoutInflater.from(activity)
                            .inflate(R.layout.user_my_info_header, null);
        LoginInfo userInfo =  ModuleRegistry.getUserInfoMgr().getUserInfo();
        ImageView userIcon = (ImageView) userInfoView.findViewById(R.id.ivw_portrait);
        ImageLoader.getInstance().displayImage(userInfo.getOpenId(),userIcon,ImageOptions.getInstance().getAvatarOptions());
        TextView nickName = (TextView) userInfoView.findViewById(R.id.tvw_nickname);
        nickName.setText(userInfo.getAvatarUrl());
        Button buyVip = (Button) userInfoView.findViewById(R.id.btn_buy_vip);
        buyVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the header container's click, i.e. this scene's onClick. This view
                // is only shown on non-cm carriers, so the click opens the user center or the
                // login screen depending on login state.
                contentContainer.performClick();
            }
        });
        return userInfoView;
    }

    private View createLoginView()
    {
        if (loginView == null)
            loginView = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.user_my_info_header_login, null);

        Button loginBtn = (Button) loginView.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserLoginActivity.class);
                activity.startActivity(intent);
            }
        });
        return loginView;
    }

    /**
     * Shows the header for VIP users: the avatar loads from getOpenId() when that is non-empty,
     * and otherwise the default rounded head image is used.
     */
    private View createCailingView() {
        if (cailingUserView == null)
            cailingUserView = (RelativeLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.user_my_info_header_subscribed, null);
        ImageView userIcon = (ImageView) cailingUserView.findViewById(R.id.ivw_portrait);
        LoginInfo userInfo =  ModuleRegistry.getUserInfoMgr().getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getOpenId())) {
            ImageLoader.getInstance().displayImage(userInfo.getOpenId(), userIcon, ImageOptions.getInstance().getAvatarOptions());
        }
        else {
            userIcon.setImageResource(R.drawable.head_image_rounded_default);
        }
        TextView nickName = (TextView) cailingUserView.findViewById(R.id.tvw_nickname);
        nickName.setText(userInfo.getAvatarUrl());
        return cailingUserView;
    }

    /**
     * For a non-empty number, queries the user's telecom status and adds the cailing tab only when
     * cailing is open and either VIP flag is set. This path only adds the tab, never removes it. A
     * fragment is built even when the tab already exists, and it is then left unused.
     */
    private void checkCtccStatus(String mobile){
        if(!StringUtils.isEmpty(mobile)) {
            Logger.debug("MyRingtoneScene","检查用户彩铃状态");
            ChinaTelecomUtils.getInstance().queryUserStatus(mobile, new ResultDispatcher() {
                @Override
                public void onFailure(BaseResult result) {
                    super.onFailure(result);
                }

                @Override
                public void onSuccess(BaseResult result) {
                    super.onSuccess(result);
                    if (result == null) return;
                    if (result instanceof CtccRingStatusResult) {
                        CtccRingStatusResult ctccResult = (CtccRingStatusResult) result;
                        if (ctccResult.isCailingOpen() && (ctccResult.isVip() || ctccResult.isOtherVip())) {
                            Logger.debug("MyRingtoneScene","电信，vip 和彩铃均开通，显示彩铃");
                            RingListSource cailingRingList = new RingListSource(ListType.list_ring_ctcc, "", false, "");
                            DDListFragment cailingFrag = new DDListFragment();
                            Bundle bundle =new Bundle();
                            bundle.putBoolean("support_lazy_load", true);
                            bundle.putString("adapter_type", "cailing_list_adapter");
                            cailingFrag.setArguments(bundle);

                            cailingFrag.setRingList(cailingRingList);
                            if (!cailingTabAdded) {
                                fragments.add(1, cailingFrag);
                                Logger.debug("MyRingtoneScene","add cailing frag, now fragsize:"+fragments.size());
                                cailingTabAdded = true;
                                tabIndicator.notifyDataSetChanged();
                                MyRingtonePagerAdapter adapter = (MyRingtonePagerAdapter) viewPager.getAdapter();
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Logger.debug("MyRingtoneScene","vip:"+ctccResult.isVip() + ", cailing:"+ctccResult.isCailingOpen());
                        }
                    }
                }
            });
        }
    }

    /**
     * The mobile number only gates the query and is not passed to checkCailingAndVip. The tab is
     * added only when both cailing and VIP are on, and, as with ctcc, this path never removes it.
     */
    private void checkCuccStatus(String mobile) {
        if (!StringUtils.isEmpty(mobile)) {
            Logger.debug("MyRingtoneScene","检查用户彩铃状态");
            ChinaUnicomUtils.getInstance().checkCailingAndVip(new ResultDispatcher() {
                @Override
                public void onFailure(BaseResult result) {
                    super.onFailure(result);
                }

                @Override
                public void onSuccess(BaseResult result) {
                    super.onSuccess(result);
                    if (result != null) {
                        if (result instanceof CuccCailingResult) {
                            CuccCailingResult cuccResult = (CuccCailingResult) result;
                            if (cuccResult.isCailingOpen() && cuccResult.isVip()) {
                                Logger.debug("MyRingtoneScene","vip 和彩铃均开通，显示彩铃");
                                RingListSource cailingRingList = new RingListSource(ListType.list_ring_cucc, "", false, "");
                                DDListFragment cailingFrag = new DDListFragment();
                                Bundle bundle =new Bundle();
                                bundle.putBoolean("support_lazy_load", true);
                                bundle.putString("adapter_type", "cailing_list_adapter");
                                cailingFrag.setArguments(bundle);

                                cailingFrag.setRingList(cailingRingList);
                                if (!cailingTabAdded) {
                                    fragments.add(1, cailingFrag);
                                    Logger.debug("MyRingtoneScene","add cailing frag, now fragsize:"+fragments.size());
                                    cailingTabAdded = true;
                                    tabIndicator.notifyDataSetChanged();
                                    MyRingtonePagerAdapter adapter = (MyRingtonePagerAdapter) viewPager.getAdapter();
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                Logger.debug("MyRingtoneScene","vip:"+cuccResult.isVip() + ", cailing:"+cuccResult.isCailingOpen());
                            }
                            if (cuccResult.userBasInfo.getCode().equals("40307")) {
                            } else if (cuccResult.userBasInfo.getCode().equals("40308")) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Empties the container first so it holds exactly one header. Logged in and VIP gives the
     * cailing view; logged in but not VIP gives the logout view on cm and the user info view
     * elsewhere; not logged in gives the login view.
     */
    private void refreshHeaderView()
    {
        contentContainer.removeAllViews();
        if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
            if (ModuleRegistry.getUserInfoMgr().isVip())
                contentContainer.addView(createCailingView(), new TableLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            else {
                if (DeviceInfo.getCarrierType().equals(DeviceInfo.CarrierType.cm))
                    contentContainer.addView(createLogoutView(), new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                else
                    contentContainer.addView(createUserInfoView(), new TableLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else
            contentContainer.addView(createLoginView(), new TableLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The index is applied only when it is below the indicator's child count; otherwise the call
     * is ignored, as is any call before initScene has set tabIndicator.
     */
    public void selectTab(int tabIndex) {
        if (tabIndicator != null && tabIndicator.getChildCount() > tabIndex)
            tabIndicator.setCurrentItem(tabIndex);
    }

    /**
     * Only stores the activity and creates the two fixed fragments; views, the pager and the
     * observers are set up later in initScene.
     */
    public MyRingtoneScene (Activity activity) {
        this.activity = activity;
        favoriteFragment = new FavoriteRingFragment();
        makeFragment = new MakeRingFragment();
    }

    /**
     * Counterpart of the three attach calls in initScene, on the same channels with the same
     * observer instances.
     */
    public void unregisterObservers() {
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_SCENE, sceneObserver);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // On cm, a tap only opens the user center when the user is both VIP and logged in, so the
        // ternary there always picks UserCenterActivity. On other carriers it opens the user
        // center when logged in and the login screen otherwise.
        if (id == R.id.user_center_header_container)
        {
            if (DeviceInfo.getCarrierType().equals(DeviceInfo.CarrierType.cm)) {
                if (ModuleRegistry.getUserInfoMgr().isVip() &&
                        ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                    Intent intent = new Intent(activity,
                            ModuleRegistry.getUserInfoMgr().isLoggedIn() ? UserCenterActivity.class
                                    : UserLoginActivity.class);
                    activity.startActivity(intent);
                }
                // 如果不是vip则不需要做任何事情
            } else {
                Intent intent = new Intent(activity,
                        ModuleRegistry.getUserInfoMgr().isLoggedIn() ? UserCenterActivity.class
                                : UserLoginActivity.class);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Order matters: the header needs contentContainer, and the fragment list must exist before
     * loadCailingStatus and before the adapter reads it. The observers are attached last, once
     * viewPager and tabIndicator exist for updateCailingFragment to use.
     */
    public void initScene() {
        Logger.info("MyRingtoneScene","MyRingtoneScene initScene in");
        if (activity == null)
            return;

        contentContainer =
                (RelativeLayout) activity.findViewById(R.id.user_center_header_container);
        refreshHeaderView();
        contentContainer.setOnClickListener(this);

        // A new list is made on each call, so the adapter always reads the list built here.
        fragments = new ArrayList<>();
        fragments.add(favoriteFragment);
        loadCailingStatus();
        fragments.add(makeFragment);
        viewPager = (ViewPager) activity.findViewById(R.id.pager);
        MyRingtonePagerAdapter adapter = new MyRingtonePagerAdapter(((FragmentActivity)activity).getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // A limit of 4 keeps every page of the at most three tabs alive off screen.
        viewPager.setOffscreenPageLimit(4);
        tabIndicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_VIP, vipObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_SCENE, sceneObserver);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);

        Logger.info("MyRingtoneScene","MyRingtoneScene initScene out");
    }

    /**
     * Stops any playback, then turns on edit mode for the fragment on the current page, but only
     * if its list has at least one ring. Page 0 is always favorites, while the make fragment is
     * page 2 with the cailing tab and page 1 without it. For example, with the cailing tab shown
     * and page 1 current, nothing happens.
     */
    public void updateEditMode() {
        PlayerService player = PlayerHolder.getInstance().getPlayerService();
        if (player != null && player.isPlaying())
        {
            player.stopPlayback();
        }
        int currentTab = viewPager.getCurrentItem();
        switch (currentTab) {
            case 2:
                // make fragment
                if (cailingTabAdded) {
                    if (ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getCount() > 0) {
                        Logger.debug("MyRingtoneScene","set make to edit mode");
                        makeFragment.setEditMode(true);
                    }
                }
                break;
            case 1:
                // make fragment
                if (!cailingTabAdded && ModuleRegistry.getUserListMgr().getRingList("make_ring_list").getCount() > 0) {
                    Logger.debug("MyRingtoneScene","set make to edit mode");
                    makeFragment.setEditMode(true);
                }
                break;
            case 0:
                // favorite fragment
                if (ModuleRegistry.getUserListMgr().getRingList("favorite_ring_list").getCount() > 0) {
                    Logger.debug("MyRingtoneScene","set favorite to edit mode");
                    favoriteFragment.setEditMode(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only a back-key ACTION_DOWN is handled. It returns true when it turned off edit mode on the
     * current page, so the caller can consume the key; otherwise it returns false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            int currentTab = viewPager.getCurrentItem();
            switch (currentTab) {
                case 0:
                    if (favoriteFragment.isEditMode()) {
                        favoriteFragment.setEditMode(false);
                        handled = true;
                    }
                    break;
                case 1:
                case 2:
                    // make fragment
                    if (makeFragment.isEditMode() && (currentTab == 2 || !cailingTabAdded)) {
                        makeFragment.setEditMode(false);
                        handled = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    /**
     * Pages come straight from the shared fragments list, so the list and cailingTabAdded must be
     * changed before this adapter is notified.
     */
    private class MyRingtonePagerAdapter extends FragmentStatePagerAdapter {

        public MyRingtonePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            if (fragments != null) {
                return fragments.size();
            }
            return 0;
        }

        @Override
        public Fragment getItem(int pos) {
            if (fragments != null) {
                return fragments.get(pos);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title array follows cailingTabAdded, so position must be below that array's
            // length, i.e. the same as the fragment count.
            if (cailingTabAdded) {
                return titlesWithCailing[position];
            } else {
                return titlesWithoutCailing[position];
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has moved. After a tab is inserted or
            // removed at index 1, it therefore rebuilds the pages, and the make fragment shows at
            // its new index.
            return PagerAdapter.POSITION_NONE;
        }

    }
}
