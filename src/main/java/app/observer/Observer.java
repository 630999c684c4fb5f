package app.observer;

/**
 * 观察者标记接口: 每个观察者接口都继承它, ObserverType 为每种通知指定其中一个
 */
public interface Observer {
}
