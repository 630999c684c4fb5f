package com.melnodex.ui.search;

import android.os.Bundle;

import com.melnodex.cailing.R;
import com.melnodex.ui.rooms.RoomsEntryLauncher;
import com.melnodex.ui.utils.BaseFragmentActivity;

/**
 * 分类页"爱唱"入口: 在 aichang_layout 中显示直播间列表
 */
public class AcActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_view_layout);
		new RoomsEntryLauncher(this).showRoomsFragment();
	}
}
