/*
 * Backs a list view with an in-memory list that subclasses render through getView, adding optional
 * trimming and scroll buffering on top of BaseAdapter. Each add path appends to mList, then
 * processLimit trims it to the configured maximum. notifyDataSetChanged wraps the base
 * notification in the optional before and end callbacks. When scroll buffering is on, items added
 * while the status is a scrolling value are parked in mBufferList. They move into mList once
 * setScorllStatus switches back to Normal, or when another add arrives in Normal.
 */
package cn.symetix.aichang.entry;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	/**
	 * Maximum number of kept items until setLimit is called; trimming is off by default because
	 * isLimit starts false.
	 */
	public static final int DEFAULT_MAX = 100;
	protected LayoutInflater mInflater;
	public Activity mContext;
	
	public enum ScorllStatus{
		Normal,
		Scorlling,
		ScorllStep,
	}
	
	public interface OnNotifyDataSetChangedListener{
		public void onNotifyDataSetChangedBefore();
		public void onNotifyDataSetChangedEnd();
	}
	
	private OnNotifyDataSetChangedListener mNotifyListener = null;

	private int mMax = DEFAULT_MAX;
	private boolean isLimit = false;
	private boolean keepHead = false;
	private boolean useBufferForScorll = false;
	private ScorllStatus mScorllStatus = ScorllStatus.Normal;
	/**
	 * Holds items that arrived while scrolling; it is created on the first buffered call and only
	 * touched when useBufferForScorll is true.
	 */
	protected List<T> mBufferList;
	private int mOffset = 1;

	protected List<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Turns trimming on for later changes; the current list is not trimmed until the next add,
	 * refresh or status change.
	 */
	public void setLimit(int max, boolean keepHead) {
		this.isLimit = true;
		this.mMax = max;
		this.keepHead = keepHead;
	}
	
	public void setOnNotifyDataSetChangedListener(OnNotifyDataSetChangedListener listener){
		mNotifyListener = listener;
	}

	public List<T> getList() {
		return mList;
	}

	public void clearItem() {
		mList.clear();
	}

	/**
	 * Replaces the contents with the given elements and trims them; a null list leaves everything
	 * unchanged and sends no notification.
	 */
	public void refreshUI(List<T> list) {
		if (list != null) {
			mList.clear();
			mList.addAll(list);
			processLimit();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps at most mMax items: with keepHead the tail is dropped, otherwise the oldest head items
	 * go. For example, max 100 and 130 items without keepHead removes the first 30 and keeps the
	 * former indices 30 to 129.
	 */
	private void processLimit() {
		if (isLimit && mList.size() > mMax) {
			if (keepHead)
				mList.subList(mMax, mList.size()).clear();
			else
				mList.subList(0, mList.size() - mMax).clear();
		}
	}

	public void addItem(T data, boolean isUpdate) {
		if (data != null) {
		    
		    // In buffer mode processScorllBuffer has already placed the item, in mList or in the
		    // buffer, so adding it here again would duplicate it.
		    if (!processScorllBuffer(null,data)) {
		        mList.add(data);
	        }
			processLimit();
		}
		if (isUpdate){
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Removes only from mList, so an equal item still in mBufferList stays there; the notification
	 * is sent even when data is null.
	 */
	public void removeItem(T data, boolean isUpdate){
		if( data != null ){
			mList.remove(data);
		}
		
		if ( isUpdate ){
			notifyDataSetChanged();
		}
	}
	
	public void addItem(List<T> list) {
		if (list == null) {
			return;
		} else if (list.size() > 0) {
		    if (!processScorllBuffer(list,null)) {
		        mList.addAll(list);
		    }
		    processLimit();
		}
		// An empty list still notifies, but a null list returns before notifying.
		notifyDataSetChanged();
	}

	public void addItem(int index, List<T> list) {
		if (list == null) {
			return;
		} else if (list.size() > 0) {
			// Inserts directly at index and bypasses the scroll buffer.
			mList.addAll(index, list);
			processLimit();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns false only when buffering is off, which tells the caller to add the items itself. In
	 * Normal state the buffered items go in first, keeping the order of arrival, and the new items
	 * follow. In either scrolling state everything is appended to the buffer. Called with two
	 * nulls, it only flushes the buffer.
	 */
	private boolean processScorllBuffer(List<T> list,T data){
	    if (useBufferForScorll) {
	        if(mBufferList==null){
	            mBufferList = new ArrayList<T>();
	        }
            switch (mScorllStatus) {
                case Normal:
                    if(mBufferList!=null&&mBufferList.size()>0){
                        mList.addAll(mBufferList);
                        mBufferList.clear();
                    }
                    
                    if (list!=null&&list.size()>0) {
                        mList.addAll(list);
                    }
                    
                    if(data!=null)
                    mList.add(data);
                    break;
    
                case Scorlling:
                case ScorllStep:
                    if (list!=null&&list.size()>0) {
                        mBufferList.addAll(list); 
                    }
                    
                    if(data!=null)
                    mBufferList.add(data);
                    
                    break;
                    
                default:
                    break;
            }
            return true;
        }
	    return false;
	}
	

	public int getItemNum() {
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}

	public int getOffset() {
		return mOffset;
	}

	public void setOffset(int offset) {
		this.mOffset = offset;
	}

	@Override
	public int getCount() {
		if (mList != null) {
			return mList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (mList == null) {
			return null;
		} else {
			return mList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay the same across inserts or removals.
		return position;
	}

	@Override
	public abstract View getView(int position, View convertView,
			ViewGroup parent);
	@Override
	public void notifyDataSetChanged(){
		if(mNotifyListener!=null){
			mNotifyListener.onNotifyDataSetChangedBefore();
		}
		super.notifyDataSetChanged();
		if(mNotifyListener!=null){
			mNotifyListener.onNotifyDataSetChangedEnd();
		}
	}

	public void setUseBufferForScorll(boolean useBufferForScorll) {
		this.useBufferForScorll = useBufferForScorll;
	}

	/**
	 * Setting Normal flushes any buffered items into mList and re-applies the limit, but this
	 * method does not itself notify the view.
	 */
	public void setScorllStatus(ScorllStatus scorllStatus) {
		this.mScorllStatus = scorllStatus;
		processScorllBuffer(null, null);
		processLimit();
	}
}
