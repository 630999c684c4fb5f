package news.lib.core.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.webkit.URLUtil;
import android.widget.Toast;

/** 新闻列表的文字样式，和详情页里的下载 */
public class TextHelper {

    /** 整段文字用style的样式 */
    public static CharSequence applyTextStyle(Context context, int style, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new TextAppearanceSpan(context, style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /** 文字后面跟一个用style样式的角标 */
    public static CharSequence applyBadgeStyle(Context context, int style, String text, String badge) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text).append(badge);
        builder.setSpan(new TextAppearanceSpan(context, style), text.length(), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /** 用系统的下载管理器下载到下载目录，完成后由 DownloadCompleteReceiver 处理 */
    public static void download(Context context, String url, String contentDisposition, String mimeType) {
        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
            Toast.makeText(context, "开始下载 " + fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
