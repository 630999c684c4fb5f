package com.melnodex.duonewslib.bean;

/** 新闻频道: 请求用的category和显示的名字 */
public class CategoryBean {
    private final String category;
    private final String name;

    public CategoryBean(String category, String name) {
        this.category = category;
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }
}
