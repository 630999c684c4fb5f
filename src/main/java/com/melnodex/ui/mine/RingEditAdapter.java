package com.melnodex.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑模式下的铃声列表(收藏 / 作品): 每行一个勾选框, 宿主点击行时切换勾选并写入 getCheckStates(),
 * 删除时用 getCheckedItems() 取出勾选的铃声.
 */
public class RingEditAdapter extends BaseAdapter {

	private Context context;
	private ListSource data;
	// 所编辑的用户列表名(favorite_ring_list / make_ring_list)
	private String listName;
	private List<Boolean> checkStates = new ArrayList<Boolean>();

	public RingEditAdapter(Context context, ListSource data, String listName) {
		this.context = context;
		this.listName = listName;
		setData(data);
	}

	/** 换用新的列表数据, 所有行重置为未勾选 */
	public void setData(ListSource data) {
		this.data = data;
		checkStates = new ArrayList<Boolean>();
		int count = data == null ? 0 : data.getCount();
		for (int i = 0; i < count; i++) {
			checkStates.add(false);
		}
		notifyDataSetChanged();
	}

	public List<Boolean> getCheckStates() {
		return checkStates;
	}

	/** 勾选的铃声, 没有勾选时为空列表 */
	public List<RingData> getCheckedItems() {
		List<RingData> items = new ArrayList<RingData>();
		for (int i = 0; i < checkStates.size() && i < getCount(); i++) {
			if (checkStates.get(i)) {
				items.add((RingData) data.getItem(i));
			}
		}
		return items;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.getCount();
	}

	@Override
	public Object getItem(int position) {
		return data == null || position >= data.getCount() ? null : data.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_ring_edit, parent, false);
		}
		RingData ring = (RingData) getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.item_song_name);
		TextView artist = (TextView) convertView.findViewById(R.id.item_artist);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		if (ring != null) {
			name.setText(ring.name);
			artist.setText(ring.artist);
		}
		// 列表数据变多时补上未勾选的状态
		while (checkStates.size() <= position) {
			checkStates.add(false);
		}
		checkBox.setChecked(checkStates.get(position));
		return convertView;
	}
}
