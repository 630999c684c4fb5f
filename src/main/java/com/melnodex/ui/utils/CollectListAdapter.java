/*
 * Shows a CollectList in a ListView, one collection per row, reusing rows through a view holder in
 * the tag. Each row gets the cover, title, content, time, artist and a favourite count.
 */
package com.melnodex.ui.utils;

import com.melnodex.util.ScreenInfo;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.list.CollectList;
import com.melnodex.util.IntParser;

import java.text.DecimalFormat;

public class CollectListAdapter extends BaseListAdapter{
	private CollectList dataSource;
	private Context context;
	
	public CollectListAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (dataSource != null) {
			count = dataSource.getCount();
		} else {
			AppLog.debug("CollectListAdapter", "count:0");
		}
		return count;
	}

	@Override
	public void setEditMode(boolean editMode) {
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null until setData has been called.
		return dataSource != null ? dataSource.getCollect(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View v = convertView;
		if(dataSource == null){
			AppLog.debug("CollectListAdapter", "return null");
			return null;
		}
		
		CollectViewHolder holder = null;
		// New rows are inflated and their child views cached in a holder. On small screens the
		// content is limited to one line at that point.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.listitem_collect,
					arg2, false);
			
			holder = new CollectViewHolder();
			holder.cover = (ImageView) v.findViewById(R.id.pic);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.content = (TextView) v.findViewById(R.id.content);
			if(ScreenInfo.isSmallScreen()){
				holder.content.setLines(1);
			}
			holder.releaseTime = (TextView) v.findViewById(R.id.releate_time);
			holder.favCount = (TextView) v.findViewById(R.id.fav_num);
			holder.artist = (TextView) v.findViewById(R.id.artist);
			
			v.setTag(holder);
		} else {
			holder = (CollectViewHolder) v.getTag();
		}

		Collect data = dataSource.getCollect(position);
		AppLog.debug("CollectListAdapter", "title:" + (data.title) + ", content:" + data.content);
		ImageLoader.getInstance().displayImage(data.pic, holder.cover, ImageOptions.getInstance().getCollectOptions());

		holder.title.setText(data.title);
		holder.content.setText(data.content);
		holder.releaseTime.setText(data.time);
		// An empty or null artist is shown as "热心网友".
		holder.artist.setText(TextUtils.isEmpty(data.artist)?"热心网友":data.artist);
		
		// The fav string is parsed with IntParser, passing 1000 as the second argument.
		int favCount = IntParser.parseInt(data.fav, 1000);
		StringBuilder sb = new StringBuilder();
		// Counts above 10000 are shown in ten-thousands with two decimals. For example, 25000
		// becomes "2.50万", while 9999 stays "9999".
		if(favCount > 10000){
			DecimalFormat format = new DecimalFormat("#.00");
			float count = ((float)favCount) / 10000;
			sb.append(format.format(count));
			sb.append("万");
		}else{
			sb.append(favCount);
		}
		holder.favCount.setText(sb.toString());
		
		return v;
	}

	@Override
	public void setData(ListSource data) {
		// Any ListSource other than a CollectList throws ClassCastException here.
		this.dataSource = (CollectList)data;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void release() {
		
	}

	private static class CollectViewHolder {
		ImageView cover;
		TextView title;
		TextView content;
		TextView releaseTime;
		TextView favCount;
		TextView artist;
	}
	
}
