/*
 * Lazily creates one instance of each app module, holds it in a static field, initializes it
 * through register, and releases all of them together in releaseAll. Every accessor and releaseAll
 * is synchronized on the class, so creation and teardown cannot interleave. Calls from a thread
 * other than the app's main thread still proceed, but they are logged as errors and reported as a
 * MODMGR_ERROR analytics event that records the method and whether releaseAll has run.
 */
package com.melnodex.modules;

import com.melnodex.ad.cache.AdManagerImpl;
import com.melnodex.ad.cache.FeedAdSource;
import com.melnodex.base.log.AppLog;
import com.melnodex.category.CategoryDataSource;
import com.melnodex.category.CategoryDataWrapper;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.favorite.RingListManager;
import com.melnodex.favorite.UserRingListManager;
import com.melnodex.list.ListItems;
import com.melnodex.list.TopListLoader;
import com.melnodex.search.HotWordProvider;
import com.melnodex.search.HotWordRepository;
import com.melnodex.user.UserInfoManager;
import com.melnodex.user.UserInfoManagerImpl;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;

public final class ModuleRegistry {
	/**
	 * Modules in registration order; releaseAll walks the list in that order and then empties it.
	 */
	private static LinkedList<Module> modules = new LinkedList<Module>();

	public synchronized static void releaseAll() {
		// Set here and never reset, so later accessor reports show release=true even for modules
		// recreated after teardown.
		released = true;
		// The thread check only reports; releasing continues below on any thread.
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			AppLog.error("ModMgr", "releaseAll");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", "true");
			map.put("method", "releaseAll");
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"MODMGR_ERROR", map);
		}
		AppLog.debug("ModMgr", "release module num:" + modules.size());
		// Each release is wrapped, so one failing module, even one throwing an Error, does not
		// stop the rest.
		for (Module module : modules) {
			try {
				module.release();
			} catch (Throwable e) {
			}
		}
		modules.clear();
		// Nulling the fields makes the next accessor call build and init a fresh instance.
		userListMgr = null;
		adMgr = null;
		categoryMgr = null;
		searchMgr = null;
		topListMgr = null;
		userInfoMgr = null;
	}
	
	/**
	 * init runs before the module is added, so a module is listed only after its init returns
	 * normally.
	 */
	private static void register(Module module) {
		module.init();
		modules.add(module);
	}

	// ---- modules -------------------------------------------------------------------//
	private static RingListManager userListMgr = null;
	/**
	 * Typed by interface; each getter below picks the concrete class.
	 */
	private static FeedAdSource adMgr = null;
	private static CategoryDataSource categoryMgr = null;
	private static HotWordProvider searchMgr = null;
	private static ListItems topListMgr = null;
	private static UserInfoManager userInfoMgr = null;
	private static boolean released = false;
	
	public synchronized static RingListManager getUserListMgr() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			AppLog.error("ModMgr", "getUserListMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getUserListMgr");
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"MODMGR_ERROR", map);
		}
		// An instance is created only while the field is null; later calls return the same one
		// until releaseAll.
		if (userListMgr == null) {
			userListMgr = new UserRingListManager();
			register(userListMgr);
		}
		return userListMgr;
	}
	
	public synchronized static FeedAdSource getAdMgr() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			AppLog.error("ModMgr", "getAdMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getAdMgr");
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"MODMGR_ERROR", map);
		}
		// AdManagerImpl.init runs here, on whichever thread asks first.
		if (adMgr == null) {
			adMgr = new AdManagerImpl();
			register(adMgr);
		}
		return adMgr;
	}
	
	public synchronized static CategoryDataSource getCategoryMgr() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			AppLog.error("ModMgr", "getCategoryMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getCategoryMgr");
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"MODMGR_ERROR", map);
		}
		if (categoryMgr == null) {
			categoryMgr = new CategoryDataWrapper();
			register(categoryMgr);
		}
		return categoryMgr;
	}
	
	public synchronized static HotWordProvider getSearchMgr() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			AppLog.error("ModMgr", "getSearchMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getSearchMgr");
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"MODMGR_ERROR", map);
		}
		if (searchMgr == null) {
			searchMgr = new HotWordRepository();
			register(searchMgr);
		}
		return searchMgr;
	}
	
	public synchronized static ListItems getTopListMgr() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			AppLog.error("ModMgr", "getTopListMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getTopListMgr");
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"MODMGR_ERROR", map);
		}
		if (topListMgr == null) {
			topListMgr = new TopListLoader();
			register(topListMgr);
		}
		return topListMgr;
	}
	
	public synchronized static UserInfoManager getUserInfoMgr() {
		if (Thread.currentThread().getId() != RingDDApp.getMainThreadId()) {
			AppLog.error("ModMgr", "getUserInfoMgr");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("release", released ? "true" : "false");
			map.put("method", "getUserInfoMgr");
			MobclickAgent.onEvent(RingDDApp.getContext(),
					"MODMGR_ERROR", map);
		}
		if (userInfoMgr == null) {
			userInfoMgr = new UserInfoManagerImpl();
			register(userInfoMgr);
		}
		return userInfoMgr;
	}
}
