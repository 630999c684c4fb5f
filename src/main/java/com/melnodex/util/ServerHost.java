/*
 * Picks which content host and which app server host the app should use, and publishes the choice
 * through static fields that readers access under a shared lock. startDetection loads host names,
 * verify URLs, timeout and retry count from ServerConfig, then starts two independent threads. One
 * resolves the first content host with retries and falls back to the second. The other resolves
 * the fixed app host and, on failure, tries three configured server values in order. Each lookup
 * runs in a HostLookupThread joined with a timeout, and verifyFile downloads a small file whose
 * pass rule depends on the dns_switchcondition setting.
 */
package com.melnodex.util;

import android.os.Handler;

import com.melnodex.base.log.AppLog;
import com.melnodex.cailing.RingDDApp;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A single instance exists, created eagerly below. The two host fields are static and volatile, so
 * readers on any thread see the last value a detection thread wrote, even while detection is still
 * running.
 */
public class ServerHost {
    private final String TAG = "dnsdetector";

    /**
     * These defaults apply only until startDetection replaces all five values with whatever
     * ServerConfig returns.
     */
    private String cdnHost1 = "cdn1.ringtone.example";
    private String cdnVerifyUrl1 = "";
    private String cdnHost2 = "cdn2.ringtone.example";
    private String cdnVerifyUrl2 = "";
    private String melnodexVerifyUrl = "";

    /**
     * Milliseconds passed to Thread.join, so a lookup slower than this counts as a failure even if
     * it would succeed later; replaced from config key dns_timeout, with 8000 kept as the
     * fallback.
     */
    private int dnsTimeout = 8000;
    /**
     * Number of attempts for the first content host only; the second host is tried once. A value
     * of 0 skips the loop and goes straight to the second host.
     */
    private int dnsRetryCount = 3;

    /**
     * Keeps this default until the content detection thread writes either cdnHost1 or cdnHost2.
     */
    private volatile static String currentCdnHost = "cdn1.ringtone.example"; // 默认使用的cdn服务器
    /**
     * Changed only when the fixed host fails to resolve or verify; otherwise this default stays in
     * use.
     */
    private volatile static String currentMelnodexHost = "www.ringtone.example"; // 当前的服务器host

    private final static ServerHost instance = new ServerHost();
    private Handler handler;

