package app.observer;

import app.ring.message.listener.AppExitListener;
import app.ring.message.listener.BannerAdObserver;
import app.ring.message.listener.BatchChangeEvent;
import app.ring.message.listener.CailingObserver;
import app.ring.message.listener.CategoryObserver;
import app.ring.message.listener.ConfigListener;
import app.ring.message.listener.FeedAdObserver;
import app.ring.message.listener.ListAreaObserver;
import app.ring.message.listener.ListDataListener;
import app.ring.message.listener.MakeRingListener;
import app.ring.message.listener.NaviAdObserver;
import app.ring.message.listener.PlayEvent;
import app.ring.message.listener.RingChangeObserver;
import app.ring.message.listener.RingUploadObserver;
import app.ring.message.listener.SceneChangeListener;
import app.ring.message.listener.SearchAdObserver;
import app.ring.message.listener.SearchHotWordObserver;
import app.ring.message.listener.TabListener;
import app.ring.message.listener.TopListUpdate;
import app.ring.message.listener.UserRingListener;
import app.ring.message.listener.VipObserver;

public enum ObserverType {
	// 序号0保留, 不对应任何观察者
	 OBSERVER_ID_RESERVE {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return null;
		}
	}, OBSERVER_APP {
		@Override
		Class<? extends Observer> getObserverClass() {
			return AppExitListener.class;
		}
	}, OBSERVER_PLAY_STATUS {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return PlayEvent.class;
		}
	}, OBSERVER_RING_CHANGE {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return RingChangeObserver.class;
		}
    }, OBSERVER_RING_UPLOAD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return RingUploadObserver.class;
        }
	}, OBSERVER_LIST_DATA {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return ListDataListener.class;
		}
	}, OBSERVER_LIST_AREA {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return ListAreaObserver.class;
		}
	}, OBSERVER_CAILING {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return CailingObserver.class;
		}
	}, OBSERVER_USER_RING {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return UserRingListener.class;
		}
	}, OBSERVER_USER_CENTER {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return TabListener.class;
		}
	}, OBSERVER_CATEGORY {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return CategoryObserver.class;
		}
	}, OBSERVER_SEARCH_AD {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return SearchAdObserver.class;
		}
    }, OBSERVER_NAVI_AD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return NaviAdObserver.class;
        }
    }, OBSERVER_BANNER_AD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return BannerAdObserver.class;
        }
    }, OBSERVER_SEARCH_HOT_WORD {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return SearchHotWordObserver.class;
		}
	} , OBSERVER_MAKE_RING {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return MakeRingListener.class;
		}
	} , OBSERVER_TOP_LIST {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return TopListUpdate.class;
		}
	} , OBSERVER_SCENE {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return SceneChangeListener.class;
		}
	}, OBSERVER_CHANGE_BATCH {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return BatchChangeEvent.class;
        }
    }, OBSERVER_VIP {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return VipObserver.class;
        }
    }, OBSERVER_FEED_AD {
        @Override
        public Class<? extends Observer> getObserverClass() {
            return FeedAdObserver.class;
        }
    }, OBSERVER_CONFIG {
		@Override
		public Class<? extends Observer> getObserverClass() {
			return ConfigListener.class;
		}
	};

    abstract Class<? extends Observer> getObserverClass();
}
