package news.lib.core.data;

/** 资讯列表页: 在NewsObserverManager登记，资讯页关闭时一起放掉 */
public interface NewsObserver {
}
