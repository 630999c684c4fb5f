/*
 * Checks the keyword cache with isExpired(24). When it has expired, fetches the keywords from the
 * server (what 0), else reads them from the cache (what 2); either falls back to the other. When
 * both fail, it posts message 1 so that LoaderHandler marks it loaded.
 */
package com.soldaren.wallpaper.category;

final class LoaderThread extends Thread {
	KeywordLoader owner = null;
	LoaderThread(KeywordLoader loader) {
		super();
		this.owner = loader;
	}

	@Override
	public final void run() {
		if (this.owner.cache.isExpired(24)) {
			if (!KeywordLoader.fetchKeywords(this.owner) && !KeywordLoader.readFromCache(this.owner)) {
				this.owner.handler.sendEmptyMessage(1);
			}
		} else {
			if (!KeywordLoader.readFromCache(this.owner) && !KeywordLoader.fetchKeywords(this.owner)) {
				this.owner.handler.sendEmptyMessage(1);
			}
		}
	}
}
