/*
 * Fetches autocomplete suggestions for a key and delivers them through a callback on the calling
 * thread. Each key has its own cache file holding the raw JSON response. A fresh cache is read and
 * parsed at once on the calling thread. Otherwise the server is queried on a background task, and
 * a non-empty response is cached and parsed. Results always reach the callback through a Handler
 * message, never directly.
 */
package com.melnodex.search;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.util.BaseCache;
import com.melnodex.util.ByteConverter;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class SearchSuggest {
    private static final String DATA_LABEL = "SearchSuggestData";

    /**
     * 自动提示的回调函数
     */
    public interface SuggestCallback {
        void onSuggestionsLoaded(String queryStr, String[] suggestions);
    }

    /**
     * Caches the raw suggestion response of one key.
     */
    private static class SuggestCache extends BaseCache<String> {
        public SuggestCache(String cacheName) {
            super(cacheName);
        }

        /**
         * Stores the raw response text unparsed, so parseSuggestions handles cached and fresh data
         * the same way.
         */
        public void save(String data) {
            FileUtils2.writeText(cacheDir + cacheName, data);
        }

        /**
         * Returns the whole file as text. A missing, empty or unreadable file gives null.
         */
        public String load() {
            byte[] data = ByteConverter.readFileBytes(new File(cacheDir + cacheName));
            return data == null || data.length == 0 ? null : new String(data);
        }
    }

    /**
     * Queries suggestions for an autocomplete feature.
     */
    public void getSuggestions(final String key, final SuggestCallback callback) {
        // The file name comes from the key's hashCode. For example, key "a" has hashCode 97 and
        // uses "suggest_97.tmp", so keys with equal hash codes share one file. A null key throws
        // here.
        final SuggestCache cache = new SuggestCache("suggest_" + key.hashCode() + ".tmp");
        // A no-argument Handler binds to the Looper of the thread that calls getSuggestions, so
        // that thread must have one. The callback then runs there, even for results produced on
        // the background task.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                callback.onSuggestionsLoaded(key, (String[])msg.obj);
            }
        };

        // This path reads the file synchronously on the calling thread. The callback still fires
        // when the cached text is empty or does not parse, and then it gets a null array.
        if (!cache.isCacheExpired(24)) {
            AppLog.debug(DATA_LABEL, "缓存未过期，使用缓存数据, key:" + key);
            handler.sendMessage(handler.obtainMessage(11, parseSuggestions(cache.load())));
            return;
        }
        AppLog.debug(DATA_LABEL, "缓存过期或者尚未缓存，请求数据, key:" + key);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String response = ApiUrls.getSuggestions(key);
                // When the response is empty or null, the cache is not written and the callback is
                // never invoked, so callers get no signal for that case.
                if ( ! TextUtils.isEmpty(response)) {
                    cache.save(response);
                    handler.sendMessage(handler.obtainMessage(11, parseSuggestions(response)));
                } else {
                    AppLog.warn(DATA_LABEL, "no suggest data, key:" + key);
                }
            }
        });
    }

    /**
     * Returns null for empty input, an empty JSON array, a non-array value or malformed JSON.
     * Otherwise it returns one string per array element, in order.
     */
    private String[] parseSuggestions(String response) {
        String[] ret = null;
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        JSONTokener jTokener = new JSONTokener(response);
        try {
            // A top-level JSON object fails this cast with ClassCastException, which the generic
            // catch below absorbs, leaving ret null.
            JSONArray array = (JSONArray) jTokener.nextValue();
            if (array != null && array.length() > 0) {
                ret = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    ret[i] = array.optString(i);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
