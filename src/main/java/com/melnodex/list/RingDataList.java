/*
 * Holds RingData items in memory as a single-page list source: items are only ever appended,
 * nothing loads, refreshes or pages, and the source type is always list_simple.
 */
package com.melnodex.list;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingList;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.bean.RingData;

import java.util.ArrayList;

public class RingDataList implements RingList {

    private ArrayList<RingData> items = new ArrayList<RingData>();

    public void addRingData(RingData item){
        this.items.add(item);
    }

    @Override
    public Object getItem(int index) {
        // Any index outside 0..size-1 yields null instead of throwing, so an empty list returns
        // null for every index.
        return (index<0 || index >= items.size())?null:items.get(index);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public ListTypes.ListType getSourceType() {
        return ListTypes.ListType.list_simple;
    }

    @Override
    public int getCount() {
        return items!=null?items.size():0;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadMore() {

    }

    @Override
    public boolean hasMore() {
        return false;
    }
}
