/*
 * CategoryHandler assigns CONTENT or LOAD_FAILED to the fragment's state before each showState
 * call.
 */
package com.soldaren.wallpaper.activity;

/**
 * 页面状态：
 * 1、LOADING：该界面主要用于获取分类信息。
 * 2、CONTENT：加载分类信息成功，显示正常内容。
 * 3、LOAD_FAILED：加载分类信息失败，显示失败界面。
 */
enum CategoryLoadState {
	LOADING,
	CONTENT,
	LOAD_FAILED
}
