/*
 * On click, shows a popup of images similar to the full-screen activity's current picture, keyed
 * by that picture's imageId. The popup is stored on the activity. It is created the first time
 * with the activity's action panel height and an animation style, and on later clicks it is
 * re-pointed at the new id before showSimilarPicPopup displays it. The click counts as an
 * analytics event only when the activity is a WallpaperActivity. With no current picture, or an id
 * of 0, a short toast appears instead.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.Toast;

import com.soldaren.wallpaper.utils.AppUtil;
import com.soldaren.wallpaper.utils.SimilarImagePopup;
import com.umeng.analytics.MobclickAgent;

final class SimilarPicClickListener implements View.OnClickListener
{
	private FullScreenPicActivity activity;
	
	SimilarPicClickListener(FullScreenPicActivity activity)
	{
        this.activity = activity;
    }
	
	@Override
	public final void onClick(View arg0) 
	{
		if(activity.avatarImage != null && activity.avatarImage.imageId != 0)
        {
            if(activity instanceof WallpaperActivity)
                MobclickAgent.onEvent(activity, "CLICK_SIMILAR_PIC");
            // The popup is built once and kept on the activity; later clicks only call switchList
            // with the current id, so the same popup object is reused.
            if(activity.similarPicPopup == null)
            {
            	activity.similarPicPopup = new SimilarImagePopup(activity, String.valueOf(activity.avatarImage.imageId), activity.actionPanelHeight);
                activity.similarPicPopup.setAnimationStyle(AppUtil.getResourceId("R.style.wallpaperdd_similar_pic_popup_anim_style"));
            } else
            {
            	activity.similarPicPopup.switchList(String.valueOf(activity.avatarImage.imageId));
            }
            activity.showSimilarPicPopup();
        } else
        {
            // Either failure case, a missing picture or an imageId of 0, shows the same short
            // toast and opens no popup.
            if(activity.avatarImage == null)
                Toast.makeText(activity, "\u5F88\u62B1\u6B49\uFF0C\u83B7\u53D6\u7C7B\u4F3C\u56FE\u7247\u5931\u8D25\uFF0C\u8BF7\u6362\u5F20\u56FE\u7247\u518D\u8BD5\u3002", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(activity, "\u5F88\u62B1\u6B49\uFF0C\u83B7\u53D6\u7C7B\u4F3C\u56FE\u7247\u5931\u8D25\uFF0C\u8BF7\u6362\u5F20\u56FE\u7247\u518D\u8BD5\u3002", Toast.LENGTH_SHORT).show();
        }
	}
}
