/*
 * Hosts the ring-setting flow in one container. onCreate shows RingSettingFragment. When that
 * fragment reports a chosen type through RingChangeListener, onRingOptionSelected replaces it with a
 * ChangeRingFragment for that type and sets the header title. The replacement goes on the back
 * stack, so pressing back returns to the type list. The destroyed flag keeps late callbacks from
 * touching views or committing transactions after onDestroy.
 */
package com.melnodex.ui.mine.changering;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseFragmentActivity;

public class CurrentRingSettingActivity extends BaseFragmentActivity implements
        RingSettingFragment.RingChangeListener {

    private TextView    titleView;
    private ImageButton backButton;

    /**
     * Set true in onDestroy and checked before a late type selection can build a new fragment.
     */
    private boolean     destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_ring);
        destroyed = false;

        titleView = (TextView) findViewById(R.id.header_title);

        backButton = (ImageButton) findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frag, new RingSettingFragment());
        // commitAllowingStateLoss lets the commit go through even after the state has been saved,
        // at the cost of losing the transaction on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    // 选择铃声类型后打开对应的更换页面
    @Override
    public void onRingOptionSelected(int type) {

        if (destroyed) {
            return;
        }
        Fragment fragment = new ChangeRingFragment();
        Bundle args = new Bundle();

        // ChangeRingFragment reads this same "type" key, where 0–3 select the ring, notification,
        // alarm and coloring pages.
        args.putInt("type", type);
        fragment.setArguments(args);
        switch (type) {
        case 0:
            titleView.setText(R.string.set_ringtone);
            break;

        case 1:// short ring
            titleView.setText(R.string.set_notification);
            break;
        case 2:
            titleView.setText(R.string.set_alarm);
            break;
        case 3:
            titleView.setText(R.string.set_coloring);
            break;
        // Any other type leaves the title unchanged but still opens the fragment.
        default:
            break;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frag, fragment);
        // The named back-stack entry makes back pop to RingSettingFragment.
        ft.addToBackStack("changering");
        ft.commitAllowingStateLoss();
    }

}
