/*
 * Tracks the user-visible hint in visibleToUser and calls loadContent when the fragment is shown.
 * The hint can arrive before the view exists, so subclasses must check their own readiness in
 * loadContent.
 */
package com.melnodex.ui.utils;

import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment{
	protected boolean visibleToUser;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if(getUserVisibleHint()) {
			visibleToUser = true;
			onBecomeVisible();
		} else {
			visibleToUser = false;
			onBecomeHidden();
		}
	}
	
	protected abstract void loadContent();
	
	/**
	 * 重写改方法处理Fragment显示到用户时候的界面工作。默认处理是加载内容
	 */
	protected void onBecomeVisible() {
		loadContent();
	}

	protected void onBecomeHidden() {

	}

}
