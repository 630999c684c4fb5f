/*
 * Receives the category list in a message and decides whether the category fragment shows content
 * or the failure view.
 */
package com.soldaren.wallpaper.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.soldaren.wallpaper.category.CategoryInfo;
import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;

import java.util.ArrayList;

final class CategoryHandler extends Handler {

	private CategoryFragment fragment;
	CategoryHandler(CategoryFragment categoryFragment) {
		this.fragment = categoryFragment;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2001: // MSG_UPDATE_CATEGORY_INFO
			DDLog.info(CategoryFragment.TAG, "MSG_UPDATE_CATEGORY_INFO received.");
			// A message that arrives before the fragment's root view exists is dropped, and the
			// categories stay unchanged.
			if (this.fragment.rootView == null) {
				break;
			}

			// msg.obj must be an ArrayList of CategoryInfo or null. The same list object is kept,
			// so the removal below changes the sender's list too.
			this.fragment.categories = (ArrayList<CategoryInfo>) msg.obj;
			if (null != this.fragment.categories) {
				if (AppUtils.isNoBeautyVersion()) { 
					// 该版本中去掉id为11的分类
					int index = -1;
					// Only the first category with id 11 is removed. For example, ids 3, 11, 7
					// become 3, 7.
					for (int i = 0; i < this.fragment.categories.size(); i++) {
						if (((CategoryInfo) this.fragment.categories.get(i)).id == 11) {
							index = i;
							break;
						}
					}
					
					if (index >= 0) {
						this.fragment.categories.remove(index);
					}
				}
			}
			
			this.fragment.loadingView.setVisibility(View.INVISIBLE);

			// A null list, or one left empty after the removal, shows the failure view. Anything
			// else shows content.
			if ((null == this.fragment.categories || 0 == this.fragment.categories.size())) {
				// 加载分类信息列表失败，显示失败界面
				DDLog.info(CategoryFragment.TAG, "Show load error.");
				this.fragment.state = CategoryLoadState.LOAD_FAILED;
				this.fragment.showState();
			} else {
				// 加载分类信息列表成功，显示内容界面
				this.fragment.state = CategoryLoadState.CONTENT;
				this.fragment.showState();
				DDLog.info(CategoryFragment.TAG, "show category content");
			}
			break;
		}
	}

}
