package news.lib.core.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.log.Logger;
import news.lib.core.NewsManager;

/**
 * 资讯的HTTP请求: 在后台线程GET url?params，把JSON应答变成T
 * (T是JSONObject，或有JSONObject参数构造函数的数据类)，在主线程回调。
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static <T> void request(final String url, final Map<String, String> params, final Class<T> clazz,
                                   final HttpCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T result = null;
                try {
                    JSONObject json = new JSONObject(get(url, params));
                    result = clazz.isInstance(json) ? clazz.cast(json) : clazz.getConstructor(JSONObject.class).newInstance(json);
                } catch (Exception e) {
                    Logger.debug(TAG, "request " + url + " failed: " + e);
                }
                final T answer = result;
                NewsManager.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.onFailure();
                        } else {
                            callback.onSuccess(answer);
                        }
                    }
                });
            }
        });
    }

    private static String get(String url, Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(param.getKey()).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
