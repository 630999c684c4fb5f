package com.melnodex.duonewslib.bean;

import org.json.JSONObject;

/** 热搜词: 关键词, 趋势(1上升, -1下降, 0持平), 是否新上榜(1) */
public class HotWordBean {
    private final JSONObject json;

    public HotWordBean(JSONObject json) {
        this.json = json;
    }

    public String getKeyWord() {
        return json.optString("keyword");
    }

    public int getTrend() {
        return json.optInt("trend");
    }

    public int getNewFlag() {
        return json.optInt("new");
    }
}
