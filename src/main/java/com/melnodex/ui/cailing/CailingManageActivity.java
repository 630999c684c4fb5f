package com.melnodex.ui.cailing;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.cailing.R;
import com.melnodex.list.RingListSource;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.BaseFragmentActivity;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.PlayerHolder;

/**
 * 彩铃管理页面: 按本机运营商显示用户的彩铃库(试听, 设为默认, 删除, 赠送由 CailingListAdapter 处理).
 */
public class CailingManageActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cailing_manage);

		findViewById(R.id.cailing_manage_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ListType listType;
		int hint;
		switch (DeviceInfo.getCarrierType()) {
			case ct:
				listType = ListType.list_ring_ctcc;
				hint = R.string.ctcc_manage_hint;
				break;
			case cu:
				listType = ListType.list_ring_cucc;
				hint = R.string.cucc_manage_hint;
				break;
			default:
				listType = ListType.list_ring_cmcc;
				hint = R.string.cmcc_manage_hint;
				break;
		}
		((TextView) findViewById(R.id.cailing_manage_banner)).setText(hint);

		DDListFragment listFragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString("adapter_type", "cailing_list_adapter");
		listFragment.setArguments(args);
		listFragment.setRingList(new RingListSource(listType, "", false, ""));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.list_frag_layout, listFragment);
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayerService service = PlayerHolder.getInstance().getPlayerService();
		if (service != null && service.isPlaying()) {
			service.stopPlayback();
		}
	}
}
