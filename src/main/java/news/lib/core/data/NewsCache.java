package news.lib.core.data;

import com.melnodex.cailing.RingDDApp;
import com.melnodex.duonewslib.bean.NewsBean;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import app.util.log.Logger;
import news.lib.core.NewsManager;

/** 每个频道最近一次刷新的新闻，存在缓存目录的文件里；读取的结果在主线程回调 */
public class NewsCache {

    public interface Callback<T> {
        void onFailed();

        void onLoaded(T data);
    }

    private static File file(String category) {
        File dir = new File(RingDDApp.getAppContext().getCacheDir(), "news");
        dir.mkdirs();
        return new File(dir, category + ".json");
    }

    public static void save(String category, NewsBean newsBean) {
        try (FileOutputStream out = new FileOutputStream(file(category))) {
            out.write(newsBean.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.debug("NewsCache", "save " + category + " failed: " + e);
        }
    }

    public static void load(String category, final Callback<NewsBean> callback) {
        NewsBean bean = null;
        File file = file(category);
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int n = 0, r;
                while (n < data.length && (r = in.read(data, n, data.length - n)) > 0) {
                    n += r;
                }
                bean = new NewsBean(new JSONObject(new String(data, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                Logger.debug("NewsCache", "load " + category + " failed: " + e);
            }
        }
        final NewsBean cached = bean;
        NewsManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (cached == null) {
                    callback.onFailed();
                } else {
                    callback.onLoaded(cached);
                }
            }
        });
    }
}
