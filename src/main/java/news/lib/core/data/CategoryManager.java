package news.lib.core.data;

import android.content.res.Resources;

import com.melnodex.cailing.R;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.duonewslib.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/** 资讯的频道: 频道请求用的名字和显示的名字(arrays_news.xml) */
public class CategoryManager {
    private static CategoryManager instance;

    public static synchronized CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    public List<CategoryBean> getCategories() {
        Resources res = RingDDApp.getAppContext().getResources();
        String[] keys = res.getStringArray(R.array.news_category_keys);
        String[] names = res.getStringArray(R.array.news_category_names);
        List<CategoryBean> categories = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            categories.add(new CategoryBean(keys[i], names[i]));
        }
        return categories;
    }
}
