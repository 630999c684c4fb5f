package com.melnodex.ui.utils;

import android.widget.BaseAdapter;

import com.melnodex.base.bean.ListSource;

public abstract class BaseListAdapter extends BaseAdapter{
	public abstract void setEditMode(boolean isEdit);
	
	public abstract void setData(ListSource data);
	
	public abstract void refresh();
	
	public abstract void release();
	
}
