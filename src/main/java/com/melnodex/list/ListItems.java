/*
 * Module that exposes a ListKeys list, a hasMore flag and refresh().
 */
package com.melnodex.list;

import com.melnodex.base.bean.ListKeys;
import com.melnodex.modules.Module;

import java.util.ArrayList;

public interface ListItems extends Module {
	boolean hasMore();
	ArrayList<ListKeys> getItems();	
	void refresh();
}
