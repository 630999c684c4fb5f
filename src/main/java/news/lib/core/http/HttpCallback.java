package news.lib.core.http;

/** HttpUtils.request 的结果，在主线程回调 */
public interface HttpCallback<T> {
    void onFailure();

    void onSuccess(T result);

    void onCancel();
}
