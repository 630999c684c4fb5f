package news.lib.core.util;

import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import app.util.log.Logger;

/** 新闻列表上的提示(更新了几条、加载失败) */
public class TipUtils {

    public static void showTip(RecyclerView recyclerView, String tip, String category) {
        if (recyclerView == null || recyclerView.getContext() == null) {
            return;
        }
        Logger.debug("TipUtils", category + ": " + tip);
        Toast.makeText(recyclerView.getContext(), tip, Toast.LENGTH_SHORT).show();
    }
}