    /**
     * The write lock guards every assignment to the two static host fields in the detection
     * threads, and the getters take the read lock.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock(); //读锁
    private final Lock writeLock = rwLock.writeLock(); //写锁

    private ServerHost() {
    }

    public static ServerHost getInstance() {
        return instance;
    }

    /**
     * Returns at once, before either thread finishes. A caller that reads getCurrentHost right
     * after this sees the previous value until the content thread writes its choice.
     */
    public void startDetection(Handler handler) {
        this.handler = handler;
        // 读取检测相关配置
        cdnHost1 = ServerConfig.getInstance().getString("dns_value1");
        cdnVerifyUrl1 = ServerConfig.getInstance().getString("dns_check1");
        cdnHost2 = ServerConfig.getInstance().getString("dns_value2");
        cdnVerifyUrl2 = ServerConfig.getInstance().getString("dns_check2");
        melnodexVerifyUrl = ServerConfig.getInstance().getString("dns_melnodex_check");
        // parseIntOrDefault is given 8000 and 3 as the defaults for these two settings.
        dnsTimeout = IntParser.parseInt(ServerConfig.getInstance().getString("dns_timeout"), 8000);
        dnsRetryCount = IntParser.parseInt(ServerConfig.getInstance().getString("dns_retry"), 3);

        AppLog.debug(TAG, "detect start");
        AppLog.debug(TAG, "online cdn1:" + cdnHost1);
        AppLog.debug(TAG, "online cdn2:" + cdnHost2);
        AppLog.debug(TAG, "online timeout:" + dnsTimeout);
        AppLog.debug(TAG, "online retry:" + dnsRetryCount);

        // Only logged here; verifyFile reads the same key again on every call, so a config change
        // between calls takes effect in the middle of detection.
        String useWhichCondition = ServerConfig.getInstance().getString("dns_switchcondition");
        AppLog.debug(TAG, "switch condition:" + useWhichCondition);

        // 网络不可用
        if (!NetworkStateUtil.isConnected()) {
            AppLog.warn(TAG, "network is not available");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean availableCdn = false;

                //首先尝试cdnHost1
                for (int i = 0; i < dnsRetryCount; ++i) {
                    HostLookupThread t = new HostLookupThread(cdnHost1);
                    t.start();
                    try {
                        // join returns on timeout without stopping the lookup, so the thread may
                        // keep running; getIp is read right away, and a late result is ignored.
                        t.join(dnsTimeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (null != t.getIp() && verifyFile(cdnVerifyUrl1, "verify_cdn.dat", true)) {
                        availableCdn = true;
                        AppLog.debug(TAG, "cdn dns available:" + cdnHost1 + ", ip:" + t.getIp());
                        writeLock.lock();
                        try {
                            currentCdnHost = cdnHost1;
                        } finally {
                            writeLock.unlock();
                        }
                        break;
                    } else {
                        AppLog.warn(TAG, "cdn dns not work:" + cdnHost1 + ", retry times:" + (i + 1));
                    }
                }

                // event carries the overall outcome for both branches, while cdn2Event below carries
                // only the second-host lookup result and the network type.
                HashMap<String, String> event = new HashMap<String, String>();
                // The second host is tried once, with no verify file check. currentCdnHost is
                // switched to it whether or not it resolved; the lookup outcome only decides
                // whether "cdn2 success" or "fail" is recorded.
                if (!availableCdn) {
                    HashMap<String, String> cdn2Event = new HashMap<String, String>();
                    // cdn dns 解析失败
                    HostLookupThread t = new HostLookupThread(cdnHost2);
                    t.start();
                    try {
                        t.join(dnsTimeout);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (null != t.getIp()) {
                        // 使用备用的cdn服务器
                        cdn2Event.put("cdn2 available", "yes");
                        event.put("result", "cdn2 success");
                    } else {
                        cdn2Event.put("cdn2 available", "no");
                        event.put("result", "fail");
                    }
                    cdn2Event.put("network type", NetworkStateUtil.getNetworkName());
                    MobclickAgent.onEvent(RingDDApp.getContext(), "cdn_dns_error_new", cdn2Event);

                    writeLock.lock();
                    try {
                        currentCdnHost = cdnHost2;
                    } finally {
                        writeLock.unlock();
                    }
                    AppLog.debug(TAG, "availableCdn use cdn2:" + currentCdnHost);
                } else {
                    event.put("result", "cdn1 success");
                }
                AppLog.debug(TAG, "*************app cdn check, use cdn:" + currentCdnHost);
                MobclickAgent.onEvent(RingDDApp.getContext(), "cdn_dns_check", event);
                AppLog.debug(TAG, "detect cdn dns end");
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean availableMelnodexServer = false; // 第三个服务器ip是否可用

                // Looks up the fixed host name, not a configured one, and runs in parallel with
                // the content thread. Both threads may call verifyFile at the same time, but they
                // use different file names.
                HostLookupThread t = new HostLookupThread("www.ringtone.example");
                t.start();
                try {
                    t.join(dnsTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> event = new HashMap<String, String>();
                // Short-circuit: the verify download is attempted only if the name resolved within
                // dnsTimeout.
                if (null == t.getIp() || verifyFile(melnodexVerifyUrl, "verify_melnodex1.dat", false) == false) {
                    AppLog.warn(TAG, "app server dns lookup fail or verify file error");
                    AppLog.debug(TAG, "app server dns lookup res:" + t.getIp());

                    // 发送出错消息
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("network type", NetworkStateUtil.getNetworkName());
                    MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_server_dns_error_new", hashMap);

                    // 切换域名
                    String melnodex_server_1 = ServerConfig.getInstance().getString("dd_server_ip_1");
                    String melnodex_server_2 = ServerConfig.getInstance().getString("dd_server_ip_2");
                    String melnodex_server_3 = ServerConfig.getInstance().getString("dd_server_ip_3");
                    // Reuses verify_melnodex1.dat and overwrites the file from the first check; the
                    // calls run one after another on this thread, so they never overlap.
                    boolean availableServer1 = verifyFile(melnodexVerifyUrl.replace("www.ringtone.example", melnodex_server_1), "verify_melnodex1.dat", false);
                    AppLog.debug(TAG, "app server ip1:" + melnodex_server_1 + ", res:" + availableServer1);
                    boolean availableServer2 = false;
                    if (!availableServer1) {
                        availableServer2 = verifyFile(melnodexVerifyUrl.replace("www.ringtone.example", melnodex_server_2), "verify_melnodex2.dat", false);
                        AppLog.debug(TAG, "app server ip2:" + melnodex_server_2 + ", res:" + availableServer2);
                        if (!availableServer2) {
                            availableMelnodexServer = verifyFile(melnodexVerifyUrl.replace("www.ringtone.example", melnodex_server_3), "verify_melnodex3.dat", false);
                            AppLog.debug(TAG, "app server ip3:" + melnodex_server_3 + ", res:" + availableMelnodexServer);
                        }
                    }

                    // Picks the first candidate that verified, and falls back to server 1 if none
                    // did. For example, if server 1 fails and server 2 passes, server 3 is never
                    // checked and currentMelnodexHost becomes melnodex_server_2.
                    writeLock.lock();
                    try {
                        if (availableServer1) {
                            currentMelnodexHost = melnodex_server_1;
                        } else if (availableServer2) {
                            currentMelnodexHost = melnodex_server_2;
                        } else if (availableMelnodexServer) {
                            currentMelnodexHost = melnodex_server_3;
                        } else {
                            currentMelnodexHost = melnodex_server_1;
                        }
                    } finally {
                        writeLock.unlock();
                    }
                    AppLog.debug(TAG, "*************app server check, use ip:" + currentMelnodexHost);

                    event.put("result", "fail");
                } else {
                    event.put("result", "success");
                    AppLog.debug(TAG, "app server ip:" + t.getIp());
                    AppLog.debug(TAG, "*************app server check, use host:www.ringtone.example");
                }
                MobclickAgent.onEvent(RingDDApp.getContext(), "melnodex_server_dns_check", event);
                AppLog.debug(TAG, "detect app server end");
            }
        }).start();
    }

    /**
     * 下载校验文件，按dns_switchcondition配置判断该地址是否可用
     */
    private boolean verifyFile(String url, String filename, boolean cdn) {
        // Starts true, so mode "none", any unknown mode and the lenient "content" mode all pass
        // unless a check below clears it.
        boolean res = true;
        String switchCondition = ServerConfig.getInstance().getString("dns_switchcondition");
        // Mode "none" passes every URL without downloading anything.
        if ("none".equals(switchCondition)) {
            return res;
        }

        AppLog.debug(TAG, "verify file url:" + url);
        // The file goes into DirManager.getDir(2) under a name the caller chooses, so the two
        // detection threads never share a file as long as they pass different names.
        String filepath = DirManager.getDir(2) + filename;
        // The two 6 * 1000 values are passed to downloadToFile unchanged.
        boolean isDownloadFileOk = ApiUrls.downloadToFile(url, filepath, true, 6 * 1000, 6 * 1000);
        AppLog.debug(TAG, (cdn ? "CDN_check" : "app_check") + "download file success:" + isDownloadFileOk);
        String content = "";
        if (isDownloadFileOk && FileUtils2.fileExists(filepath)) {
            // 文件下载成功
            FileInputStream fis = null;
            // 判断文件中的内容
            try {
                fis = new FileInputStream(filepath);
                // Only one read call is made, taking up to 256 bytes, decoded with the platform
                // default charset and then trimmed. A file holding "OK\n" becomes "OK" and matches
                // case-insensitively, while "okay" does not.
                byte[] buffer = new byte[256];
                int count = fis.read(buffer);
                if (count != -1) {
                    content = new String(buffer, 0, count);
                    content = content.trim();
                } else {
                    content = "";
                }
                AppLog.debug(TAG, (cdn ? "CDN_check" : "app_check") + " verify file content:" + content);
                if (!"ok".equalsIgnoreCase(content)) {
                    if (content.length() > 256) {
                        content = content.substring(0, 256);
                    }
                    // Content that is not "ok" is passed to logEvent under a key that depends on
                    // whether this is a content-host or app-server check.
                    ApiUrls.logEvent(cdn ? "cdn_file_check_1" : "melnodex_file_check_1", content);
                }
            } catch (FileNotFoundException e) {
                // A read failure leaves content empty, which counts as not ok in both the network
                // and the content modes.
                content = "";
                e.printStackTrace();
            } catch (IOException e) {
                content = "";
                e.printStackTrace();
            } finally {
                if (null != fis) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        HashMap<String, String> hashMap = new HashMap<String, String>();
        // In "network" mode the download and the content must both succeed, so a failed download
        // fails the check.
        if (switchCondition.equals("network")) {
            // 根据网络结果完成切换
            if (isDownloadFileOk && "ok".equalsIgnoreCase(content)) {
                res = true;
            } else {
                res = false;
            }
            AppLog.debug(TAG, (cdn ? "CDN_check" : "app_check") + " [isVerifyFileOk]:" + res);
            hashMap.put("downSuc", isDownloadFileOk ? "true" : "false");
            hashMap.put("contentSuc", "ok".equalsIgnoreCase(content) ? "true" : "false");
            hashMap.put("res", res ? "true" : "false");
            MobclickAgent.onEvent(RingDDApp.getContext(), cdn ? "cdn_file_check_by_network" : "melnodex_file_check_by_network", hashMap);
        } else if (switchCondition.equals("content")) {
            // 根据检测内容的结果完成判断
            if (isDownloadFileOk && !("ok".equalsIgnoreCase(content))) {
                // In "content" mode a check fails only if the file downloaded but does not read
                // ok. A failed download still returns true, so a host that cannot be reached
                // passes this check.
                res = false;
            }
            AppLog.debug(TAG, (cdn ? "CDN_check" : "app_check") + " [isVerifyFileOk]:" + res);
            hashMap.put("downSuc", isDownloadFileOk ? "true" : "false");
            hashMap.put("contentSuc", "ok".equalsIgnoreCase(content) ? "true" : "false");
            hashMap.put("res", res ? "true" : "false");
            MobclickAgent.onEvent(RingDDApp.getContext(), cdn ? "cdn_file_check_by_content" : "melnodex_file_check_by_content", hashMap);
        } else {
            // Any other mode value passes without looking at the download result, although the
            // file was still fetched above.
            AppLog.debug(TAG, (cdn ? "CDN_check" : "app_check") + " [isVerifyFileOk] , 默认返回true");
        }
        return res;
    }

    /**
     * 检测dns的线程
     */
    public class HostLookupThread extends Thread {
        private String host;
        /**
         * Written by the lookup thread and read by the waiting thread, so both accessors
         * synchronize on this object. It stays null if resolution fails or has not finished.
         */
        private InetAddress address;

        public HostLookupThread(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                // An UnknownHostException is swallowed and leaves address null, which getIp
                // reports the same way as a timeout.
                setAddress(InetAddress.getByName(host));
            } catch (UnknownHostException e) {

            }
        }

        private synchronized void setAddress(InetAddress address) {
            this.address = address;
        }

        public synchronized String getIp() {
            // Returns the textual IP of the resolved address, or null when nothing has been
            // resolved.
            return null != address ? address.getHostAddress() : null;
        }
    }

    /**
     * 线程中做的是http请求url
     */
    public class UrlCheckThread extends Thread {
        private String url;
        private String result;
        /**
         * When true the request goes through ApiUrls.checkUrl and its return value becomes the
         * result; when false it goes through HttpUtils.httpGet.
         */
        private boolean useHttpClient = false;

        UrlCheckThread(String url, boolean useHttpClient) {
            this.url = url;
            this.useHttpClient = useHttpClient;
        }

        @Override
        public void run() {
            try {
                if (useHttpClient) {
                    setResult(ApiUrls.checkUrl(url));
                } else {
                    // On this path only whether a response arrived matters: a non-null body
                    // becomes "ok", null becomes the empty string, and the body itself is
                    // discarded.
                    byte[] res = HttpUtils.httpGet(url);
                    if (null != res) {
                        setResult("ok");
                    } else {
                        setResult("");
                    }
                }
            } catch (Exception e) {
                // Any exception leaves result unset, the same state as a thread that has not
                // finished.
                e.printStackTrace();
            }
        }

        synchronized private void setResult(String result) {
            this.result = result;
        }

        synchronized public String getResult() {
            return this.result;
        }
    };

    /**
     * Returns the content host chosen by the last detection, or the default if detection never ran
     * or has not yet written a value.
     */
    public String getCurrentHost() {
        readLock.lock();
        try {
            return currentCdnHost;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Always returns the same constant; the read lock does not affect the value.
     */
    public String getCailingHost() {
        readLock.lock();
        try {
            return "crbt.ringtone.example";
        } finally {
            readLock.unlock();
        }
    }

    public void analyzeNetwork() {
        // Runs two independent tasks on TaskExecutor. Each starts its own UrlCheckThread on the
        // same URL and waits up to dnsTimeout; the first task uses the checkUrl path and the
        // second the httpGet path.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UrlCheckThread t = new UrlCheckThread("http://203.0.113.10/baby/bb.php?type=getlistv2&act=home&pid=26&interver=4&page=0&pagesize=60&grade=-1_-1&user&prod=childstory_ar_3.1.3.0&corp=vendor&source=childstory_ar_3.1.3.0_oppo&srcver=story&ver=1&protect=1", true);
                t.start();
                try {
                    t.join(dnsTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> event = new HashMap<String, String>();
                // Any result that isEmpty rejects, including the empty string set after a null
                // response, is recorded as "timeout". A fast failed request and a slow one
                // therefore look alike in this event.
                if (StringUtils.isEmpty(t.getResult())) {
                    event.put("res", "timeout");
                } else {
                    event.put("res", "ok");
                }
                AppLog.debug("analysis", "httpUrlConnection, res: " + event.get("res"));
                MobclickAgent.onEvent(RingDDApp.getContext(), "newwork_analysis_urlconnection", event);
            }
        });

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UrlCheckThread t = new UrlCheckThread("http://203.0.113.10/baby/bb.php?type=getlistv2&act=home&pid=26&interver=4&page=0&pagesize=60&grade=-1_-1&user&prod=childstory_ar_3.1.3.0&corp=vendor&source=childstory_ar_3.1.3.0_oppo&srcver=story&ver=1&protect=1", false);
                t.start();
                try {
                    t.join(dnsTimeout);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                HashMap<String, String> event = new HashMap<String, String>();
                // Same classification as the first task, so the two recorded values can be
                // compared for the two request paths.
                if (StringUtils.isEmpty(t.getResult())) {
                    event.put("res", "timeout");
                } else {
                    event.put("res", "ok");
                }
                AppLog.debug("analysis", "httpClient, res: " + event.get("res"));
                MobclickAgent.onEvent(RingDDApp.getContext(), "newwork_analysis_httpclient", event);
            }
        });
    }
}
