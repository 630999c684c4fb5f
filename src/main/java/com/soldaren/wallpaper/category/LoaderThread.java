/*
 * Checks the keyword cache with isExpired(24). When the loader is neither loading nor loaded, it
 * posts message 1 so that LoaderHandler marks it loaded.
 */
package com.soldaren.wallpaper.category;

final class LoaderThread extends Thread {
	KeywordLoader owner = null;
	LoaderThread(KeywordLoader load) {
		super();
		this.owner = load;
	}

	@Override
	public final void run() {
		if (this.owner.cache.isExpired(24)) {
			if (!this.owner.loading && !this.owner.loaded) {
				this.owner.handler.sendEmptyMessage(1);
			}
		} else {
			if (!this.owner.loaded && !this.owner.loading) {
				this.owner.handler.sendEmptyMessage(1);
			}
		}
	}
}
