/*
 * Shows the settings "more" menu as a translucent popup over the ringtone activity, listing a row
 * for each action. The constructor builds two parallel arrays, drawable ids and string ids, whose
 * entries depend on the distribution channel and the current login state. MenuAdapter draws one
 * row for each array slot. The click listener looks up the tapped row's drawable id and uses it to
 * pick the action, then closes the popup. Both arrays are built once, at construction, so the
 * popup reflects the state at the moment it was created.
 */
package com.melnodex.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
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
import com.melnodex.cailing.RingDDApp;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.cailing.R;
import com.melnodex.ui.adwall.UserFeedbackActivity;
import com.melnodex.ui.user.UserCenterActivity;
import com.melnodex.util.DeviceInfo;
import com.umeng.analytics.MobclickAgent;

import com.melnodex.modules.ModuleRegistry;

public class MenuPopup extends PopupWindow{
    private RingToneMelnodexActivity activity;
    private View contentView;
    private ListView listView;
    /**
     * Drawable ids used both as row icons and as action keys in itemClickListener, so each id must
     * appear at most once and must match a case there.
     */
    private int[] menuIds;
    /**
     * String ids parallel to menuIds: index i of this array titles the row whose icon is
     * menuIds[i], so both arrays must have the same length and order.
     */
    private int[] menuTitles;

