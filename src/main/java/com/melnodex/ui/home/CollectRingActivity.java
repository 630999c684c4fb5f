package com.melnodex.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.list.RingListSource;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.BaseFragmentActivity;
import com.melnodex.ui.utils.DDListFragment;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.util.PlayerHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.log.Logger;

/**
 * 精选集(歌单)页面: 首页精选集列表点击后打开.
 * intent 参数 "parakey" 是 RingDDApp 中存放所选 Collect 的键; 页面显示歌单信息和它的铃声列表.
 * 歌手页面(ArtistRingActivity)与它只差所显示的数据.
 */
public class CollectRingActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		String key = getIntent().getStringExtra("parakey");
		Object param = key == null ? null : RingDDApp.getInstance().getParam(key);
		RingListSource ringList = showHeader(param);
		if (ringList == null) {
			Logger.error(getClass().getSimpleName(), "no data, key:" + key);
			finish();
			return;
		}

		DDListFragment listFragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(args);
		listFragment.setRingList(ringList);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.list_frag_layout, listFragment);
		ft.commit();
	}

	protected int getLayoutId() {
		return R.layout.activity_collect_ring;
	}

	/** 显示所选歌单的信息, 返回它的铃声列表; param 不是歌单时返回 null */
	protected RingListSource showHeader(Object param) {
		if (!(param instanceof Collect)) {
			return null;
		}
		Collect collect = (Collect) param;
		((TextView) findViewById(R.id.title)).setText(collect.title);
		((TextView) findViewById(R.id.content)).setText(collect.content);
		ImageLoader.getInstance().displayImage(collect.pic, (ImageView) findViewById(R.id.pic),
				ImageOptions.getInstance().getCollectOptions());
		return new RingListSource(ListTypes.ListType.list_ring_collect, collect.id, false, "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止播放其中的铃声
		PlayerService service = PlayerHolder.getInstance().getPlayerService();
		if (service != null && service.isPlaying()) {
			service.stopPlayback();
		}
	}
}
