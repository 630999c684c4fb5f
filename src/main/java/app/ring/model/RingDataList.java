/*
 * Holds an in-memory list of RingData that callers fill through add. It has no paging, so refresh
 * and loadMore do nothing, hasMore and isLoading always return false, the title is empty and the
 * source type is list_simple.
 */
package app.ring.model;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;

import java.util.ArrayList;

public class RingDataList implements RingList{
	 /**
	  * 歌曲数据
	  */
	 private ArrayList<RingData> rings;
	
	 public RingDataList(){
		 rings = new ArrayList<RingData>();
	 }
	
	public void add(RingData data){
		rings.add(data);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void loadMore() {
		
	}

	@Override
	public String getTitle() {
		return "";
	}
	@Override
	public Object getItem(int index) {
		// Any index outside the list, including a negative one, returns null rather than throwing;
		// for example, index 5 on a three-item list gives null.
		if(index>=0&&index<rings.size())
		{
			return rings.get(index);
		}
		return null;
	}

	@Override
	public ListType getSourceType() {
		return ListType.list_simple;
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public int getCount() {
		if (rings != null)
			return rings.size();
		return 0;
	}

}
