/*
 * Binds the user's collection entries to list rows and tracks one checked flag per row for
 * multi-select in edit mode. Row count and content come from the shared user-list manager through
 * ModuleRegistry, giving zero rows or null views while it is not ready. checkedStates is sized
 * from the ListSource passed to the constructor or setData. setEditMode toggles checkbox
 * visibility and redraws, and callers read the selection through getCheckedStates or
 * getCheckedPositions.
 */
package com.melnodex.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.R;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.ui.utils.ImageOptions;
import com.melnodex.util.IntParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class UserCollectAdapter extends BaseAdapter {

	private Context context;
	private ListSource data;
	private List<Boolean> checkedStates;
	private boolean editMode;

	/**
	 * Starts every row unchecked, one flag per entry of data, which must not be null.
	 */
	public UserCollectAdapter(Context con, ListSource data) {
		context = con;
		this.data = data;
		checkedStates = new ArrayList<Boolean>();
		for (int i = 0; i < this.data.getCount(); i++) {
			checkedStates.add(false);
		}
	}

	/**
	 * The flags are replaced with a fresh all-false list only when the new data has entries. An
	 * empty source keeps the previous flags.
	 */
	public void setData(ListSource data) {
		this.data = data;
		if (this.data.getCount() > 0) {
			checkedStates.clear();
			checkedStates = null;
			checkedStates = new ArrayList<Boolean>();
			for (int i = 0; i < data.getCount(); i++) {
				checkedStates.add(false);
			}
		}
	}

	public List<Boolean> getCheckedStates() {
		return checkedStates;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/**
	 * Returns null, not an empty list, when no row is checked, so callers must handle null. With
	 * flags false, true, true it returns 1, 2.
	 */
	public List<Integer> getCheckedPositions() {
		List<Integer> positions = null;
		for (int index = 0; index < checkedStates.size(); index++) {
			if (checkedStates.get(index)) {
				if (positions == null) {
					positions = new ArrayList<Integer>();
				}
				positions.add(index);
			}
		}
		return positions;
	}

	@Override
	public int getCount() {
		return ModuleRegistry.getUserListMgr().isReady() ? ModuleRegistry.getUserListMgr().getCollectList().getCount():0;
	}

	@Override
	public Object getItem(int position) {
		return ModuleRegistry.getUserListMgr().isReady() ? ModuleRegistry.getUserListMgr().getCollectList().getItem(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// While the manager is not ready, the view is returned as null rather than recycled.
		if(!ModuleRegistry.getUserListMgr().isReady()){
			convertView = null;
			AppLog.debug("UserCollectAdapter", "collect data is not ready");
		}else{
			CollectViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listitem_collect,parent, false);
				
				holder = new CollectViewHolder();
				holder.imagePic = (ImageView) convertView.findViewById(R.id.pic);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.contentText = (TextView) convertView.findViewById(R.id.content);
				holder.timeText = (TextView) convertView.findViewById(R.id.releate_time);
				holder.favText = (TextView) convertView.findViewById(R.id.fav_num);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
				
				convertView.setTag(holder);
			} else {
				holder = (CollectViewHolder) convertView.getTag();
			}

			if (editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// Needs position to be below the size of checkedStates, which follows the
				// ListSource rather than the manager list that getCount uses.
				holder.checkBox.setChecked(checkedStates.get(position));
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}

			Collect collect = (Collect) ModuleRegistry.getUserListMgr().getCollectList().getItem(position);
			ImageLoader.getInstance().displayImage(collect.pic, holder.imagePic, ImageOptions.getInstance().getCollectOptions());
			holder.titleText.setText(collect.title);
			holder.contentText.setText(collect.content);
			holder.timeText.setText(collect.time);
			// An unparsable count shows as 1000. Counts above 10000 are divided by 10000 with two
			// decimals and the suffix added, so 12345 becomes about 1.23. Exactly 10000 or less is
			// shown as the plain integer.
			int favNum = IntParser.parseInt(collect.fav, 1000);
			StringBuilder sBuilder = new StringBuilder();
			if(favNum > 10000){
				DecimalFormat df = new DecimalFormat("#.00"); 

				sBuilder.append(df.format((float)favNum/10000));
				sBuilder.append("万");
			}else{
				sBuilder.append(favNum);
			}
			holder.favText.setText(sBuilder.toString());
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the view tag so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class CollectViewHolder {
		ImageView imagePic;
		TextView titleText;
		TextView contentText;
		TextView timeText;
		TextView favText;
		CheckBox checkBox;
	}
}
