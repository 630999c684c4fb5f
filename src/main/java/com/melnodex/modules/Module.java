/*
 * Lifecycle pair: init runs once on lazy creation, and release runs during releaseAll with its
 * errors ignored.
 */
package com.melnodex.modules;

/**
 * 模块定义接口。
 * ModuleRegistry将调用接口进行初始化和释放。
 * 
 */
public interface Module {
	public void init();
	public void release();
}
