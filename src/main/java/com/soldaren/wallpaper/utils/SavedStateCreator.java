/*
 * Parcelable creator that rebuilds PagerSlidingTabStrip saved state from a parcel and allocates
 * typed arrays of that state for the framework.
 */
package com.soldaren.wallpaper.utils;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
    	return new PagerSlidingTabStrip.SavedState(parcel,(byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
    	return new PagerSlidingTabStrip.SavedState[size];
    }
}
