package com.melnodex.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.widget.ToastUtil;
import com.melnodex.util.widget.WebViewActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import app.util.log.Logger;
import com.melnodex.modules.ModuleRegistry;

/**
 * WEB 协议处理类
 */
public class DdProtocolHandler {

    /**
     * 组装url，添加平台参数
     */
    public static String buildUserParams(String url) {

        // Every parameter below is added with a leading "&", so url should already carry a "?" or
        // an earlier query parameter.
        StringBuilder sb = new StringBuilder();
        sb.append(url);

        LoginInfo bean = ModuleRegistry.getUserInfoMgr().getUserInfo();
        String uid = bean.getNickname();
        Logger.debug("DDIpUtils", "uid:" + uid);
        if (!TextUtils.isEmpty(uid)) {
            // Strips everything up to the first underscore, e.g. "qq_12345" becomes "12345"; an
            // underscore at index 0 leaves the value unchanged.
            int index = uid.indexOf("_");
            if (index > 0) {
                uid = uid.substring(index + 1);
            }
        }
        Logger.debug("DDIpUtils", "dduid:" + uid);

        String ddut = "dd";
        // Login types 5, 2 and 3 map to wx, qq and wb; any other type is sent as dd with an empty
        // dduid.
        switch (bean.getLoginType()) {
            case 5:
                ddut = "wx";
                break;
            case 2:
                ddut = "qq";
                break;
            case 3:
                ddut = "wb";
                break;
            default:
                ddut = "dd";
                uid = "";
                break;
        }

        sb.append("&dduid=");
        sb.append(uid);

        // 设备id
        Logger.debug("DDIpUtils", "dddid:" + DeviceInfo.getDeviceId2(RingDDApp.getContext()));
        sb.append("&dddid=");
        sb.append(DeviceInfo.getDeviceId2(RingDDApp.getContext()));

        Logger.debug("DDIpUtils", "ddut:" + ddut);
        sb.append("&ddut=");
        sb.append(ddut);
        try {
            sb.append("&nickname=");
            sb.append(URLEncoder.encode(bean.getAvatarUrl(), "UTF-8"));
            sb.append("&portrait=");
            sb.append(URLEncoder.encode(bean.getOpenId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Logger.debug("DDIpUtils", "url:" + sb.toString());
        return sb.toString();
    }


    /**
     * 打开webview
     */
    private static void openWebView(Activity act, String params) {

        try {
            // nextValue must yield a JSON object; a string, an array or malformed text ends in the
            // exception handlers, so no activity opens. Missing keys give "" through optString.
            JSONObject json = (JSONObject) new JSONTokener(params).nextValue();

            String title = json.optString("title");
            String link = json.optString("link");
            Intent intent = new Intent(act, WebViewActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("title", title);
            act.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * 设置铃声
     */
    private static void setRingtone(String params) {
        try {
            JSONObject json = (JSONObject) new JSONTokener(params).nextValue();

            final String id = json.optString("id");
            final String title = json.optString("title");
            final String artist = json.optString("artist");
            final String url = json.optString("url");
            // The input duration is in whole seconds and is passed on as millisecond text, e.g. 30
            // becomes "30000"; a missing or non-numeric value gives "0".
            final String duration = (json.optInt("duration") * 1000) + "";
            // 1.下载歌曲
            // 2.设置为铃声
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {

                    ToastUtil.show("正在下载文件，请稍候...");

                    String extension = FileUtils.getFileExtension(url);
                    String ringDir = DirManager.getDir(2);
                    // The file name is the page-supplied id plus the URL's extension, joined to
                    // the ring directory without adding a separator.
                    String filePath = ringDir + id + "." + extension;
                    // Rejects ids such as "../x" that would place the download outside the ring
                    // directory.
                    if (!isInsideDir(ringDir, filePath)) {
                        ToastUtil.show("铃声设置失败");
                        return;
                    }
                    // The ringtone is set only after a successful download; a failure in either
                    // step shows the same failure toast.
                    boolean bSuccess = RingServerApi.downloadFile(url, filePath, true);
                    if (bSuccess) {
                        bSuccess = SetRingTone.setRingFromFile(1, filePath, title, artist, duration);
                        if (bSuccess) {
                            ToastUtil.show("铃声设置成功");
                        } else {
                            ToastUtil.show("铃声设置失败");
                        }
                    } else {
                        ToastUtil.show("铃声设置失败");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved first; an empty baseDir means
     * the current directory. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String filePath) {
        try {
            String basePath = new File(TextUtils.isEmpty(baseDir) ? "." : baseDir).getCanonicalPath();
            String targetPath = new File(filePath).getCanonicalPath();
            // The trailing separator keeps a sibling such as /ringX/a from matching base /ring,
            // and it also means the base directory itself does not count as inside.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 分享
     */
    private static void share(Activity act, String params) {
        try {
            JSONObject json = (JSONObject) new JSONTokener(params).nextValue();
            final String title = json.optString("title");
            final String desc = json.optString("desc");
            final String imgUrl = json.optString("imgUrl");
            final String link = json.optString("link");
            // All four fields fall back to "" when absent and are passed to the share board as
            // given.
            UmengShareUtils.getInstance().showLinkShareBoard(act, title, desc, imgUrl, link);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * 创建故事
     */
    private static void createStory(Activity act, String params) {

    }

    /**
     * 是否为 dd协议
     */
    public static boolean isDdProtocol(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("ddip://")) {
            return true;
        }
        return false;
    }

    /**
     * dd协议 处理
     *
     * @param act 上下文
     * @param url 协议
     */
    public static void handleUrl(Activity act, String url) {

        // url must be non-null, since unlike isDdProtocol there is no null check before the prefix
        // test.
        if (url.startsWith("ddip://")) {

            int start_index = url.indexOf("//");
            int method_index = url.indexOf("/", start_index + 2);
            int method_end_index = url.indexOf("?", method_index + 1);

            // start_index cannot be -1 after the prefix test; a missing "/" or "?" drops the URL
            // silently.
            if (start_index == -1 || method_index == -1 || method_end_index == -1) {
                return;
            }

            String method = "";
            try {
                method = url.substring(method_index + 1, method_end_index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(method)) {
                // 获取url后的参数
                String params = "";
                // Everything after the first "=" in the whole url is decoded as the payload. The
                // parameter name is therefore ignored, and any later "&" stays part of the JSON
                // text; with no "=", the handlers get "".
                if (url.indexOf("=") != -1) {
                    String para = url.substring(url.indexOf("=") + 1);
                    try {
                        params = URLDecoder.decode(para, "UTF-8");
                        Logger.debug("DDIpUtils", "param:" + params);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                if (method.equals("w2c_share")) { // 分享URL到社交平台
                    share(act, params);
                } else if (method.equals("w2c_setRing")) {
                    setRingtone(params);
                } else if (method.equals("w2c_open_webview")) {
                    openWebView(act, params);
                } else if (method.equals("w2c_create_story")) { // 创建故事
                    createStory(act, params);
                } else {
                    Logger.warn("DDIpUtils", "not support method, " + method);
                }
            }
        } else {
            Logger.warn("DDIpUtils", "not correct dd protocol");
        }
    }
}
