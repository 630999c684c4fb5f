/*
 * Lets the user choose where a ring is applied (incoming call, notification, alarm) or open a
 * per-contact setup, with a checkbox row for each choice. Each row's checkbox listener writes its
 * state into an Option object. The confirm button packs the Options at indexes 0–2 into a bit mask
 * and hands it to SetRingTone on the thread pool. Tapping the last row opens
 * ContactRingSettingActivity instead. While the dialog is showing, PlayerService is told not to
 * auto-advance; onStart sets this and onStop clears it.
 */
package com.melnodex.ui.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.R;
import com.melnodex.player.PlayerService;
import com.melnodex.util.GioneeAudioUtil;
import com.melnodex.util.SetRingTone;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.widget.DialogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.util.log.Logger;

public class SetRingDialog extends Dialog {

    private ListView listView;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * The fixed order is 0 incoming call, 1 notification, 2 alarm, 3 contact (last). The confirm
     * handler and both listeners rely on these indexes.
     */
    private ArrayList<Option> options;

    private Context context;
    private RingData ringData;
    private OptionAdapter optionAdapter;
    private String listId;
    private String listType;

    /**
     * Uses the dialog_in_out style as the default theme.
     */
    public SetRingDialog(Context context, RingData ringData, String listId, String listType) {
        this(context, R.style.dialog_in_out, ringData, listId, listType);
    }

    public SetRingDialog(Context context, int theme, RingData ringData, String listId, String listType) {
        super(context, theme);
        this.context = context;
        this.ringData = ringData;
        this.listId = listId;
        this.listType = listType;
    }