    public MenuPopup(RingToneMelnodexActivity activity, boolean enableAnim){
        super(activity);
        this.activity = activity;
        contentView = ((LayoutInflater)activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ringtone_more_menu, null);
        listView = (ListView)contentView.findViewById(R.id.list);
        // Both builders read the channel and login state separately, so they stay aligned only as
        // long as their four branches mirror each other entry for entry.
        menuIds = buildMenuIds();
        menuTitles = buildMenuTitles();
        MenuAdapter adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Making the window focusable, together with the background drawable set below, lets it
        // receive the back key and touches outside its bounds.
        setFocusable(true);
        if(enableAnim)
            setAnimationStyle(R.style.pop_animation);
        // ARGB colour with alpha 0xb0 (176 of 255), so the area behind the popup is dimmed to
        // about 69% black rather than hidden.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));

        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches are measured in contentView coordinates, and the container's top edge
                // splits the dimmed area from the menu itself. For example, with the top at 300, a
                // release at y=120 dismisses the popup, while a release at y=400 does not.
                int moreLayoutTopY = contentView.findViewById(R.id.more_container).getTop();
                int y = (int)motionEvent.getY();
                if(motionEvent.getAction() == MotionEvent.ACTION_UP && y < moreLayoutTopY){
                    dismiss();
                }
                // Returning true consumes every touch on the content view, including the ones that
                // don't dismiss.
                return true;
            }
        });
    }

    /**
     * Picks one of four layouts. If the channel contains the checked substring, the score entry is
     * dropped. If the user is logged in with login type 3, an account entry is added before the
     * last row. For example, a non-matching channel with a type-3 login gives 6 rows, and a
     * matching channel with no login gives 4.
     */
    private int[] buildMenuIds(){
        int[] ids = null;
        boolean isXiaomi = DeviceInfo.getChannel().contains("xiaomi");
        // Only isLoggedIn and getLoginType are read from the user info object, and the order of
        // the && means the type is checked only for a logged-in user.
        LoginInfo user = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if(isXiaomi){
            if(user.isLoggedIn() && user.getLoginType() == 3)
                ids = new int[]{
                        R.drawable.more_feedback,
                        R.drawable.more_clear_cache,
                        R.drawable.more_about,
                        R.drawable.more_cm_info,
                        R.drawable.more_continue_play,
                };
            else
                ids = new int[]{
                        R.drawable.more_feedback,
                        R.drawable.more_clear_cache,
                        R.drawable.more_about,
                        R.drawable.more_continue_play,
                };
        }else{
            if(user.isLoggedIn() && user.getLoginType() == 3)
                ids = new int[]{
                        R.drawable.more_score,
                        R.drawable.more_feedback,
                        R.drawable.more_clear_cache,
                        R.drawable.more_about,
                        R.drawable.more_cm_info,
                        R.drawable.more_continue_play,
                };
            else
                ids = new int[]{
                        R.drawable.more_score,
                        R.drawable.more_feedback,
                        R.drawable.more_clear_cache,
                        R.drawable.more_about,
                        R.drawable.more_continue_play,
                };
        }
        return ids;
    }

    /**
     * Mirrors buildMenuIds branch for branch. The last title is chosen now from the current
     * continuous-play flag, so it shows the state at the moment the popup was built.
     */
    private int[] buildMenuTitles(){
        int[] titles = null;
        boolean isXiaomi = DeviceInfo.getChannel().contains("xiaomi");
        LoginInfo user = ModuleRegistry.getUserInfoMgr().getUserInfo();
        if(isXiaomi){
            if(user.isLoggedIn() && user.getLoginType() == 3)
                titles = new int[]{
                        R.string.more_feedback,
                        R.string.more_clear_cache,
                        R.string.more_about,
                        R.string.more_cm_info,
                        DeviceInfo.isContinuousPlay() ? R.string.continue_play_on : R.string.continue_play_off,
                };
            else
                titles = new int[]{
                        R.string.more_feedback,
                        R.string.more_clear_cache,
                        R.string.more_about,
                        DeviceInfo.isContinuousPlay() ? R.string.continue_play_on : R.string.continue_play_off,
                };
        }else{
            if(user.isLoggedIn() && user.getLoginType() == 3)
                titles = new int[]{
                        R.string.more_score,
                        R.string.more_feedback,
                        R.string.more_clear_cache,
                        R.string.more_about,
                        R.string.more_cm_info,
                        DeviceInfo.isContinuousPlay() ? R.string.continue_play_on : R.string.continue_play_off,
                };
            else
                titles = new int[]{
                        R.string.more_score,
                        R.string.more_feedback,
                        R.string.more_clear_cache,
                        R.string.more_about,
                        DeviceInfo.isContinuousPlay() ? R.string.continue_play_on : R.string.continue_play_off,
                };
        }
        return titles;
    }

    private void openAboutPage(){
        Intent intent = new Intent(activity, AboutActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Reads the old flag before inverting it, and the toast and analytics event are chosen from
     * that old value. For example, if it was true, the flag becomes false and the "disable" tip
     * and event are used.
     */
    private void toggleContinuousPlay(){
        boolean isContinuousPlay = DeviceInfo.isContinuousPlay();
        DeviceInfo.setContinuousPlay(!isContinuousPlay);
        int messageIdRes = isContinuousPlay ? R.string.tip_disable_continous : R.string.tip_enable_continous;
        Toast.makeText(activity, messageIdRes, Toast.LENGTH_LONG).show();
        MobclickAgent.onEvent(this.activity,
                isContinuousPlay ? "CONTINUOUS_PLAY_DISABLE" : "CONTINUOUS_PLAY_ENABLE");
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Guards against positions beyond the menu rows, such as any extra list rows that
            // aren't backed by menuIds.
            if(position >= menuIds.length){
                return;
            }
            int iconResId = menuIds[position];
            // The switch is keyed on the drawable id rather than on the position, because the same
            // action sits at a different position in each layout.
            switch(iconResId){
                case R.drawable.more_about:
                    openAboutPage();
                    break;
                case R.drawable.more_clear_cache:
                    // Clearing the cache waits for confirmation in a separate dialog, which stays
                    // open even though the popup closes right after show().
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getResources().getString(R.string.generic_prompt))
                            .setMessage(R.string.more_clear_cache_prompt)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The activity does the actual clearing, and the negative
                                    // button below does nothing except let the dialog close.
                                    activity.clearCacheInBackground();
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    break;
                case R.drawable.more_feedback:
                    // The intent is built with the application context but started through the
                    // activity, so it launches within the activity's task.
                    Intent intent = new Intent(RingDDApp.getContext(), UserFeedbackActivity.class);
                    activity.startActivity(intent);
                    break;
                case R.drawable.more_score:
                    // If no app can open the store URI, startActivity throws, and the catch shows
                    // a short tip instead of letting the error escape.
                    try{
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.melnodex.cailing")));
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(activity, R.string.tip_score_break, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.drawable.more_cm_info:
                    Intent i = new Intent(activity, UserCenterActivity.class);
                    activity.startActivity(i);
                    break;
                // This is the last case, so leaving out the break still reaches the dismiss below.
                case R.drawable.more_continue_play:
                    toggleContinuousPlay();

            }

            // Runs after every action and after an unmatched id alike, so any tap on a valid row
            // closes the menu.
            MenuPopup.this.dismiss();
        }
    };

    /**
     * Row count and contents come straight from the two parallel arrays, and item and id are
     * simply the position.
     */
    class MenuAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return menuIds.length;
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            View itemView = activity.getLayoutInflater().inflate(
                    R.layout.ringtone_more_menu_item, null);
            ImageView iconView = itemView.findViewById(R.id.icon);
            TextView titleView = itemView.findViewById(R.id.title);

            // Indexes both arrays with the same position, which depends on their equal lengths.
            iconView.setImageResource(menuIds[position]);
            titleView.setText(menuTitles[position]);
            return itemView;
        }
    }
}
