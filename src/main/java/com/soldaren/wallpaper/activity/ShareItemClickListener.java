/*
 * Maps a tapped share menu entry, by its TEXT label, to a value of b. It then shares the popup's
 * image path, text, url and index through ShareHelper and closes the popup. The original-image
 * entry instead calls the activity's shareOriginalImage and returns, leaving the popup open.
 */
package com.soldaren.wallpaper.activity;

import android.view.View;
import android.widget.AdapterView;

import com.soldaren.wallpaper.utils.share.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

final class ShareItemClickListener implements AdapterView.OnItemClickListener
{
    private SharePopupWindow popup;

    ShareItemClickListener(SharePopupWindow popup)
    {
        this.popup = popup;
    }

    @Override
    public final void onItemClick(AdapterView<?> arg0, View view, int position, long id)
    {
        // Each adapter item is a map whose "TEXT" key holds the entry's label.
        @SuppressWarnings("unchecked")
        Map<String, Object> arg0Item = (Map<String, Object>) arg0
                .getItemAtPosition(position);
        String item = ((String) arg0Item.get("TEXT"));

        SHARE_MEDIA btn = null;
        if (item == "微信")
        {
            btn = SHARE_MEDIA.WEIXIN;
        }
        else if (item == "微信朋友圈")
        {
            btn = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        else if (item == "QQ好友")
        {
            btn = SHARE_MEDIA.QQ;
        }
        else if (item == "QQ空间")
        {
            btn = SHARE_MEDIA.QZONE;
        }
        else if (item == "新浪微博")
        {
            btn = SHARE_MEDIA.SINA;
        }
        else if (item == "手机短信")
        {
            btn = SHARE_MEDIA.SMS;
        }
        else if (item == "分享原图")
        {
            popup.activity.shareOriginalImage();
            return;
        }

        // A label that matches none of the branches leaves btn null, so nothing is shared but the
        // popup still closes below.
        if (btn != null)
        {
            ShareHelper sh = ShareHelper.getInstance(popup.context);
            sh.share(popup.imagePath, popup.shareText, popup.shareUrl, popup.index, btn);

            // After sharing, the current ShareHelper, if there is one, is cleared.
            if (ShareHelper.getCurrent() != null)
            {
                ShareHelper.getCurrent().clear();
            }
        }

        popup.dismiss();
    }
}
