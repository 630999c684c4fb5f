package com.melnodex.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.melnodex.base.bean.LoginInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.modules.ModuleRegistry;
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

public class DdIpUtils {

    public static boolean isDdProtocol(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("ddip://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * url must be non-null, since startsWith runs before any check; isDdProtocol is the null-safe
     * test.
     */
    public static void handleDdProtocol(Activity activity, String url) {
        if (url.startsWith("ddip://")) {
            // 1. get the method
            int firstFlag = url.indexOf("//");
            int secondFlag = url.indexOf("/", firstFlag+2);
            int thirdFlag = url.indexOf("?", secondFlag+1);
            if (firstFlag == -1 || secondFlag == -1 || thirdFlag == -1) {
                return;
            }
            String method = "";
            try {
                method = url.substring(secondFlag+1,thirdFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(method)) {
                return;
            }

            // 2. get the param
            String param = "";
            // Only the first "=" in the whole URL is used, so the key name is ignored and any
            // later "&" pairs stay inside the decoded payload; without "=" the handlers get "" and
            // the JSON handlers fail to parse it.
            if (url.indexOf("=") != -1) {
                String needDecodeParam = url.substring(url.indexOf("=")+1);
                try {
                    param = URLDecoder.decode(needDecodeParam, "UTF-8");
                    AppLog.debug("DDIpUtils", "param:" + param);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // 3. handler
            if (method.equals("w2c_share")) {
                shareContent(activity, param);
            } else if(method.equals("w2c_setRing")) {
                setRingtone(param);
            } else if(method.equals("w2c_open_webview")) {
                openWebView(activity, param);
            } else if(method.equals("w2c_create_story")) {
                createStory(activity, param);
            } else {
                AppLog.warn("DDIpUtils", "not support method, " + method);
            }
        } else {
            AppLog.warn("DDIpUtils", "not correct dd protocol");
        }
    }

    /**
     * 拼接dd相关数据
     * @param url
     */
    public static String buildUserParams(String url) {
        // Only "&" pairs are appended, so url is expected to already carry "?" and a parameter.
        StringBuilder builder = new StringBuilder();
        builder.append(url);


        LoginInfo loginInfo = ModuleRegistry.getUserInfoMgr().getUserInfo();
        String ddut = "dd";
        String dduid = loginInfo.getNickname();
        AppLog.debug("DDIpUtils", "uid:" + dduid);
        if (!TextUtils.isEmpty(dduid)) {
            // Keeps the part after the first underscore, e.g. "qq_12345" becomes "12345"; an
            // underscore at index 0 leaves "_abc" unchanged.
            int filterValue = dduid.indexOf("_");
            if (filterValue > 0) {
                dduid = dduid.substring(filterValue + 1);
            }
        }
        AppLog.debug("DDIpUtils", "dduid:" + dduid);
        //  登录方式 2: qq登录, 3：微博登录, 5：微信登录, 其他不带uid
        switch (loginInfo.getLoginType()) {
            case 2:
                ddut = "qq";
                break;
            case 3:
                ddut = "wb";
                break;
            case 5:
                ddut = "wx";
                break;
            // Other login types blank the uid, yet "&dduid=" is still appended with an empty
            // value.
            default:
                dduid = "";
                break;
        }

        // dduid and the device id go in without URL encoding.
        builder.append("&dduid=").append(dduid);
        AppLog.debug("DDIpUtils", "dddid:" + DeviceInfo.getDeviceId2(RingDDApp.getContext()));
        builder.append("&dddid=").append(DeviceInfo.getDeviceId2(RingDDApp.getContext()));
        // dd, qq, wb, wx
        AppLog.debug("DDIpUtils", "ddut:" + ddut);
        builder.append("&ddut=").append(ddut);
        // If encoding throws, the remaining pairs are skipped.
        try {
            builder.append("&nickname=").append(URLEncoder.encode(loginInfo.getAvatarUrl(), "UTF-8"));
            // 头像url
            builder.append("&portrait=").append(URLEncoder.encode(loginInfo.getOpenId(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AppLog.debug("DDIpUtils", "url:" + builder.toString());
        return builder.toString();
    }

    /**
     * 分享链接
     * @param activity
     * @param param
     */
    private static void shareContent(Activity activity, String param) {
        try {
            // param must be a JSON object: an array fails the cast and lands in the silent catch,
            // an empty string throws JSONException, and missing keys read as "" through optString.
            JSONTokener jsonParser = new JSONTokener(param);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            String title = jsonObject.optString("title");           // 分享标题
            String desc = jsonObject.optString("desc");             // 分享内容
            String imgUrl = jsonObject.optString("imgUrl");         // 分享图片链接
            String link = jsonObject.optString("link");             // 分享跳转链接
            UmengShareUtils.getInstance().openShareBoard(activity, title, desc, imgUrl, link);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
    }

    /**
     * 设置铃声
     * @param param
     */
    private static void setRingtone(String param) {
        try {
            JSONTokener jsonParser = new JSONTokener(param);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            final String id = jsonObject.optString("id");
            final String title = jsonObject.optString("title");
            final String artist = jsonObject.optString("artist");
            final String url = jsonObject.optString("url");
            // Seconds become a millisecond string, e.g. 30 gives "30000"; a missing or non-numeric
            // duration gives "0".
            final String duration = "" + (jsonObject.optInt("duration") * 1000);

            // Runs on the TaskExecutor pool, so the caller returns before the ringtone is set and
            // the result is reported only by toast.
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {

                    ToastUtil.show("正在下载文件，请稍候...");
                    String ext = FileUtils2.getExtension(url);
                    String cacheDir = DirManager.getDir(DirManager.CACHE_DIR);
                    // id is joined straight onto cacheDir, e.g. id "123" and ext "mp3" give
                    // cacheDir + "123.mp3"; an id like "../x" resolves outside the cache and is
                    // rejected below before any download.
                    String localPath = cacheDir + id + "." + ext;
                    if (!isInsideDir(cacheDir, localPath)) {
                        ToastUtil.show("铃声设置失败");
                        return;
                    }
                    if (ApiUrls.downloadToFileDefault(url, localPath, true)) {
                        if (RingtoneSetter.insertAudioFile(1, localPath, title, artist, duration)) {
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
     * 打开一个webview，并跳转到指定链接
     * @param param
     */
    private static void openWebView(Activity activity, String param) {
        try {
            JSONTokener jsonParser = new JSONTokener(param);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            String title = jsonObject.optString("title");
            String link = jsonObject.optString("link");
            // A missing link is passed as an empty "url" extra.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", link);
            intent.putExtra("title", title);
            activity.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }

    private static void createStory(Activity activity, String param) {
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before the prefix test; the added
     * separator stops "/cache2/a" matching base "/cache", the base itself counts as outside, and
     * an IOException returns false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
