/*
 * Hosts a ring list fragment whose list address is chosen from the device carrier type, and stops
 * any playing ring when the screen is destroyed. onCreate configures the DDListFragment with its
 * adapter type and a RingListSource, then adds it to list_frag_layout in one transaction;
 * onDestroy checks the shared PlayerService.
 */
package com.melnodex.ui.user;

import com.melnodex.util.DeviceInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melnodex.base.bean.ListTypes;
import com.melnodex.cailing.R;
import com.melnodex.list.RingListSource;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.BaseFragmentActivity;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.util.PlayerHolder;

public class VipCailingAcitvity extends BaseFragmentActivity {

    private DDListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_cailing);
        listFragment = new DDListFragment();
        Bundle args = new Bundle();
        // Tells the fragment which adapter to build; the arguments are set before the fragment is
        // added.
        args.putString("adapter_type", "ring_list_adapter");
        listFragment.setArguments(args);

        String vipCailingUrl = "";
        // A carrier type other than cm, cu and ct keeps the initial value.
        switch (DeviceInfo.getCarrierType()) {
            case cm:
                vipCailingUrl = "";
                break;
            case cu:
                vipCailingUrl = "";
                break;
            case ct:
                vipCailingUrl = "";
                break;
        }
        // The RingListSource is handed over before the fragment is added and committed below.
        listFragment.setRingList(new RingListSource(ListTypes.ListType.list_ring_recommon, vipCailingUrl, false, ""));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.list_frag_layout, listFragment);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PlayerService service = PlayerHolder.getInstance().getPlayerService();
        // The service may not exist yet; playback stops only when it exists and is playing.
        if (service != null && service.isPlaying()) {
            service.stopPlayback();
        }
    }

}
