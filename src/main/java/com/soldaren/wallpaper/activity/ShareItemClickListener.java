/*
 * Maps a tapped share menu entry, by its TEXT label, to a SHARE_MEDIA value. It then shares the
 * popup's image path, text, url and index through ShareHelper and closes the popup. The
 * original-image entry instead calls the activity's shareOriginalImage and returns, leaving the
 * popup open.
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
        Map<String, Object> entry = (Map<String, Object>) arg0
                .getItemAtPosition(position);
        String label = ((String) entry.get("TEXT"));

        SHARE_MEDIA platform = null;
        if (label == "微信")
        {
            platform = SHARE_MEDIA.WEIXIN;
        }
        else if (label == "微信朋友圈")
        {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        else if (label == "QQ好友")
        {
            platform = SHARE_MEDIA.QQ;
        }
        else if (label == "QQ空间")
        {
            platform = SHARE_MEDIA.QZONE;
        }
        else if (label == "新浪微博")
        {
            platform = SHARE_MEDIA.SINA;
        }
        else if (label == "手机短信")
        {
            platform = SHARE_MEDIA.SMS;
        }
        else if (label == "分享原图")
        {
            popup.activity.shareOriginalImage();
            return;
        }

        // A label that matches none of the branches leaves platform null, so nothing is shared but
        // the popup still closes below.
        if (platform != null)
        {
            ShareHelper sh = ShareHelper.getInstance(popup.context);
            sh.share(popup.imagePath, popup.shareText, popup.shareUrl, popup.index, platform);

            // After sharing, the current ShareHelper, if there is one, is cleared.
            if (ShareHelper.getCurrent() != null)
            {
                ShareHelper.getCurrent().clear();
            }
        }

        popup.dismiss();
    }
}
