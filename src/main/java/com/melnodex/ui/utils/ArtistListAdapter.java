/*
 * Shows an ArtistList in a ListView. setData stores the list and getView binds one artist per row,
 * reusing recycled rows through a view holder kept in the row's tag. Each row gets the cover
 * image, name, work, a 1-based rank and a sales line.
 */
package com.melnodex.ui.utils;

import com.melnodex.util.ScreenInfo;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melnodex.base.bean.Artist;
import com.melnodex.base.bean.ListSource;
import com.melnodex.cailing.R;
import com.melnodex.list.ArtistList;
import com.melnodex.base.log.AppLog;

import java.text.DecimalFormat;

public class ArtistListAdapter extends BaseListAdapter{
	private ArtistList artists;
	private Context context;
	
	public ArtistListAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (artists != null) {
			count = artists.getCount();
		}else{
			AppLog.debug("CollectListAdapter", "count:" + 0);
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null until setData has been called.
		return artists != null ? artists.getArtist(arg0) : null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View v = convertView;
		// With no data getCount is 0, so the list should not ask for views.
		if(artists == null){
			AppLog.debug("CollectListAdapter", "return null");
			return null;
		}
		
		ArtistViewHolder holder = null;
		// A null convertView means a new row: it is inflated and its child views are looked up
		// once and cached in the tag. Recycled rows reuse that holder.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.listitem_artist,
					arg2, false);
			
			holder = new ArtistViewHolder();
			holder.cover = (ImageView) v.findViewById(R.id.pic);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.content = (TextView) v.findViewById(R.id.content);
			holder.sales = (TextView)v.findViewById(R.id.sale);
			holder.sequenceNumber = (TextView)v.findViewById(R.id.sn);
			
			// On small screens, content is cut to one line and the rank drops to 12sp. This is set
			// only at inflation, and recycled rows keep it.
			if(ScreenInfo.isSmallScreen()){
				holder.content.setLines(1);
				holder.sequenceNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12L);
			}
			
			v.setTag(holder);
		} else {
			holder = (ArtistViewHolder) v.getTag();
		}

		Artist data = artists.getArtist(position);
		ImageLoader.getInstance().displayImage(data.pic, holder.cover, ImageOptions.getInstance().getArtistOptions());

		holder.title.setText(data.name);
		holder.content.setText(data.work);
		holder.sequenceNumber.setText("" + (position + 1));
		
		int salesCount = data.sale;
		StringBuilder sb = new StringBuilder();
		sb.append("彩铃销售:");
		// Counts above 10000 are shown in units of ten thousand with two decimals. For example,
		// 12345 becomes 1.2345, so the line reads "彩铃销售:1.23万". A count of 10000 stays "10000".
		if(salesCount > 10000){
			DecimalFormat format = new DecimalFormat("#.00");
			float count = ((float)salesCount) / 10000;
			sb.append(format.format(count));
			sb.append("万");
		}else{
			sb.append(salesCount);
		}
		holder.sales.setText(sb.toString());


		return v;
	}

	private static class ArtistViewHolder {
		ImageView cover;
		TextView title;
		TextView content;
		TextView sequenceNumber;
		TextView sales;
	}

	@Override
	public void setEditMode(boolean isEdit) {
		
	}

	@Override
	public void setData(ListSource data) {
		// Any ListSource other than an ArtistList throws ClassCastException here.
		artists = (ArtistList)data;
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public void release() {
		
	}

}
