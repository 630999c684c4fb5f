/*
 * Maps each notification kind to the observer interface that receives it. getObserverClass is
 * abstract and package-private, so every constant supplies its own class and only code in this
 * package can ask. The mapping is given by the returned class and not by the constant's name; for
 * example OBSERVER_CATEGORY yields SearchObserver.
 */
package app.observer;

import app.ring.message.listener.AppExitListener;
import app.ring.message.listener.ListAreaObserver;
import app.ring.message.listener.MakeRingListener;

import com.melnodex.callbacks.BannerAdObserver;
import com.melnodex.callbacks.CategoryObserver;
import com.melnodex.callbacks.DownloadObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.ErrorObserver;
import com.melnodex.callbacks.FavoriteObserver;
import com.melnodex.callbacks.ListObserver;
import com.melnodex.callbacks.NetworkObserver;
import com.melnodex.callbacks.ProgressObserver;
import com.melnodex.callbacks.RefreshObserver;
import com.melnodex.callbacks.ReloadObserver;
import com.melnodex.callbacks.RingDataListObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.RingListObserver;
import com.melnodex.callbacks.SearchObserver;
import com.melnodex.callbacks.ShareObserver;
import com.melnodex.callbacks.VolumeObserver;

/**
 * Declaration order fixes each constant's ordinal, so inserting or reordering constants shifts the
 * ordinal of every later one, starting after the reserved zero slot.
 */
public enum ObserverType {
	// 序号0保留, 不对应任何观察者
	 OBSERVER_ID_RESERVE {
		// The reserved slot returns null, so any caller that resolves classes must skip this
		// constant or check for null.
		@Override
		public Class<? extends Observer> getObserverClass() {
			return null;
		}
	}, OBSERVER_APP {
		// Declared without public, matching the abstract method's package-private access; the
		// other overrides widen it to public, which Java allows.
		@Override
		Class<? extends Observer> getObserverClass() {
			return AppExitListener.class;
		}
	}, OBSERVER_PLAY_STATUS {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return ListObserver.class;
		}
	}, OBSERVER_RING_CHANGE {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return RingDataObserver.class;
		}
    }, OBSERVER_RING_UPLOAD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return RingDataListObserver.class;
        }
	}, OBSERVER_LIST_DATA {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return RingItemObserver.class;
		}
	}, OBSERVER_LIST_AREA {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return ListAreaObserver.class;
		}
	}, OBSERVER_CAILING {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return DownloadObserver.class;
		}
	}, OBSERVER_USER_RING {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return RingListObserver.class;
		}
	}, OBSERVER_USER_CENTER {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return DownloadStateObserver.class;
		}
	}, OBSERVER_CATEGORY {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return SearchObserver.class;
		}
	}, OBSERVER_SEARCH_AD {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return RefreshObserver.class;
		}
    }, OBSERVER_NAVI_AD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return NetworkObserver.class;
        }
    }, OBSERVER_BANNER_AD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return BannerAdObserver.class;
        }
    }, OBSERVER_SEARCH_HOT_WORD {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return ReloadObserver.class;
		}
	} , OBSERVER_MAKE_RING {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return MakeRingListener.class;
		}
	} , OBSERVER_TOP_LIST {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return ProgressObserver.class;
		}
	} , OBSERVER_SCENE {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return VolumeObserver.class;
		}
	}, OBSERVER_CHANGE_BATCH {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return ShareObserver.class;
        }
    }, OBSERVER_VIP {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return ErrorObserver.class;
        }
    }, OBSERVER_FEED_AD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return CategoryObserver.class;
        }
    }, OBSERVER_CONFIG {
		@Override
		public Class<? extends Observer> getObserverClass() {
			// This is the last constant, so it has the highest ordinal; constants appended after
			// it leave the existing ordinals unchanged.
			return FavoriteObserver.class;
		}
	};

    /**
     * Returns the Class object for the observer interface tied to this kind, or null for the
     * reserved slot.
     */
    abstract Class<? extends Observer> getObserverClass();
}
