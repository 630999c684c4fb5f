package com.melnodex.ui.home;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.bean.Artist;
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
 * 歌手页面: 首页歌手列表点击后打开.
 * intent 参数 "parakey" 是 RingDDApp 中存放所选 Artist 的键; 页面显示歌手信息和他的铃声列表.
 */
public class ArtistRingActivity extends BaseFragmentActivity {
	private static final String TAG = "ArtistRingActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist_ring);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		String key = getIntent().getStringExtra("parakey");
		Object param = key == null ? null : RingDDApp.getInstance().getParam(key);
		if (!(param instanceof Artist)) {
			Logger.error(TAG, "no artist data, key:" + key);
			finish();
			return;
		}
		Artist artist = (Artist) param;

		((TextView) findViewById(R.id.title)).setText(artist.name);
		((TextView) findViewById(R.id.content)).setText(artist.work);
		ImageLoader.getInstance().displayImage(artist.pic, (ImageView) findViewById(R.id.pic),
				ImageOptions.getInstance().getArtistOptions());

		DDListFragment listFragment = new DDListFragment();
		Bundle args = new Bundle();
		args.putString("adapter_type", "ring_list_adapter");
		listFragment.setArguments(args);
		listFragment.setRingList(new RingListSource(ListTypes.ListType.list_ring_artist, artist.id, false, ""));

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.list_frag_layout, listFragment);
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开歌手页时停止播放其中的铃声
		PlayerService service = PlayerHolder.getInstance().getPlayerService();
		if (service != null && service.isPlaying()) {
			service.stopPlayback();
		}
	}
}
