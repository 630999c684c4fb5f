package com.melnodex.duonewslib.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻搜索接口的应答: ret为0表示成功, data是搜到的新闻, has_more表示还有更多。
 */
public class SearchBean {
    private final JSONObject json;
    private final List<SearchItem> data = new ArrayList<>();

    public SearchBean(JSONObject json) {
        this.json = json;
        JSONArray array = json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            data.add(new SearchItem(array.optJSONObject(i)));
        }
    }

    public int getRet() {
        return json.optInt("ret", -1);
    }

    public List<SearchItem> getData() {
        return data;
    }

    public boolean isHasMore() {
        return json.optBoolean("has_more");
    }

    public static class SearchItem {
        private final JSONObject json;
        private boolean read;

        SearchItem(JSONObject json) {
            this.json = json;
        }

        /** 1: 视频, 2: 三图, 3: 右侧小图, 其它: 纯文字 */
        public int getType() {
            return json.optInt("type");
        }

        public String getTitle() {
            return json.optString("title");
        }

        public String getSource() {
            return json.optString("source");
        }

        public int getCommentCount() {
            return json.optInt("comment_count");
        }

        /** 发布时间，秒 */
        public long getPublishTime() {
            return json.optLong("publish_time");
        }

        public int getLabel() {
            return json.optInt("label_type");
        }

        public String getArticleUrl() {
            return json.optString("article_url");
        }

        public NewsBean.NewsItem.NewsImage getImage() {
            List<NewsBean.NewsItem.NewsImage> images = NewsBean.NewsItem.NewsImage.list(json.optJSONArray("image_list"));
            return images.isEmpty() ? null : images.get(0);
        }

        public boolean hasVideo() {
            return json.optBoolean("has_video");
        }

        public int getVideoDuration() {
            return json.optInt("video_duration");
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