    private void showConfirmDialog(){
        DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(this.context);
        builder.setTitle(2131689640);
        builder.setMessage(2131689539);
        builder.setPositiveButton(2131689716, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                options.get(SetRingDialog.this.options.size() - 2).checked = true;
                optionAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(2131689551, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                options.get(SetRingDialog.this.options.size() - 2).checked = false;
                optionAdapter.notifyDataSetChanged();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Index of the chosen SIM list item (0 or 1). It keeps its last value for the life of the
     * dialog and is read only when confirm builds the dual-SIM mask.
     */
    private int selectedSim = 0; //0 -> sim1, 1 -> sim2

    /**
     * Shows a picker only for the call or notification row, and only on devices where
     * GioneeAudioUtil reports both the brand check and dual SIM. selectedSim changes only when an
     * item is tapped, even though item 0 is shown preselected.
     */
    private void showSimSelectDialog(int optionPos){
        if((optionPos == 0 || optionPos == 1) && GioneeAudioUtil.isGionee() && GioneeAudioUtil.isDualSim()){
            String[] items = {"sim卡1", "sim卡2"};
            new AlertDialog.Builder(context).setTitle("请选择sim卡")
                    .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.debug("SetRingDialog", "is gionee phone, select sim card:" + which);
                            selectedSim = which;
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Wires the list, the buttons and the option model. The adapter is attached last, after the
     * options list exists, because getView reads from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_ringtype);
        listView = (ListView) this.findViewById(R.id.dialog_optionlist);
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);
        cancelButton = (Button) this.findViewById(R.id.dialog_cancel);
        optionAdapter = new OptionAdapter();
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        confirmButton = (Button) this.findViewById(R.id.dialog_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int ringMode;
                // Device-specific path, used when either of the first two rows is checked. Besides
                // the shared bits it adds per-SIM bits: for incoming call, 1 for SIM 0 or 32 for
                // SIM 1; for notification, 64 for SIM 0 or 128 for SIM 1.
                if(GioneeAudioUtil.isGionee() &&
                        (options.get(0).checked || options.get(1).checked)) //金立，选中来电铃声或通知铃声
                {
                    // Worked example: with SIM 1 chosen and call plus notification checked, this
                    // gives 32, and the lines below add 128 and 2, so the mask is 162.
                    int ringtoneFlag = options.get(0).checked ? (selectedSim == 0 ? 1 : 1 << 5) : 0;
                    int simNotificationFlag = options.get(1).checked ? (selectedSim == 0 ? 1 << 6 : 1 << 7) : 0;
                    // Notification always keeps bit 2 here, so the plain notification flag is set
                    // alongside the SIM-specific one.
                    int notificationFlag = options.get(1).checked ? 2 : 0;
                    int alarmFlag = options.get(2).checked ? 4 : 0;
                    ringMode = ringtoneFlag | simNotificationFlag | notificationFlag | alarmFlag;
                }else {

                    // Plain mask: 1 call, 2 notification, 4 alarm. For example, call plus alarm
                    // gives 5, and the contact row adds nothing.
                    int ringtoneFlag = options.get(0).checked ? 1 : 0;
                    int notificationFlag = options.get(1).checked ? 2 : 0;
                    int alarmFlag = options.get(2).checked ? 4 : 0;

                    ringMode = ringtoneFlag | notificationFlag | alarmFlag;
                }

                final int ringMode_f = ringMode;
                // The ringtone is set off the UI thread. A mask of 0, meaning nothing was checked,
                // skips the call entirely.
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (ringMode_f != 0) {
                            SetRingTone.peekInstance().setRingWithPermission(
                                    context, ringMode_f, ringData, listId, listType);
                        }
                    }
                });
                // Closes the dialog straight away, without waiting for the background task.
                dismiss();
            }
        });
        this.setCanceledOnTouchOutside(true);
        // Only the incoming-call option starts out checked, so confirming without any changes sets
        // the call ringtone.
        options = new ArrayList<Option>();
        options.add(new Option(context.getResources().getString(
                R.string.set_rt_for_incall),
                true, R.drawable.set_ringtone));
        options.add(new Option(context.getResources().getString(
                R.string.set_rt_for_notification), false,
                R.drawable.set_notification));
        options.add(new Option(context.getResources().getString(
                R.string.set_rt_for_alarm), false, R.drawable.set_alarm));
        options.add(new Option(context.getResources().getString(
                R.string.set_rt_for_contact), false,
                R.drawable.set_guanlian));
        listView.setAdapter(optionAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Blocks the player from moving to the next track while the user is choosing. onStop below
        // lifts the block.
        PlayerService.setAutoNextBlocked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setAutoNextBlocked(false);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            // Flipping the row's checkbox triggers the listener set in getView, which updates the
            // Option, so a tap anywhere on the row toggles it.
            if (cb.isChecked()) {
                Logger.debug("SetRingDialog", "onItemClick:"+position+"set to unchecked");
                cb.setChecked(false);
            } else {
                Logger.debug("SetRingDialog", "onItemClick:"+position+"set to checked");
                cb.setChecked(true);
            }
            // if联系人铃声
            if (position == options.size() - 1) {
                // The contact row doesn't take part in the mask. It forwards the ring data and
                // list id/type to the contact screen and closes this dialog.
                MobclickAgent.onEvent(context, "SET_CONTACT_RING");
                Intent intent = new Intent(context,
                        ContactRingSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("ringdata", ringData);
                intent.putExtras(bundle);
                intent.putExtra("listid", listId);
                intent.putExtra("listtype", listType);
                context.startActivity(intent);
                dismiss();
            }
        }
    };

    /**
     * Creates each row from the matching Option.
     */
    private class OptionAdapter extends BaseAdapter {
        /**
         * 提示获取图片的接口
         */
        Html.ImageGetter imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                int id = 0;
                //加载资源
                try{
                    id = Integer.parseInt(source);
                }catch(NumberFormatException e) {
                    e.printStackTrace();
                }
                drawable = context.getResources().getDrawable(id);
                //设置图片缩放
                double scale = 0.7;
                drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * scale), (int)(drawable.getIntrinsicHeight() * scale));

                return drawable;
            }
        };

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so each listener is bound to exactly one
            // position.
            View optionItemView = getLayoutInflater().inflate(
                    R.layout.dialog_optionitem, null);
            TextView optionName = (TextView) optionItemView
                    .findViewById(R.id.optionname);
            CheckBox cb = (CheckBox) optionItemView
                    .findViewById(R.id.checkbox);
            // The listener is attached before the setChecked calls below. If those calls change
            // the new box's state, the listener runs while the Option already holds that value,
            // and the !checked guards keep the re-render from opening prompts again.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if(position == options.size() - 2 && options.size() == 5 && b){
                        if(!options.get(position).checked)
                            showConfirmDialog();
                    }
                    // The SIM prompt appears only when a call or notification row goes from
                    // unchecked to checked.
                    if((position == 1 || position == 0) && b){
                        if(!options.get(position).checked)
                            showSimSelectDialog(position);
                    }

                    // This is the only place, besides the confirm-dialog buttons, where an
                    // Option's checked state is updated from the UI.
                    options.get(position).checked = b;
                }
            });
            // The last (contact) row shows an arrow background, since tapping it navigates instead
            // of toggling.
            if (position == options.size() - 1) {
                cb.setBackgroundResource(R.drawable.dialog_right_arrow);
            }

            if (options.get(position).checked) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            if (position == options.size() - 2 && options.size() == 5) {
                optionName.setText(Html.fromHtml(options.get(position).title
                        + " <img src=\"" + R.drawable.xiaomi_play_channel_static + "\" align='center'/>", imageGetter, null));
            } else {
                optionName.setText(options.get(position).title);
            }
            ImageView ivIcon = (ImageView) optionItemView.findViewById(R.id.option_icon);
            ivIcon.setImageResource(options.get(position).iconRes);
            return optionItemView;
        }

    }

    /**
     * Row model: title text, checked state read by the confirm button, and icon resource.
     */
    private class Option {

        private String title;
        private boolean checked;
        private int iconRes;

        public Option(String title, boolean checked, int iconRes) {
            super();
            this.title = title;
            this.checked = checked;
            this.iconRes = iconRes;
        }
    }
}
