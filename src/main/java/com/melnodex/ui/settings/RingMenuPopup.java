/*
 * Builds the pop-up menu for the main activity from two parallel arrays, one of drawable ids and
 * one of string ids. Their order and length depend on the build channel and the user's login type.
 * The constructor fills both arrays once and hands them to MenuAdapter for display. It also wires
 * itemClickListener, which picks an action by the icon id at the tapped position and then
 * dismisses the popup. Touches above the menu's own layout also dismiss it. The continuous-play
 * label is chosen when the popup is built, so only a new popup reflects a toggled setting.
 */
package com.melnodex.ui.settings;

import com.melnodex.util.DeviceInfo;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.user.UserCenterActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class RingMenuPopup extends PopupWindow {
    private RingToneMelnodexActivity activity;
    private View menuView;
    private ListView menuList;
    /**
     * Indexed by list position and read by both the adapter and the click handler. The icon id
     * alone decides which action a row runs.
     */
    private int[] iconIds;
    /**
     * Must keep the same length and order as iconIds, because getView reads both at the same
     * position.
     */
    private int[] labelIds;

    // 小米渠道不显示好评项
    private int[] buildIconIds() {
        // Any channel name containing "xiaomi" drops the praise row.
        boolean isFromXiaomi = DeviceInfo.getChannel().contains("xiaomi");
        LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if (isFromXiaomi) {
            boolean showCailingItem = false;
            // The cailing row appears only for a logged-in user whose login type is 3. Users who
            // are not logged in never get it.
            if (info.isLoggedIn()) {
                if (info.getLoginType() == 3) {
                    showCailingItem = true;
                }
            }
            if (showCailingItem) {
                // Example: the "xiaomi" channel with login type 3 gives five rows, from feedback
                // to continuous play. Without type 3 it gives four.
                return new int[] { R.drawable.icon_menu_feedback, R.drawable.icon_menu_clearcache, R.drawable.icon_menu_aboutinfo, R.drawable.menu_cailing, R.drawable.icon_menu_continuous_play };
            } else {
                return new int[] { R.drawable.icon_menu_feedback, R.drawable.icon_menu_clearcache, R.drawable.icon_menu_aboutinfo, R.drawable.icon_menu_continuous_play };
            }

        } else {
            boolean showCailingItem = false;
            if (info.isLoggedIn()) {
                if (info.getLoginType() == 3) {
                    showCailingItem = true;
                }
            }
            if (showCailingItem) {
                // Outside "xiaomi" the praise row comes first: six rows with the cailing item,
                // five without it.
                return new int[] { R.drawable.icon_menu_praise, R.drawable.icon_menu_feedback, R.drawable.icon_menu_clearcache, R.drawable.icon_menu_aboutinfo, R.drawable.menu_cailing,
                        R.drawable.icon_menu_continuous_play };
            } else {
                return new int[] { R.drawable.icon_menu_praise, R.drawable.icon_menu_feedback, R.drawable.icon_menu_clearcache, R.drawable.icon_menu_aboutinfo, R.drawable.icon_menu_continuous_play };
            }

        }
    }

    /**
     * Repeats the branch logic of buildIconIds so each label lines up with its icon. Any change to
     * one method needs the same change in the other.
     */
    private int[] buildLabelIds() {
        boolean isFromXiaomi = DeviceInfo.getChannel().contains("xiaomi");
        LoginInfo info = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if (isFromXiaomi) {
            boolean showCailingItem = false;
            if (info.isLoggedIn()) {
                if (info.getLoginType() == 3) {
                    showCailingItem = true;
                }
            }
            if (showCailingItem) {
                // The last label names the action the row will perform: close when continuous play
                // is on now, open when it is off.
                return new int[] { R.string.menu_feedback, R.string.menu_clean_cache, R.string.menu_about, R.string.menu_cailing,
                        DeviceInfo.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play };
            } else {
                return new int[] { R.string.menu_feedback, R.string.menu_clean_cache, R.string.menu_about, DeviceInfo.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play };
            }

        } else {
            boolean showCailingItem = false;
            if (info.isLoggedIn()) {
                if (info.getLoginType() == 3) {
                    showCailingItem = true;
                }
            }
            if (showCailingItem) {
                return new int[] { R.string.menu_praise, R.string.menu_feedback, R.string.menu_clean_cache, R.string.menu_about, R.string.menu_cailing,
                        DeviceInfo.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play };
            } else {
                return new int[] { R.string.menu_praise, R.string.menu_feedback, R.string.menu_clean_cache, R.string.menu_about, DeviceInfo.isContinuousPlay() ? R.string.menu_close_continus_play : R.string.menu_open_continus_play };
            }

        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Positions beyond iconIds are ignored, and the early return also leaves the popup
            // open.
            if (position >= iconIds.length) {
                return;
            }
            // Matching on the drawable id keeps each action tied to its row, even though the
            // praise and cailing rows shift position between channels and login types.
            switch (iconIds[position]) {
            case R.drawable.icon_menu_feedback:
                new FeedbackAgent(activity).startFeedbackActivity();
                break;
            case R.drawable.icon_menu_clearcache:
                // The confirm dialog is built on the activity, so it stays up after the dismiss
                // below closes the popup. Only its positive button clears the cache.
                new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.hint)).setMessage(R.string.clean_cache_confirm).setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 确定按钮的响应事件
                                activity.clearCacheInBackground();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 取消按钮的响应事件

                            }
                        }).show();
                break;
            case R.drawable.icon_menu_aboutinfo:
                openAboutPage();
                break;
            case R.drawable.icon_menu_continuous_play:
                toggleContinuousPlay();
                break;
            case R.drawable.icon_menu_praise:
                try {
                    // Opens the store page through a market URI. When no app handles it,
                    // startActivity throws and a short toast is shown instead.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnodex.cailing")));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.not_found_store, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.drawable.menu_cailing:
                Intent intent = new Intent(activity, UserCenterActivity.class);
                activity.startActivity(intent);
                break;
            default:
                break;
            }
            // Every position within range, including an unmatched id, closes the popup after its
            // action starts.
            dismiss();
        }
    };

    public RingMenuPopup(RingToneMelnodexActivity activity, boolean isNowPlaying) {
        super(activity);
        this.activity = activity;
        // 加载菜单窗口
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        menuView = inflater.inflate(R.layout.menu, null);
        menuList = (ListView) menuView.findViewById(R.id.menu_list);
        iconIds = buildIconIds();
        labelIds = buildLabelIds();
        // Both arrays must be built before the adapter is set, because getCount reads
        // iconIds.length.
        menuList.setAdapter(new RingMenuPopup.MenuAdapter());
        menuList.setItemsCanFocus(false);
        menuList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        menuList.setOnItemClickListener(itemClickListener);
        setContentView(menuView);
        // 设置宽高
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可以获取集点
        setFocusable(true);
        // The animation style is set only when isNowPlaying is true. Otherwise the popup keeps its
        // default.
        if (isNowPlaying) {
            setAnimationStyle(R.style.menuPopupStyle);
        }
        // 设置弹出窗口的背景
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // 触摸监听
        menuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top edge of menu_layout, in menuView's coordinates, marks where the menu
                // itself begins. Lifting a finger above it dismisses the popup.
                int menuTop = menuView.findViewById(R.id.menu_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < menuTop) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on menuView, including those that do not
                // dismiss.
                return true;
            }
        });
    }

    private void toggleContinuousPlay() {
        // Reads the old value before flipping it, so the toast and the event name describe the new
        // state. If continuous play was on, it is now off and the close message is shown.
        boolean isOpenContinuousPlay = DeviceInfo.isContinuousPlay();
        DeviceInfo.setContinuousPlay(!isOpenContinuousPlay);
        int messageId;
        if (isOpenContinuousPlay) {
            messageId = R.string.continus_play_close;
            MobclickAgent.onEvent(activity, "CONTINUOUS_PLAY_DISABLE");
        } else {
            messageId = R.string.continus_play_open;
            MobclickAgent.onEvent(activity, "CONTINUOUS_PLAY_ENABLE");
        }
        Toast.makeText(activity, messageId, Toast.LENGTH_LONG).show();
    }

    private void openAboutPage() {
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Shows one row per entry in iconIds. getItem and getItemId both return the position, and the
     * click handler also works from the position.
     */
    class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return iconIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 使用自己定义的item view
            View menuItem = activity.getLayoutInflater().inflate(R.layout.menu_item, null);
            // A new row view is inflated on every call and convertView is not reused.
            ImageView logoView = (ImageView) menuItem.findViewById(R.id.menu_logos);
            TextView labelView = (TextView) menuItem.findViewById(R.id.menu_item_text);
            // 设置图标的资源,和文字的资源
            logoView.setImageResource(iconIds[position]);
            // labelIds is read at the same position, so it needs at least as many entries as
            // iconIds.
            labelView.setText(labelIds[position]);
            return menuItem;
        }
    }
}
