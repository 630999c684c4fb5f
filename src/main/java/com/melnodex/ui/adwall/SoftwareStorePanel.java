/*
 * Drives the options area of a host activity: it switches which of several child layouts is
 * visible, builds the option menu and the software-family list, and carries out the actions their
 * rows trigger. initViews must run before any other method, because it looks up every panel and
 * creates both adapters. currentPanel records the visible panel and decides how list clicks and
 * load results are handled. Slow work (APK download with resume, feedback upload, cache clearing)
 * runs on plain threads that report back through messageHandler, so dialogs, toasts and the
 * installer intent are raised on the handler's thread. The menu's row count and labels follow the
 * login state, which userCenterObserver refreshes.
 */
package com.melnodex.ui.adwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.log.Logger;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ad.cache.SoftwareFamily;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.SoftwareInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.cailing.activity.RingToneMelnodexActivity.HeaderType;
import com.melnodex.ui.settings.AboutActivity;
import com.melnodex.ui.user.UserCenterActivity;
import com.melnodex.ui.utils.AdImageLoader;
import com.melnodex.util.ApkDownloadManager;
import com.melnodex.util.BaseCache;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DownloadManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;
import com.melnodex.cailing.R;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SoftwareStorePanel implements RingItemObserver,
        AdapterView.OnItemClickListener {

    // 用来显示更多选项界面
    private LinearLayout entrancePanel;
    // 用来显示多多家族界面
    private LinearLayout melnodexFamilyPanel;
    private LinearLayout feedbackPanel;
    private RelativeLayout aboutPanel;
    private RelativeLayout loadingPanel;
    private RelativeLayout loadFailedPanel;

    /**
     * Holds the panel the user is on and is compared by reference in onItemClick, onItemChanged
     * and getHeaderType. It must be one of the panel fields and must be updated next to each
     * showPanel call, because showPanel does not set it.
     */
    private View currentPanel;

    private ImageButton backButton;
    private ListView menuList;
    private Button submitButton;

    /**
     * One of the MenuAdapter MODE_ constants. MenuAdapter.getCount returns it directly, so it is
     * both the mode and the number of menu rows.
     */
    private int menuMode;
    /**
     * Source of the software-family list. softwareAdapter reads it, and the download thread reads
     * it by list position.
     */
    private SoftwareFamily melnodexSoftware;
    private ListView softwareListView;
    private SoftwareAdapter softwareAdapter;
    private NotificationManager notificationManager;

    private Activity activity;

    /**
     * Only stores the activity; no view is looked up until initViews runs.
     */
    public SoftwareStorePanel(Activity act) {
        activity = act;
    }

    /**
     * 注册观察者
     */
    public void registerObserver() {
        // Attaches the same observer instance that unregisterObserver detaches.
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER,
                userCenterObserver);
    }

    /**
     * 注销观察者
     */
    public void unregisterObserver() {
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER,
                userCenterObserver);
    }

    /**
     * Must run after the activity's content view is set, because every panel, list and button is
     * looked up from it. It also attaches userCenterObserver.
     */
    public void initViews() {
        entrancePanel = (LinearLayout) activity
                .findViewById(R.id.lay_more_options);
        feedbackPanel = (LinearLayout) activity
                .findViewById(R.id.lay_user_feedback);
        aboutPanel = (RelativeLayout) activity.findViewById(R.id.lay_about_info);

        // 根据登录状态决定“用户中心”是否出现
        updateMenuMode();

        // Stays empty if the package lookup fails, so the label then shows the app name followed
        // by a space.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0).versionName;
            // Keeps everything before the last dot, e.g. 3.2.1 becomes 3.2.
            versionName = versionName.substring(0, versionName.lastIndexOf('.'));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tv = (TextView) activity.findViewById(R.id.tv_version);
        // Only this label is null-checked; the views looked up below are used directly.
        if (tv != null) {
            tv.setText(activity.getResources().getText(R.string.app_name) + " "
                    + versionName);
        }
        melnodexFamilyPanel = (LinearLayout) activity
                .findViewById(R.id.lay_melnodex_family);
        loadingPanel = (RelativeLayout) activity
                .findViewById(R.id.ly_loadingpanel);
        // The lookup runs within the entrance panel's parent rather than the whole activity, so
        // the view is taken from that subtree.
        loadFailedPanel = (RelativeLayout) ((View) entrancePanel.getParent()) // the lists' footers hold progress_bars too
                .findViewById(R.id.progress_bar);

        // The entrance panel is the starting panel; setBackButton and onItemClick rely on this.
        currentPanel = entrancePanel;

        menuList = (ListView) activity.findViewById(R.id.lv_menu_options);
        menuAdapter = new SoftwareStorePanel.MenuAdapter(activity);
        menuList.setAdapter((MenuAdapter) menuAdapter);
        // One listener serves both lists. onItemClick tells them apart by currentPanel, not by the
        // listView argument.
        menuList.setOnItemClickListener(this);

        submitButton = (Button) activity.findViewById(R.id.btn_feedback_submit);
        submitButton.setOnClickListener(submitClickListener);

        // 多多家族软件列表
        melnodexSoftware = new SoftwareFamily();
        // Load results come back through onItemChanged.
        melnodexSoftware.setListener(this);
        softwareListView = (ListView) activity
                .findViewById(R.id.lv_melnodex_soft_list);
        // The adapter sizes its icon cache from the count at this point, before any load has run.
        softwareAdapter = new SoftwareAdapter(melnodexSoftware, activity);
        softwareListView.setAdapter(softwareAdapter);
        softwareListView.setOnItemClickListener(this);


        // 点击加载失败的“多多家族”面板时重新加载
        loadFailedPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative count matches neither branch, so the panel stays as it is while the
                // header is still set.
                if (melnodexSoftware.getCount() > 0) { // 多多家族已经加载
                    showPanel(PanelType.PANEL_MELNODEX_FAMILY);
                    currentPanel = melnodexFamilyPanel;
                } else if (melnodexSoftware.getCount() == 0) { // 多多家族还未加载
                    showPanel(PanelType.PANEL_LOADING_MELNODEX_FAMILY);
                    currentPanel = loadingPanel;
                    // The result arrives in onItemChanged, which acts only while currentPanel is
                    // still the loading panel.
                    melnodexSoftware.load(); // 发起加载
                }
                ((RingToneMelnodexActivity) activity)
                        .setHeaderTitle(HeaderType.HEADER_MELNODEX_FAMILY);
            }
        });

        // 获取通知管理器
        notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 显示关于信息
        TextView aboutInfoText = (TextView) activity
                .findViewById(R.id.tv_about_info);
        String aboutInfo = activity.getResources().getString(
                R.string.str_about_info_1)
                + "\n"
                + activity.getResources().getString(R.string.str_about_info_2)
                + "\n"
                + activity.getResources().getString(R.string.str_about_info_3)
                + "\n"
                + activity.getResources().getString(R.string.str_about_info_4)
                + "\n"
                + activity.getResources().getString(R.string.str_about_info_5);
        aboutInfoText.setText(aboutInfo);

        // 注册观察者
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER,
                userCenterObserver);
    }


    /**
     * Returns to the menu from any panel. The header title is updated only when the host is a
     * RingToneMelnodexActivity.
     */
    public void showEntrance() {
        showPanel(PanelType.PANEL_ENTRANCE);
        if (activity instanceof RingToneMelnodexActivity) {
            ((RingToneMelnodexActivity) activity)
                    .setHeaderTitle(HeaderType.HEADER_MORE_OPTIONS);
        }
        currentPanel = entrancePanel;
    }

    /**
     * Back is hidden on the entrance panel and shown elsewhere. After this, showPanel keeps it in
     * step, skipping it while it is null.
     */
    public void setBackButton(ImageButton btn) {
        backButton = btn;
        backButton.setVisibility(currentPanel == entrancePanel ? View.INVISIBLE : View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every press goes straight to the entrance panel, not to the previous panel.
                showEntrance();
            }
        });
    }

    /**
     * Opens feedback as a separate activity; this path does not use the PANEL_USER_FEEDBACK
     * layout.
     */
    private void openFeedback() {
        Logger.debug(TAG, "enter User-Feedback panel.");
        Intent intent = new Intent(RingDDApp.getContext(), UserFeedbackActivity.class);
        activity.startActivity(intent);
    }


    /**
     * Callback for title and entrance changes. showPanel calls it only when panelListener is set.
     */
    public abstract class PanelListener {
        public abstract void setTitle(String title);

        public abstract void onEntranceShown();
    }

    private static final String TAG = SoftwareStorePanel.class.getSimpleName();

    /**
     * Null-checked in every showPanel branch.
     */
    PanelListener panelListener;

    /**
     * Each value maps to one showPanel branch.
     */
    private enum PanelType {
        PANEL_ENTRANCE, PANEL_MELNODEX_FAMILY, PANEL_USER_FEEDBACK, PANEL_ABOUT_INFO, PANEL_LOADING_MELNODEX_FAMILY, PANEL_MELNODEX_FAMILY_LOAD_FAILED
    }

    // 通过panelType来确定当前显示哪个可视面板
    private void showPanel(PanelType panelType) {
        // Each case hides the other five panels before showing its own, so exactly one panel is
        // visible afterwards. currentPanel is not changed here; callers set it.
        switch (panelType) {
            case PANEL_ENTRANCE:
                feedbackPanel.setVisibility(View.INVISIBLE);
                melnodexFamilyPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);
                if (backButton != null) {
                    backButton.setVisibility(View.INVISIBLE);
                }
                loadingPanel.setVisibility(View.INVISIBLE);
                loadFailedPanel.setVisibility(View.INVISIBLE);

                // Only the entrance case calls onEntranceShown; the other cases pass a title
                // instead.
                entrancePanel.setVisibility(View.VISIBLE);
                if (panelListener != null)
                    panelListener.onEntranceShown();
                break;

            case PANEL_USER_FEEDBACK:
                entrancePanel.setVisibility(View.INVISIBLE);
                melnodexFamilyPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);
                loadingPanel.setVisibility(View.INVISIBLE);
                loadFailedPanel.setVisibility(View.INVISIBLE);

                feedbackPanel.setVisibility(View.VISIBLE);
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }

                if (panelListener != null) {
                    panelListener.setTitle(activity.getResources().getString(
                            R.string.str_user_feedback));
                }
                break;
            case PANEL_ABOUT_INFO:
                entrancePanel.setVisibility(View.INVISIBLE);
                feedbackPanel.setVisibility(View.INVISIBLE);
                melnodexFamilyPanel.setVisibility(View.INVISIBLE);
                loadingPanel.setVisibility(View.INVISIBLE);
                loadFailedPanel.setVisibility(View.INVISIBLE);

                aboutPanel.setVisibility(View.VISIBLE);
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
                if (panelListener != null) {
                    panelListener.setTitle(activity.getResources().getString(
                            R.string.title_about));
                }
                break;

            case PANEL_MELNODEX_FAMILY:
                entrancePanel.setVisibility(View.INVISIBLE);
                feedbackPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);
                loadingPanel.setVisibility(View.INVISIBLE);
                loadFailedPanel.setVisibility(View.INVISIBLE);

                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }
                melnodexFamilyPanel.setVisibility(View.VISIBLE);
                if (panelListener != null) {
                    panelListener.setTitle(activity.getResources().getString(
                            R.string.menu_melnodex_family));
                }
                break;
            case PANEL_LOADING_MELNODEX_FAMILY:
                entrancePanel.setVisibility(View.INVISIBLE);
                feedbackPanel.setVisibility(View.INVISIBLE);
                melnodexFamilyPanel.setVisibility(View.INVISIBLE);
                loadFailedPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);

                loadingPanel.setVisibility(View.VISIBLE);
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }

                if (panelListener != null) {
                    panelListener.setTitle(activity.getResources().getString(
                            R.string.menu_melnodex_family));
                }
                break;
            case PANEL_MELNODEX_FAMILY_LOAD_FAILED:
                entrancePanel.setVisibility(View.INVISIBLE);
                feedbackPanel.setVisibility(View.INVISIBLE);
                melnodexFamilyPanel.setVisibility(View.INVISIBLE);
                aboutPanel.setVisibility(View.INVISIBLE);
                loadingPanel.setVisibility(View.INVISIBLE);
                loadFailedPanel.setVisibility(View.VISIBLE);
                if (backButton != null) {
                    backButton.setVisibility(View.VISIBLE);
                }

                if (panelListener != null) {
                    panelListener.setTitle(activity.getResources().getString(
                            R.string.menu_melnodex_family));
                }
                break;
        }
    }

    // "更多选项"面板的选择(menu)列表的adapter
    private android.widget.BaseAdapter menuAdapter;

    /**
     * Picks the mode from the channel name and the login state. For example, a channel containing
     * the checked string with a logged-in user gives MODE_ANZHI_LOGIN (5 rows), while a plain
     * logged-out user gives MODE_LOGOUT (3 rows). Callers must notify menuAdapter afterwards for
     * the list to change.
     */
    private void updateMenuMode() {
        // 根据渠道和登录状态决定菜单项的个数
        if (DeviceInfo.getChannel().contains("anzhi")) { // 安智
            if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                menuMode = MenuAdapter.MODE_ANZHI_LOGIN;
            } else {
                menuMode = MenuAdapter.MODE_ANZHI_LOGOUT;
            }
        } else {// 非安智
            if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                menuMode = MenuAdapter.MODE_LOGIN;
            } else {
                menuMode = MenuAdapter.MODE_LOGOUT;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position,
                            long itemId) {
        // Positions follow MenuAdapter.getView. When logged in, 0 to 4 are user center, feedback,
        // about, clear cache and market. When logged out, user center is absent and each later
        // entry moves up by one.
        if (currentPanel == entrancePanel) { // "更多选项"面板
            // MODE_LOGIN equals MODE_ANZHI_LOGOUT (both 4), so this test admits every mode value
            // that updateMenuMode can set.
            if (menuMode == MenuAdapter.MODE_ANZHI_LOGOUT
                    || menuMode == MenuAdapter.MODE_LOGOUT
                    || menuMode == MenuAdapter.MODE_ANZHI_LOGIN) {
                // 根据不同的场景
                switch (position) {
                    case 0: // 用户中心/用户反馈
                        // Login state is read again here rather than taken from menuMode. The
                        // action matches the label getView drew only while both read the same
                        // state.
                        if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                            openAccountSetting();
                        } else {
                            openFeedback();
                        }
                        break;
                    case 1: // 用户反馈/关于
                        if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                            openFeedback();
                        } else {
                            openAbout();
                        }
                        break;
                    case 2: // 关于/清除缓存
                        if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                            openAbout();
                        } else {
                            showClearCacheDialog();
                        }
                        break;
                    case 3: // 清除缓存/安智市场
                        if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                            showClearCacheDialog();
                        } else {
                            downloadAnzhi();
                        }
                        break;
                    // Reachable only in the 5-row mode, where row 4 is the market entry.
                    case 4: // 安智市场
                        downloadAnzhi();
                        break;

                }
            }
        } else if (currentPanel == melnodexFamilyPanel) // 多多家族列表的点击
        {
            // 进行下载
            // 首先在通知栏显示通知
            String str_tickerText = "正在下载" + melnodexSoftware.getSoftware(position).name;
            // 设置title
            final String title = activity.getResources().getString(
                    R.string.app_name);
            // 设置显示有哪些应用正在下载
            String text = activity.getResources().getString(R.string.tip_downloading_app)
                    + melnodexSoftware.getSoftware(position).name;
            // The notification reopens this same activity class.
            final Class<? extends Activity> cls = activity.getClass();
            // 生成PendingIntent
            Intent notificationIntent = new Intent(activity, cls);
            // SINGLE_TOP lets an existing instance at the top of the stack receive the intent
            // instead of stacking a new copy.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Uses request code 0 and no flags, so every download click resolves to the same
            // PendingIntent for this activity class.
            PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
                    notificationIntent, 0);
            // 生成Notification
            Notification notification = new NotificationCompat.Builder(activity)
                    .setSmallIcon(R.drawable.icon).setTicker(str_tickerText)
                    .setContentTitle(title).setContentText(text)
                    .setContentIntent(contentIntent).build();

            // 设置Notification的flag,FLAG_AUTO_CANCEL表示当通知被用户点击后，状态从顶部通知栏取消
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Uses the fixed id 1001, so a later download's notification replaces the earlier one
            // instead of adding another.
            notificationManager.notify(1001, notification);

            // 新建子线程
            new Thread() {
                @Override
                public void run() {
                    // 首先下载软件
                    SoftwareInfo software = melnodexSoftware
                            .getSoftware(position);
                    // 获取该软件下载到本地的文件path，采用url的文件部分
                    String url = software.downloadUrl;
                    // The local name is the URL's last segment, lower-cased, with .apk added if
                    // missing. For example, a segment Foo.APK gives foo.apk, and get?id=7 gives
                    // get?id=7.apk.
                    int lastPos = url.lastIndexOf("/");
                    String cachePath = url.substring(lastPos + 1).toLowerCase();
                    if (!cachePath.endsWith(".apk")) {
                        cachePath = cachePath + ".apk";
                    }
                    Logger.debug(TAG, "download soft: cachePath = " + cachePath);
                    // The cache directory is prefixed here. The full path is also the prefix of
                    // the two preference keys that record download progress.
                    cachePath = BaseCache.getCacheDir() + cachePath;
                    int start_pos = 0;
                    boolean bNeedDownload = true; // 是否需要执行下载操作（适用于断点续传）
                    // 读取该文件的total size和当前已下载的文件位置
                    int totalLength = PrefsUtil.getInt(
                            activity,
                            cachePath + ":total", -1);
                    // Both keys read -1 when never written. downloadApk writes :total once per
                    // response and :current after every chunk.
                    int currentLength = PrefsUtil
                            .getInt(activity, cachePath
                                    + ":current", -1);
                    Logger.debug(TAG, "download soft: totalLength = "
                            + totalLength + "; currentLength = " + currentLength);
                    /*****
                     * beginning of complicated continued transfering logic
                     * ****
                     */
                    // 以下是断点续传的主要逻辑
                    if (totalLength <= 0 || currentLength < 0
                            || currentLength > totalLength) // 这是一个新文件，从头开始下载
                    {
                        // Any missing, negative or inconsistent record restarts at byte 0, e.g. a
                        // total of -1, or a current of 120000 with a total of 100000.
                        start_pos = 0; // 修改start_pos的値
                    } else
                    // 这是一个部分完成的文件，从某个位置从新开始
                    {
                        // Resuming needs the partial file to exist, to be a writable regular file
                        // and to be exactly currentLength bytes; totals of 20000 bytes or less
                        // always restart. E.g. a total of 100000, a current of 40000 and a
                        // 40000-byte file resume at 40000, while a 39000-byte file restarts at 0.
                        File file = new File(cachePath);
                        if (!file.exists() || !file.canWrite() || !file.isFile()
                                || file.length() != currentLength
                                || totalLength <= (20 * 1000)) {
                            // 部分已下载的文件不存在，或大小与当前文件位置currentLength不符,文件大小小于20k,则认为是非法的部分完成文件
                            // 均重新从头开始下载
                            start_pos = 0;
                        } else {
                            // 一切正常，可以执行断点续传
                            start_pos = currentLength;
                            // The record says the file is complete, e.g. a current of 100000 out
                            // of 100000, so the network is skipped and the file goes straight to
                            // install.
                            if (start_pos == totalLength) { // 文件已经完整下载完成，无需重复下载
                                bNeedDownload = false;
                                start_pos = 0;
                            }
                        }
                    }
                    /*****
                     * end of complicated continued transfering logic *****
                     */
                    // 如果须要，执行下载操作
                    if (true == bNeedDownload) {
                        // downloadApk runs synchronously on this worker thread; only the outcome
                        // is handed to messageHandler.
                        if (downloadApk(software.downloadUrl, cachePath,
                                start_pos)) {
                            // Name and path travel as one string joined by a backslash. The
                            // handler splits it at the last backslash, so the path part must not
                            // contain one.
                            Message msg = messageHandler.obtainMessage(
                                    MESSAGE_INSTALL_SOFT, software.name
                                            + "\\" + cachePath);
                            messageHandler.sendMessage(msg);
                        } else {
                            Message msg = messageHandler.obtainMessage(
                                    MESSAGE_DOWNLOAD_SOFT_FAILED,
                                    software.name);
                            messageHandler.sendMessage(msg);
                        }
                    } else // 文件已下载完成，直接安装
                    {
                        // Sends the same install message as a successful download, so a finished
                        // file is installed without any network access.
                        Message msg = messageHandler.obtainMessage(
                                MESSAGE_INSTALL_SOFT, software.name
                                        + "\\" + cachePath);
                        messageHandler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    // 下载安智市场，下载地址优先使用在线参数中的配置
    private void downloadAnzhi() {
        // The online configuration parameter overrides the built-in address; an empty or missing
        // value falls back to it.
        String url = OnlineConfigAgent.getInstance().getConfigParams(activity, "anzhi_down_url");
        if (TextUtils.isEmpty(url)) {
            url = "http://m.anzhi.com/redirect.php?do=dlapk&puid=1140";
        }
        // Delegated to ApkDownloadManager in immediate-install mode. The toast appears at once,
        // before the download ends.
        ApkDownloadManager.getInstance(activity).download(url, "安智市场",
                ApkDownloadManager.InstallMode.immediatelly, false);
        ToastUtil.show("正在为您下载安智市场");
    }

    /**
     * Rows carry no data: getItem and getItemId return the position, and each label comes from the
     * position plus the login state.
     */
    class MenuAdapter extends android.widget.BaseAdapter {
        private android.content.Context context;
        private android.view.LayoutInflater inflater;
        /**
         * Each MODE value is also the row count that getCount returns.
         */
        public static final int MODE_ANZHI_LOGIN = 5; // 针对渠道为安智的,登录后情况，竖屏下拉表中应有5个选项
        public static final int MODE_ANZHI_LOGOUT = 4; // 针对渠道为安智的,未登录情况，竖屏下拉表中应有4个选项
        /**
         * Has the same value as MODE_ANZHI_LOGOUT, so these two modes cannot be told apart by
         * value.
         */
        public static final int MODE_LOGIN = 4; // 一般登录情况，竖屏下拉表中应有4个选项
        public static final int MODE_LOGOUT = 3;// 一般未登录情况，竖屏下拉表中应有3个选项

        private MenuAdapter(android.content.Context context) {
            this.context = context;
            inflater = android.view.LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // Because menuMode doubles as the row count, positions run from 0 to menuMode - 1.
            return menuMode;
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            // Only new rows are inflated; recycled rows keep their earlier subtitle and icon
            // visibility, and the switch below sets the title for each position.
            if (null == view) {
                view = inflater.inflate(R.layout.item_software, null);
            }
            // The date and time fields of the row layout serve as the title and subtitle.
            TextView entryTitle = (TextView) view.findViewById(R.id.date_text);
            TextView entryTime = (TextView) view.findViewById(R.id.time_text);
            ImageView img = (ImageView) view.findViewById(R.id.icon);
            // 已登录状态
            if (ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
                switch (position) {
                    case 0:
                        entryTitle.setText(R.string.title_user_center);
                        break;
                    case 1:
                        entryTitle.setText(R.string.menu_user_feedback);
                        break;
                    case 2:
                        entryTitle.setText(R.string.menu_about_info);
                        break;
                    case 3:
                        entryTitle.setText(R.string.str_clear_cache);
                        break;
                    // Position 4 exists only in the 5-row mode, which updateMenuMode sets only for
                    // the checked channel while the user is logged in.
                    case 4: //渠道为安智，登录状态
                        entryTime.setVisibility(View.VISIBLE);
                        img.setVisibility(View.VISIBLE);
                        entryTitle.setText("安智市场");
                        entryTime.setText("中国最大的安卓手机应用市场");
                        break;
                }
            } else { //未登录状态
                switch (position) {
                    case 0:
                        entryTitle.setText(R.string.menu_user_feedback);
                        break;
                    case 1:
                        entryTitle.setText(R.string.menu_about_info);
                        break;
                    case 2:
                        entryTitle.setText(R.string.str_clear_cache);
                        break;
                    // A logged-out user gets 4 rows only in MODE_ANZHI_LOGOUT; MODE_LOGOUT stops
                    // at position 2.
                    case 3: //渠道为安智，未登录状态
                        entryTime.setVisibility(View.VISIBLE);
                        img.setVisibility(View.VISIBLE);
                        entryTitle.setText("安智市场");
                        entryTime.setText("中国最大的安卓手机应用市场");
                        break;
                }
            }
            return view;
        }
    }

    /**
     * Shows the family list straight from SoftwareFamily, with an icon cache kept by position.
     */
    class SoftwareAdapter extends android.widget.BaseAdapter {
        private SoftwareFamily melnodexSoftware;
        private Activity activity;
        private LayoutInflater inflater;
        /**
         * Indexed by list position. Its length is 10 or the list length, whichever is larger, so
         * getView can index any position.
         */
        private Drawable[] iconCache;

        public SoftwareAdapter(SoftwareFamily softStore, Activity act) {
            melnodexSoftware = softStore;
            activity = act;
            inflater = LayoutInflater.from(act);
            // E.g. 6 items give 10 slots, and 14 items give 14.
            if (melnodexSoftware.getCount() <= 10) {
                iconCache = new Drawable[10];
            } else {
                iconCache = new Drawable[melnodexSoftware.getCount()];
            }
        }

        @Override
        public int getCount() {
            return melnodexSoftware.getCount();
        }

        @Override
        public SoftwareInfo getItem(int pos) {
            return melnodexSoftware.getSoftware(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        class ViewHolder {
            TextView nameView;
            TextView descView;
            ImageView iconView;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            Logger.debug(TAG, "getView Thread ID: " + Thread.currentThread().getName());
            ViewHolder holder;
            // New rows get a ViewHolder stored as the view tag; recycled rows reuse it and skip
            // the findViewById calls.
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.item_melnodex_soft, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.icon_image);
                holder.nameView = (TextView) convertView
                        .findViewById(2131297136);
                holder.descView = (TextView) convertView
                        .findViewById(2131297135);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SoftwareInfo soft = melnodexSoftware.getSoftware(pos);
            holder.nameView.setText(soft.name);
            holder.descView.setText(soft.description);
            // Tagging the image with its icon URL lets the async callback find this row later. A
            // recycled row gets a new tag, so a late image for its old URL finds no view.
            holder.iconView.setTag(soft.iconUrl);
            Logger.debug(TAG, "MelnodexSoftwareAdapter:getView:pos = "
                    + pos);
            // 从 iconCache 里获取 icon
            if (iconCache[pos] == null) {
                Drawable icon = AdImageLoader.loadAdImage(
                        soft.iconUrl, new AdImageLoader.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Drawable drawable,
                                                     String url) {
                                // Searches the whole list for a view tagged with this URL. If none
                                // is on screen the image is dropped, and the callback never stores
                                // it in iconCache.
                                ImageView imageView = (ImageView) softwareListView
                                        .findViewWithTag(url);
                                if (imageView != null && drawable != null) {
                                    imageView.setImageDrawable(drawable);
                                }
                            }
                        });
                // Only a drawable returned immediately is cached by position. Otherwise the
                // default icon shows until the callback, if it fires, replaces it.
                if (icon != null) {
                    holder.iconView.setImageDrawable(icon);
                    iconCache[pos] = icon;
                } else
                    // 无法加载图标，采用默认图片
                    holder.iconView.setImageResource(R.drawable.ic_launcher);

            } else {
                holder.iconView.setImageDrawable(iconCache[pos]);
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            Logger.debug(TAG, "notifyDataSetChanged Thread ID: " + Thread.currentThread().getName());
            Logger.debug(TAG,
                    "Adapter:notifyDataSetChanged, software list size = "
                            + melnodexSoftware.getCount());
            // Reallocates only when the count exceeds 10. The new array drops all cached icons,
            // while a count of 10 or fewer keeps the old array and its icons.
            if (melnodexSoftware.getCount() > 10) {
                iconCache = new Drawable[melnodexSoftware.getCount()];
            }
            // Called after the resize, so getView then sees an array long enough for every
            // position.
            super.notifyDataSetChanged();
        }

    }
    // 菜单面板相关
    private UserCenterObserver userCenterObserver = new UserCenterObserver();

    /**
     * Keeps the menu rows in step with login changes; notifying the adapter reruns getCount, which
     * reads menuMode.
     */
    class UserCenterObserver implements DownloadStateObserver {

        @Override
        public void onDownloadFinished(int retcode, boolean succ, String responseMessage,
                                  String responseData) {
            // Only a successful finish refreshes; an unsuccessful one leaves the menu as it was.
            if (succ) {
                updateMenuMode();
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onDownloadFailed(int type) {
            // Unlike a finish, a failure refreshes without any condition.
            updateMenuMode();
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDownloadState(int type) {
        }

    }

    /**
     * submitFeedback is also reached through MESSAGE_REPORT_FEEDBACK, and each call rereads the
     * current field text.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoftwareStorePanel.this.submitFeedback();
        }
    };

    /**
     * Does nothing when the host is not a RingToneMelnodexActivity; openAccountSetting below
     * follows the same rule.
     */
    private void openAbout() {
        if (activity instanceof RingToneMelnodexActivity) {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
        }
    }

    private void openAccountSetting() {
        if (activity instanceof RingToneMelnodexActivity) {
            Intent intent = new Intent(activity, UserCenterActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Message codes for messageHandler. Worker threads and dialog buttons post them, and the
     * handler acts on them on its own thread.
     */
    private static final int MESSAGE_FEEDBACK_OK = 201;
    private static final int MESSAGE_FEEDBACK_FAIL = 202;
    private static final int MESSAGE_INSTALL_SOFT = 204;
    private static final int MESSAGE_DOWNLOAD_SOFT_FAILED = 205;
    private static final int MESSAGE_OK_CLEAR_CACHE = 200;
    private static final int MESSAGE_REPORT_FEEDBACK = 203;
    private static final int MESSAGE_FINISH_CLEAR_CACHE = 206;

    /**
     * Shared by the feedback upload and cache clearing; the handler cancels whichever dialog was
     * created last.
     */
    private ProgressDialog progressDialog;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * this object. Worker threads post here so that dialogs, toasts and activity starts happen on
     * that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FEEDBACK_OK:
                    // Cancelled without a null check, because this code is posted only from
                    // submitFeedback's thread, which starts after the dialog has been created.
                    progressDialog.cancel();
                    Toast.makeText(activity, R.string.str_submit_advice_success,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_FEEDBACK_FAIL:
                    progressDialog.cancel();
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.caption)
                            .setMessage(R.string.str_submit_advice_fail)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.confirm,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The retry goes through the handler, which calls
                                            // submitFeedback again with the fields' current text.
                                            messageHandler
                                                    .sendEmptyMessage(MESSAGE_REPORT_FEEDBACK);
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    }).show();
                    break;
                case MESSAGE_REPORT_FEEDBACK:
                    submitFeedback();
                    break;
                case MESSAGE_INSTALL_SOFT:
                    // 软件安装的调用
                    String path = (String) msg.obj;
                    // Splits at the last backslash: the text before it is the name and the text
                    // after it is the file path. A message with no backslash is ignored.
                    int separatorIndex = path.lastIndexOf('\\');
                    if (separatorIndex < 0) // 找不到'\'，认为是非法输入
                    {
                        return;
                    }
                    String softwareName = path.substring(0, separatorIndex);
                    path = path.substring(separatorIndex + 1);
                    Logger.debug(TAG, "install soft: path = " + path);
                    // The resulting URI goes to ACTION_VIEW with the package-archive MIME type,
                    // which asks the system to open its installer for the file.
                    Uri apkUri = DeviceInfo.getApkUri(path);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri,
                            "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                    break;
                case MESSAGE_DOWNLOAD_SOFT_FAILED:
                    String name = (String) msg.obj;
                    String toastMessage = activity.getResources().getString(R.string.tip_app_download_failed);
                    // The toast shows the software name directly followed by the failure tip text.
                    Toast.makeText(activity, name + toastMessage, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MESSAGE_OK_CLEAR_CACHE:
                    Logger.debug(TAG, "MESSAGE_OK_CLEAR_CACHE Received.");
                    // Sent by the confirm button of showClearCacheDialog; the progress dialog and
                    // the worker thread start from here.
                    startClearCache();
                    break;
                case MESSAGE_FINISH_CLEAR_CACHE:
                    Logger.debug(TAG, "MESSAGE_FINISH_CLEAR_CACHE");
                    // Null-checked here, unlike in the feedback cases.
                    if (progressDialog != null)
                        progressDialog.cancel();
                    Toast.makeText(activity, R.string.str_have_been_cleared,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * The non-cancelable spinner stays up until MESSAGE_FINISH_CLEAR_CACHE arrives from the worker
     * thread.
     */
    private void startClearCache() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("");
        progressDialog.setMessage(activity.getResources().getString(
                R.string.str_clearing_cache));
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // Runs off the handler's thread; the finish message follows once
                // removeStaleRecords returns.
                DownloadManager.getInstance(activity.getApplicationContext())
                        .removeStaleRecords();
                messageHandler.sendEmptyMessage(MESSAGE_FINISH_CLEAR_CACHE);
            }
        }.start();
    }

    /**
     * @param url
     * @param cachePath
     * @return 下载结果，成功=真，失败=假
     */
    private boolean downloadApk(String url, String cachePath, int start_pos) {
        Logger.debug(TAG, "download soft: url = " + url);
        Logger.debug(TAG, "download soft: path = " + cachePath);
        Logger.debug(TAG, "start_pos = " + start_pos);

        // Declared outside the try so that the finally block closes them on every path, including
        // the early false returns.
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            URL apkUrl = new URL(url);
            // 根据start_pos设置RANGE头
            conn = (HttpURLConnection) apkUrl.openConnection();
            Logger.debug(TAG, "download soft: conn = " + conn.toString());
            // Asks for bytes from start_pos to the end of the file. A server may ignore the range
            // and answer 200 with the whole file, which is handled below.
            conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-"); // 设置RANGE头

            conn.connect();
            Logger.debug(TAG, "download soft: connect finished!");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
                    || conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                // Length of this response only: the remaining bytes for a 206 and the whole file
                // for a 200. Zero, or -1 when the length is unknown, counts as failure.
                int nFileSize = conn.getContentLength();
                if (nFileSize <= 0) {
                    Logger.debug(TAG,
                            "download soft: filesize Error! filesize= "
                                    + nFileSize);
                    return false;
                }
                // 记录文件大小
                Logger.debug(TAG, "download soft: filesize = " + nFileSize);
                // A 200 means the range was not honoured, so writing restarts at 0 instead of
                // appending a full copy after the old bytes.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    start_pos = 0; // 服务器返回完整内容，从头写入
                }
                // The stored total is the response length plus start_pos. E.g. resuming at 30000
                // with a 206 of 70000 bytes records 100000, and a 200 of 100000 bytes also records
                // 100000.
                PrefsUtil.putInt(activity,
                        cachePath + ":total", nFileSize + start_pos);
                is = conn.getInputStream();
                raf = new RandomAccessFile(cachePath, "rw");
                // Truncates anything past start_pos before writing, so a longer stale file cannot
                // leave old bytes after the new data.
                raf.setLength(start_pos);
                raf.seek(start_pos); // 直接移动到指定位置，从此处开始下载（断点续传的关键）
                byte[] buffer = new byte[1024]; // 申请缓冲
                int lenRead = 0;
                // Progress is saved after every chunk of up to 1024 bytes. An interruption leaves
                // :current equal to the bytes written, which onItemClick checks against the file
                // length.
                while ((lenRead = is.read(buffer, 0, 1024)) > 0) {
                    raf.write(buffer, 0, lenRead);
                    start_pos += lenRead; // 更新已下载的字节数
                    PrefsUtil.putInt(activity,
                            cachePath + ":current", start_pos);
                }
                raf.close();
                conn.disconnect();
                return true;
            } else {
                Logger.debug(TAG, "download soft: filesize Error! response code = "
                        + conn.getResponseCode());
                return false;
            }
        } catch (MalformedURLException e1) {
            // Exceptions are printed and fall through to return false. The progress already
            // recorded stays, so the next attempt can resume.
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(is);
            FileUtils2.closeQuietly(raf);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return false;
    }

    /**
     * Confirm posts MESSAGE_OK_CLEAR_CACHE instead of clearing directly, so the progress dialog is
     * created by the handler.
     */
    private void showClearCacheDialog() {
        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(activity);

        builder.setTitle(R.string.caption);
        builder.setMessage(R.string.str_are_you_sure_clear_cache);

        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageHandler.sendEmptyMessage(MESSAGE_OK_CLEAR_CACHE);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * 反馈问题，发送到后台
     */
    private void submitFeedback() {
        // 第一步：先获取要提交的内容
        EditText editContent = (EditText) activity
                .findViewById(R.id.edit_feedback_content);
        EditText editContact = (EditText) activity
                .findViewById(R.id.edit_feedback_contact);
        // The contact field may be empty; only the content is required.
        final String content = editContent.getText().toString();
        final String contact = editContact.getText().toString();

        // 第二步：检查反馈内容是否为空
        if (content.length() == 0) {
            Toast.makeText(activity, R.string.str_feedback_content_empty,
                    Toast.LENGTH_SHORT).show();
            editContent.requestFocus();
            return;
        }

        // 第三步：启动进度对话框，提交反馈内容到服务器端。
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("");
        progressDialog.setMessage(activity.getResources().getString(
                R.string.str_submiting_advice));
        // Non-cancelable, so it stays up until the handler cancels it on OK or FAIL.
        progressDialog.setCancelable(false);
        progressDialog.show();

        new Thread() {
            @Override
            public void run() {
                // Network call on a worker thread; its result decides which message the handler
                // receives.
                if (RingServerApi.submitAdvice(content, contact)) {
                    Logger.debug(TAG, "submit advice Success");
                    messageHandler.sendEmptyMessage(MESSAGE_FEEDBACK_OK);
                } else {
                    Logger.debug(TAG, "submit advice failed");
                    messageHandler.sendEmptyMessage(MESSAGE_FEEDBACK_FAIL);
                }
            }
        }.start();
    }

    /**
     * Maps currentPanel to a header. The loading and failed panels share the family header, and an
     * unknown panel gives null.
     */
    public HeaderType getHeaderType() {
        if (this.currentPanel == entrancePanel) {
            return HeaderType.HEADER_MORE_OPTIONS;
        } else if (this.currentPanel == melnodexFamilyPanel
                || this.currentPanel == loadingPanel
                || this.currentPanel == loadFailedPanel) {
            return HeaderType.HEADER_MELNODEX_FAMILY;
        } else if (this.currentPanel == feedbackPanel) {
            return HeaderType.HEADER_USER_FEEDBACK;

        } else if (this.currentPanel == aboutPanel) {
            return HeaderType.HEADER_ABOUT_INFO;

        } else {
            return null;
        }

    }

    /**
     * Load result from SoftwareFamily. It is ignored unless the loading panel is still current, so
     * a user who has moved on is not pulled back.
     */
    @Override
    public void onItemChanged(ListSource data, int loadResult) {
        if (currentPanel != loadingPanel) {
            return; // 当前面板已经改变，此时不再根据加载结果修改面板
        }

        // Codes 0 and 2 both show the list and 1 shows the retry panel; any other code leaves the
        // loading panel showing.
        switch (loadResult) {
            case 0: // 加载成功
            case 2: // 从缓存读出
                // The adapter is refreshed first, so its icon cache is resized before the list
                // appears.
                softwareAdapter.notifyDataSetChanged();
                showPanel(PanelType.PANEL_MELNODEX_FAMILY);
                currentPanel = melnodexFamilyPanel;
                ((RingToneMelnodexActivity) activity)
                        .setHeaderTitle(HeaderType.HEADER_MELNODEX_FAMILY);
                break;
            case 1: // 加载失败
                showPanel(PanelType.PANEL_MELNODEX_FAMILY_LOAD_FAILED);
                // Tapping this panel retries the load through the click listener set in initViews.
                currentPanel = loadFailedPanel;
                ((RingToneMelnodexActivity) activity)
                        .setHeaderTitle(HeaderType.HEADER_MELNODEX_FAMILY);
                break;
        }
    }
}
