package news.lib.core.data;

import java.util.ArrayList;
import java.util.List;

/** 登记打开着的资讯列表页 */
public class NewsObserverManager {
    private static NewsObserverManager instance;
    private final List<NewsObserver> observers = new ArrayList<>();

    public static synchronized NewsObserverManager getInstance() {
        if (instance == null) {
            instance = new NewsObserverManager();
        }
        return instance;
    }

    public synchronized void register(NewsObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(NewsObserver observer) {
        observers.remove(observer);
    }

    public synchronized void release() {
        observers.clear();
    }
}
