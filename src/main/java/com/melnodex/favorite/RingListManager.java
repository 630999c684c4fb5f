/*
 * Declares the ring-list module's operations: getting, adding and removing rings in lists chosen
 * by a type string, plus separate collect-list methods and a readiness check.
 */
package com.melnodex.favorite;

import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingData;
import com.melnodex.modules.Module;

import java.util.Collection;
import java.util.List;

public interface RingListManager extends Module {
	ListSource getRingList(String type);

	public boolean addRing(RingData ring, String type);

    public boolean addCollect(Collect collect);

	public boolean removeByIndex(String type, int index);

	public boolean containsRing(String rid, String type);
    
    public boolean removeIndices(String type, Collection<Integer> indices);

    public boolean removeRings(String type, List<RingData> rings);
    
    public boolean removeCollectIndices(Collection<Integer> indices);

	public boolean isReady();

    public ListSource getCollectList();
}
