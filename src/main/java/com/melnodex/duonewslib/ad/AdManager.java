package com.melnodex.duonewslib.ad;

import com.melnodex.duonewslib.bean.HotWordBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import news.lib.core.http.HttpCallback;
import news.lib.core.http.HttpUtils;

/**
 * 资讯的广告管理: 加载热搜词和信息流广告，按顺序取出下一条广告。
 * 广告平台是不填充广告的替身，所以广告队列只会是空的。
 */
public class AdManager {
    public static final String HOT_WORDS_URL = "http://open.snssdk.com/data/hot_words/v1/";

    private final List<HotWordBean> hotWords = new ArrayList<>();
    private final LinkedList<Object> ads = new LinkedList<>();

    public List<HotWordBean> getHotWords() {
        return hotWords;
    }

    public void load() {
        HttpUtils.request(HOT_WORDS_URL, new HashMap<String, String>(), JSONObject.class, new HttpCallback<JSONObject>() {
            @Override
            public void onFailure() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                JSONArray array = json.optJSONArray("data");
                if (json.optInt("ret", -1) != 0 || array == null) {
                    return;
                }
                hotWords.clear();
                for (int i = 0; i < array.length(); i++) {
                    hotWords.add(new HotWordBean(array.optJSONObject(i)));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public Object nextAd() {
        return ads.poll();
    }
}
