/*
 * Routes the DDListAdapter hooks to four abstract methods: setList goes to setData, init to
 * refresh, and destroy to release.
 */
package com.melnodex.ui.utils;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingList;

public abstract class BaseListAdapter extends DDListAdapter{
	public abstract void setEditMode(boolean isEdit);
	
	public abstract void setData(ListSource data);
	
	public abstract void refresh();
	
	public abstract void release();

	// DDListFragment 通过 DDListAdapter 的接口使用这些适配器
	@Override
	public void setList(RingList list) {
		setData(list);
	}

	@Override
	public void init() {
		refresh();
	}

	@Override
	public void destroy() {
		release();
	}
	
}
