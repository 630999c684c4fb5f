package com.melnodex.ui.home;

import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.bean.Artist;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.cailing.R;
import com.melnodex.list.RingListSource;
import com.melnodex.ui.utils.ImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 歌手页面: 首页歌手列表点击后打开.
 * intent 参数 "parakey" 是 RingDDApp 中存放所选 Artist 的键; 页面显示歌手信息和他的铃声列表.
 */
public class ArtistRingActivity extends CollectRingActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_artist_ring;
	}

	@Override
	protected RingListSource showHeader(Object param) {
		if (!(param instanceof Artist)) {
			return null;
		}
		Artist artist = (Artist) param;
		((TextView) findViewById(R.id.title)).setText(artist.name);
		((TextView) findViewById(R.id.content)).setText(artist.work);
		ImageLoader.getInstance().displayImage(artist.pic, (ImageView) findViewById(R.id.pic),
				ImageOptions.getInstance().getArtistOptions());
		return new RingListSource(ListTypes.ListType.list_ring_artist, artist.id, false, "");
	}
}
