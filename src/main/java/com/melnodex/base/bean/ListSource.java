/*
 * Contract for a pageable list of items. It gives indexed access, a title and a list type, refresh
 * and load-more operations, and flags for loading and for more data.
 */
package com.melnodex.base.bean;

public interface ListSource {

	public abstract Object getItem(int curPos);

	public abstract String getTitle();

	public abstract ListTypes.ListType getSourceType();

	public abstract int getCount();

	public abstract boolean isLoading();

	public abstract void refresh();

	public abstract void loadMore();

	public abstract boolean hasMore();

}
