package com.melnodex.duonewslib.ad;

import android.view.View;

/** 信息流里的一条广告; 新闻项(NewsBean.NewsItem)也是这种数据，广告的曝光和点击由AdEvent上报 */
public interface AdData {

    interface AdEvent {
        void onExpose(View view);

        void onClick(View view);
    }
}
