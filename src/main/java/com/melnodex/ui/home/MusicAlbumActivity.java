package com.melnodex.ui.home;

import com.melnodex.util.DeviceInfo;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.util.DdProtocolHandler;
import com.melnodex.util.widget.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 音乐相册 / 快秀页面: 相册服务的网页.
 * intent 参数: "type" 页面类型(AlbumType), "url" 推送给出的页面地址(有则直接打开),
 * "musicid" 铃声 id, "title" 标题, "desc" 描述(铃声名).
 * 页面中的 ddip:// 调用(分享, 设铃声, 做快秀)和选图上传由 WebViewActivity 处理.
 */
public class MusicAlbumActivity extends WebViewActivity {

	public enum AlbumType {
		// 我的相册
		my_album,
		// 用铃声做音乐相册
		create_album,
		// 铃声的快秀
		ring_story,
		// 用自己制作的铃声做快秀
		create_ring_story
	}

	// 相册服务的页面, 与首页相册标签(HtmlFragment)同一页面
	private static final String ALBUM_PAGE = "http://album-service.example/malbum/serv/billboard.php";

	@Override
	protected String buildUrl(Intent intent) {
		String url = intent.getStringExtra("url");
		if (TextUtils.isEmpty(url)) {
			AlbumType type = (AlbumType) intent.getSerializableExtra("type");
			if (type == null) {
				type = AlbumType.my_album;
			}
			StringBuilder sb = new StringBuilder(ALBUM_PAGE);
			sb.append("?ddsrc=ring_ar&type=").append(type.name());
			if (type == AlbumType.create_album || type == AlbumType.create_ring_story) {
				sb.append("&create=1");
			}
			if (type == AlbumType.ring_story || type == AlbumType.create_ring_story) {
				sb.append("&needstory=1");
			}
			String musicId = intent.getStringExtra("musicid");
			if (!TextUtils.isEmpty(musicId)) {
				sb.append("&musicid=").append(musicId);
			}
			String desc = intent.getStringExtra("desc");
			if (!TextUtils.isEmpty(desc)) {
				try {
					sb.append("&desc=").append(URLEncoder.encode(desc, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			url = sb.toString();
		}
		url += (url.contains("?") ? "&" : "?") + "isrc=" + DeviceInfo.getChannelVersion();
		// 带上用户参数, 同 HtmlFragment
		return DdProtocolHandler.buildUserParams(url);
	}
}
