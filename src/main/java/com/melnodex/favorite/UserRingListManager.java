/*
 * Implements the ring-list module by routing each request to one of three lists chosen by a type
 * string: favorite, make or collect. init builds the lists, registers their listeners, announces
 * the start of loading and triggers each list's load; release undoes the registrations. An
 * unrecognized type string falls through to false or null. Readiness requires all three lists'
 * loaded flags, since collect loading finishes on a background task.
 */
package com.melnodex.favorite;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.RingListObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserRingListManager implements RingListManager {

	private UserFavoriteManager favoriteList;
	private UserRingMake makeList;
    private CollectRingList collectList;

	private boolean running;
	private boolean stopped;

	@Override
	public void init() {
		favoriteList = new UserFavoriteManager();
		makeList = new UserRingMake();
        collectList = new CollectRingList();
		favoriteList.registerUserStateListener();
		makeList.registerObservers();

		running = true;
		stopped = false;
		ObserverHub.getInstance().post(
				ObserverType.OBSERVER_USER_RING,
				new ObserverHub.ObserverCallback<RingListObserver>() {
					@Override
					public void call() {
						observer.onListLoadStart();
					}
				});
		loadAll();
	}

	@Override
	public void release() {
		favoriteList.unregisterUserStateListener();
		makeList.unregisterObservers();
	}

	private void loadAll() {
		favoriteList.initFavoriteData();
		makeList.initRings();
		collectList.load();
		// These flags change as soon as the loads are started; collectList.load returns before its
		// file is read, so isReady, not these flags, shows when the data is available.
		running = false;
		stopped = true;
	}

	@Override
	public boolean isReady() {
		return favoriteList.isLoaded()&&makeList.isLoaded()&&collectList.isLoaded();
	}

	@Override
	public boolean addRing(RingData ring, String type) {
        boolean ret = false;
        // Collect items cannot be added here; they go through addCollect. An unrecognized type
        // returns false.
        if (type.equals("favorite_ring_list")) {
            ret = favoriteList.addRing(ring);
        } else if (type.equals("make_ring_list")) {
            // The make list accepts only MakeRingData; any other RingData is logged and rejected.
            if (ring instanceof MakeRingData) {
				ret = makeList.addRing((MakeRingData) ring);
            } else {
                ret = false;
                AppLog.error("UserRingListMgrImpl", "add make ring, but data is not makeringdata type");
            }
        }
		return ret;
	}
	
    @Override
    public boolean addCollect(Collect collect)
    {
        // Returns true both when the item is newly added and when an item with the same id is
        // already present.
        return collectList.addItem(collect);
    }

	@Override
	public boolean containsRing(String rid, String type) {
		boolean ret = false;
		if (type.equals("favorite_ring_list")) {
			ret = favoriteList.isFavorite(rid);
		} else if (type.equals("make_ring_list")) {
			ret = makeList.hasRing(rid);
		}
		return ret;
	}

	@Override
	public boolean removeByIndex(String type, int index) {
		// Removal by index covers only the favorite and make lists.
		boolean ret = false;
		if (type.equals("favorite_ring_list")) {
			ret = favoriteList.removeRingAt(index);
		} else if (type.equals("make_ring_list")) {
			ret =  makeList.removeRingAt(index);
		}
		return ret;
	}

	@Override
	public ListSource getRingList(String type) {
		// collect_ring_list is the only type string that reaches the collect list; getCollectList
		// returns the same object.
		if (type.equals("favorite_ring_list")) {
			return favoriteList;
		} else if (type.equals("make_ring_list")) {
			return makeList;
		} else if(type.equals("collect_ring_list")) {
            return collectList;
        }
		return null;
	}

    @Override
    public ListSource getCollectList() {
        return collectList;
    }

    @Override
    public boolean removeIndices(String type, Collection<Integer> indices) {
        boolean ret = false;
        if (type.equals("make_ring_list")) {
            ret = makeList.removeRings(indices);
        } else if (type.equals("favorite_ring_list")) {
            ret = favoriteList.removeRingsByIndex(indices);
        }
        return ret;
    }
    
    @Override
    public boolean removeRings(String type, List<RingData> rings) {
        // The favorite list removes the rings itself; for the make list their current positions
        // are looked up and removed by index.
        boolean ret = false;
        if (type.equals("favorite_ring_list")) {
            ret = favoriteList.removeRings(rings);
        } else if (type.equals("make_ring_list")) {
            ArrayList<Integer> indices = new ArrayList<Integer>();
            for (int i = 0; i < makeList.getCount(); i++) {
                if (rings.contains(makeList.getItem(i))) {
                    indices.add(i);
                }
            }
            ret = makeList.removeRings(indices);
        }
        return ret;
    }

    @Override
    public boolean removeCollectIndices(Collection<Integer> indices) {
        // Indices refer to current positions in the collect list; a null or empty collection
        // returns false.
        return collectList.removeItems(indices);
    }
    

}
