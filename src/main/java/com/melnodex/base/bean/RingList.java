/*
 * A list that a DDListFragment shows and PlayerService plays: ring lists, collect lists and
 * artist lists. It is a ListSource seen under the names the list screens and the player use. Its
 * getListId is the list's title, the id that PlayerService reports with each play state and that
 * the adapters compare with their own list; get, size, getListType, hasMoreData, refreshData and
 * retrieveData are getItem, getCount, getSourceType, hasMore, refresh and loadMore.
 */
package com.melnodex.base.bean;

public interface RingList extends ListSource {

	default String getListId() {
		return getTitle();
	}

	default Object get(int index) {
		return getItem(index);
	}

	default int size() {
		return getCount();
	}

	default ListTypes.ListType getListType() {
		return getSourceType();
	}

	default boolean hasMoreData() {
		return hasMore();
	}

	/** Reloads the list from its first page. */
	default void refreshData() {
		refresh();
	}

	/** Loads the first page of an empty list, otherwise the next page. */
	default void retrieveData() {
		loadMore();
	}
}
