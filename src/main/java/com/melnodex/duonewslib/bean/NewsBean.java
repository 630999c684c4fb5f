package com.melnodex.duonewslib.bean;

import com.melnodex.duonewslib.ad.AdData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻流接口(data/stream/v3)的应答: ret为0表示成功, data是新闻列表, has_more表示还有更多。
 */
public class NewsBean {
    private final JSONObject json;
    private final List<NewsItem> data = new ArrayList<>();

    public NewsBean(JSONObject json) {
        this.json = json;
        JSONArray array = json.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            data.add(new NewsItem(array.optJSONObject(i)));
        }
    }

    public int getRet() {
        return json.optInt("ret", -1);
    }

    public List<NewsItem> getData() {
        return data;
    }

    public boolean isHasMore() {
        return json.optBoolean("has_more");
    }

    /** 应答的原文，缓存时保存它 */
    @Override
    public String toString() {
        return json.toString();
    }

    public static class NewsItem implements AdData {
        private final JSONObject json;
        private boolean visited;
        private int showCount;

        public NewsItem(JSONObject json) {
            this.json = json;
        }

        public boolean isAd() {
            return json.optBoolean("is_ad");
        }

        /** 1: 大图, 2: 三图, 3: 右侧小图 */
        public int getType() {
            return json.optInt("type");
        }

        public long getId() {
            return json.optLong("id");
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

        /** 推荐时间，秒 */
        public long getTimestamp() {
            return json.optLong("behot_time");
        }

        /** 发布时间，秒 */
        public long getPublishTime() {
            return json.optLong("publish_time");
        }

        public String getLabel() {
            return json.optString("label");
        }

        public int getLabelType() {
            return json.optInt("label_type");
        }

        public String getArticleUrl() {
            return json.optString("article_url");
        }

        public String getShareUrl() {
            return json.optString("share_url");
        }

        public boolean hasVideo() {
            return json.optBoolean("has_video");
        }

        public String getCoverImage() {
            return json.optString("cover_image");
        }

        public List<NewsImage> getImages() {
            return NewsImage.list(json.optJSONArray("image_list"));
        }

        public List<String> getMultiPicUrls() {
            List<String> urls = new ArrayList<>();
            for (NewsImage image : getImages()) {
                urls.add(image.getUrl());
            }
            return urls;
        }

        /** 视频时长，秒 */
        public int getVideoDuration() {
            return json.optInt("video_duration");
        }

        public boolean hasVideoDuration() {
            return json.has("video_duration");
        }

        /** 已读的项在刷新时移除 */
        public boolean isRemovable() {
            return visited;
        }

        public boolean isVisited() {
            return visited;
        }

        public void setVisited(boolean visited) {
            this.visited = visited;
        }

        public int getShowCount() {
            return showCount;
        }

        public void setShowCount(int showCount) {
            this.showCount = showCount;
        }

        /** 新闻项没有广告事件 */
        public AdEvent getAdEvent() {
            return null;
        }

        /** 新闻项没有附加动作 */
        public NewsItemAction getAction() {
            return null;
        }

        /** 新闻项没有附加数据 */
        public Extra getExtra() {
            return null;
        }

        public interface NewsItemAction {
            void execute();
        }

        public interface Extra {
            String getValue();
        }

        public static class NewsImage {
            private final String url;

            NewsImage(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }

            static List<NewsImage> list(JSONArray array) {
                List<NewsImage> images = new ArrayList<>();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject image = array.optJSONObject(i);
                    images.add(new NewsImage(image == null ? array.optString(i) : image.optString("url")));
                }
                return images;
            }
        }
    }
}
