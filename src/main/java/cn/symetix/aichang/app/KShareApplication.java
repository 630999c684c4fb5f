/*
 * Holds a process-wide singleton that wraps the Android Application and shares services across the
 * app: a lazily built Volley request queue, package and metadata lookups, file downloads, the live
 * library check and a player facade. createInstance must run before getInstance or any method that
 * reaches mApp through the singleton. Player calls go through IntentPlayerEngine, which forwards
 * to mServicePlayerEngine once one is registered with setConcretePlayerEngine; when none is
 * registered, some calls start PlayerService with an action string and the rest do nothing. The
 * live library check first asks LibCheckRequest for file details, then reuses the stored file if
 * its length matches, and otherwise downloads it with DownloadTask.
 */
package cn.symetix.aichang.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import cn.symetix.aichang.player.PlayerEngine;
import cn.symetix.aichang.player.PlayerEngineListener;
import cn.symetix.aichang.player.PlayerService;
import cn.symetix.aichang.player.Playlist;
import cn.symetix.aichang.sdk.ACException;
import cn.symetix.aichang.utils.CommonUtil;
import cn.symetix.aichang.utils.FileUtils;
import cn.symetix.aichang.utils.ImageLoaderUtil;
import cn.symetix.aichang.utils.NetWorkUtil;
import cn.symetix.aichang.utils.ULog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garretra.kshare.requestobjs.ApiUrls;
import com.garretra.kshare.requestobjs.LibCheckRequest;
import com.garretra.kshare.requestobjs.SdkConfigRequest;
import com.garretra.kshare.requestobjs.ShareInfo;
import com.garretra.kshare.requestobjs.ToastErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class KShareApplication {
    public static final String TAG = "KShareApplication";
    /**
     * Only createInstance assigns this, and it is never cleared, so the first Application passed
     * in stays for the life of the process.
     */
    private static KShareApplication instance;
    private Application mApp;
    /**
     * Static, so one queue is shared by every caller; getRequestQueue builds it on first use.
     */
    private static RequestQueue mRequestQueue;
    public int playlist_mode = 0;
    public boolean selectWorkFragment = false;
    public static final int PLAY_ONLINE_LIST = 0;
    public static final int PLAY_DOWNLOAD_LIST = 1;

    /**
     * Set only when initData finishes without an exception, so checkLiveLib retries initData after
     * a failed run.
     */
    public boolean isInitData = false;

    /**
     * Facade handed to callers, built lazily by getPlayerEngineInterface.
     */
    private PlayerEngine mIntentPlayerEngine;
    /**
     * Concrete engine registered by the player service; while it is null, player calls fall back
     * to service intents or do nothing.
     */
    public PlayerEngine mServicePlayerEngine;

    /**
     * Written by IntentPlayerEngine.setListener and read back through fetchPlayerEngineListener.
     */
    private PlayerEngineListener mPlayerEngineListener;

    private Playlist mOnlinePlaylist;
    /**
     * Current playlist; getPlaylist replaces it with mOnlinePlaylist whenever it is null or empty.
     */
    private Playlist mPlaylist;

    public SdkConfigRequest mSdkConfig = null;
    public ShareInfo mNotifyConfig = null;

    /**
     * Kept here so the holder is still available when no service engine has been registered yet.
     */
    public SurfaceHolder mSurfaceHolder;

    // 直播需要的包
    public static final String LIVE_LIB_PATH = CommonUtil.getDownloadDir() + "livelib";
    // 分包检测
    LibCheckRequest mLibCheck = null;

    /**
     * Private, so createInstance is the only way to build the singleton.
     */
    private KShareApplication(Application app) {
        mApp = app;
    }

    /**
     * Throws rather than returning null, so callers must handle ACException until createInstance
     * has run.
     */
    public static KShareApplication getInstance() throws ACException {
        if (instance == null) {
            throw new ACException("not init context");
        } else {
            return instance;
        }
    }

    /**
     * Later calls are ignored once an instance exists, even if they pass a different Application
     * or null; a null argument throws only while no instance exists.
     */
    public static void createInstance(Application application) throws ACException {
        if (null == instance) {
            if (null != application) {
                instance = new KShareApplication(application);
            } else {
                throw new ACException("not init context");
            }

        }
    }

    public Application getApp() throws ACException {
        if (mApp == null) {
            throw new ACException("not init context");
        }
        return mApp;
    }

    /**
     * Scans the running processes for this process's pid and returns its name, or null when no
     * entry matches.
     */
    String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;

    }

    /**
     * Runs the setup steps in order; any exception is printed and leaves isInitData false. The
     * isApp flag is only logged.
     */
    public void initData(boolean isApp){
        ULog.d(TAG, "initData: " + isApp);
        try {
            ApiUrls.reset();
            ImageLoaderUtil.initImageLoader();

            CommonUtil.initKsharePath();
            Session.getSharedSession();
            NetWorkUtil.isNetworkState(mApp);
            ULog.d(TAG, "process: " + getCurProcessName(mApp));
            // Looked up a second time after logging, and may be null if the pid is not listed.
            String processName = getCurProcessName(mApp);
            if (processName != null) {
                processName.indexOf("aichangliveroom");
            }
            isInitData = true;
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Returns the installed versionName, or "0" when the PackageManager cannot be obtained (for
     * example mApp is null and the call throws) or the package is not found. The package name
     * comes from the singleton instance, not this object.
     */
    public String getAppPackInfo() {
        PackageManager manager;
        try {
            manager = mApp.getPackageManager();
        } catch (Exception e) {
            return "0";
        }
        try {
            PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Same lookup as getAppPackInfo but returns versionCode, with 0 as the fallback.
     */
    public int getAppPackCode() {
        PackageManager manager;
        try {
            manager = mApp.getPackageManager();
        } catch (Exception e) {
            return 0;
        }
        try {
            PackageInfo info = manager.getPackageInfo(instance.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns an empty string when no Application is held.
     */
    public String getPackageName() {
        if (mApp != null) {
            return mApp.getPackageName();
        }
        return "";
    }

    /**
     * Fixed channel string that does not depend on the installed package.
     */
    public static String getChannel() {
        return "melnodex";
    }

    /**
     * Fixed version string, unlike getAppPackInfo, which reads it from the installed package.
     */
    public static String getPackInfo() {
        return "7.2.0";
    }

    /**
     * Static, so it reads through the singleton; createInstance must have run first. Returns null
     * when the package is not found or carries no metadata.
     */
    public static Bundle getApplicationMetaData() {
        try {
            ApplicationInfo ai = instance.mApp.getPackageManager().getApplicationInfo(instance.mApp.getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {
                return ai.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public RequestQueue getRequestQueue() throws ACException {
        // lazy initialize the request queue, the queue instance will be
        // created when it is accessed for the first time
        if (mRequestQueue == null) {
            // Built with the Application context from getApp, so the queue is not tied to an
            // Activity.
            mRequestQueue = Volley.newRequestQueue(instance.getApp());
        }

        return mRequestQueue;
    }

    public void onDestroy() {
    }

    /**
     * An empty or null tag becomes TAG, so cancelPendingRequests(TAG) cancels every untagged
     * request. If getRequestQueue throws, the error is printed and the request is dropped.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        try {
            getRequestQueue().add(req);
        } catch (ACException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if no request has ever been queued, because the queue is built lazily.
     */
    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    private static final String DTAG = "ACDownload";
    /**
     * Fallback used when callers pass a null listener; it only logs each callback.
     */
    private DownloadListener mDefaultDownload = new DownloadListener() {

        @Override
        public void onStart() {
            ULog.d(DTAG, "onStart");
        }

        @Override
        public void onLoading(int progress) {
            ULog.d(DTAG, "process: " + progress);
        }

        @Override
        public void onError(String error) {
            ULog.d(DTAG, "error: " + error);
        }

        @Override
        public void onDownloaded(String path) {
            ULog.d(DTAG, "save file: " + path);
        }
    };

    /**
     * DownloadTask calls these on the main thread: onStart first, onLoading with a percentage,
     * then onDownloaded or onError when the task is not cancelled. checkDownloadLib also calls all
     * three directly when the file is already present.
     */
    public static interface DownloadListener {
        public void onStart();

        public void onLoading(int progress);

        public void onDownloaded(String savePath);

        public void onError(String error);
    }

    /**
     * doInBackground returns null on success and an error text otherwise; onPostExecute turns that
     * into the listener callback.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, String> {

        private String mSave;
        private String mUrl;
        private String mZipFile;
        private DownloadListener mListener;
        private boolean isGzip = false;

        public DownloadTask(String save, String url, DownloadListener listener, boolean isGzip) {
            mSave = save;
            mUrl = url;
            mListener = listener;
            this.isGzip = isGzip;
            // Gzip downloads land in this side file first, e.g. "livelib" becomes "livelib.z", and
            // are then decompressed into mSave.
            mZipFile = mSave + ".z";
        }

        @Override
        protected String doInBackground(Void... params) {
            int count = 0;
            InputStream input = null;
            HttpURLConnection connection = null;
            OutputStream output = null;
            try {
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                // connection
                connection.connect();

                // check
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // A non-200 reply is reported as text, e.g. "Server returned HTTP 404 Not
                    // Found", and nothing is written.
                    return "Server returned HTTP " + connection.getResponseCode() + " "
                            + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Compressed payloads go to the side file so mSave receives only decompressed
                // bytes.
                if (isGzip){
                    output = new FileOutputStream(mZipFile);
                } else {
                    output = new FileOutputStream(mSave);
                }

                byte data[] = new byte[4096];
                long total = 0;
                int progress = 0;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        // Returning after cancel makes AsyncTask call onCancelled instead of
                        // onPostExecute, so the listener gets no final callback.
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) { // only if total length is known
                        // total is a long, so total * 100 cannot overflow int; e.g. 2048 of 8192
                        // bytes gives 25.
                        progress = (int) (total * 100 / fileLength);
                        publishProgress(progress);
                    }
                    output.write(data, 0, count);
                }
                if (isGzip){
                    // Closed before reopening so every written byte is in the file when the gzip
                    // stream reads it.
                    output.close();
                    FileInputStream fin = new FileInputStream(mZipFile);
                    GZIPInputStream gzin = new GZIPInputStream(fin);
                    FileUtils.streamToFile(mSave, gzin, false);
                }
            } catch (Exception e) {
                // Any failure, including bad gzip data, is reported to the listener as the
                // exception text.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Null signals success to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means success; with a null listener neither branch calls anything.
            if (result == null && mListener != null) {
                mListener.onDownloaded(mSave);
            } else {
                if (mListener != null) {
                    mListener.onError(result);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mListener != null) {
                mListener.onLoading(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onStart();
            }
        }

    }

    /**
     * Points to librtmp_jni.so inside the app-private "libs" directory, which getDir creates if
     * needed; returns null without an Application.
     */
    public String getLiveLibPath() {
        if (mApp == null) {
            return null;
        }
        File rootPath = mApp.getDir("libs", Context.MODE_PRIVATE);
        File lib = new File(rootPath, "librtmp_jni.so");
        return lib.getAbsolutePath();
    }

    /**
     * Needs a parsed check result, since size 0 means nothing usable was returned. A file already
     * at LIVE_LIB_PATH whose length equals originalSize is reported at once, with progress 100,
     * without downloading again.
     */
    private void checkDownloadLib(DownloadListener listener) {
        if (mLibCheck == null || mLibCheck.size == 0) {
            return;
        }

        File down = new File(LIVE_LIB_PATH);
        if (listener == null) {
            listener = mDefaultDownload;
        }
        if (down.exists() && down.length() == mLibCheck.originalSize) {
            // 文件已存在
            listener.onStart();
            listener.onLoading(100);
            listener.onDownloaded(LIVE_LIB_PATH);
        } else {
            // 需要下载文件
            downloadLib(listener);
        }
    }

    // 检测直播库是否存在
    public boolean hasLiveLib() {
        // Checks the .so in the private libs directory, not the downloaded file at LIVE_LIB_PATH.
        File lib = new File(getLiveLibPath());
        if (lib.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Stays false until a check result exists, even if a file is already at LIVE_LIB_PATH.
     */
    public boolean hasDownloadLib() {
        File down = new File(LIVE_LIB_PATH);
        return mLibCheck != null && down.exists() && down.length() == mLibCheck.originalSize;
    }

    private void downloadLib(DownloadListener listener) {
        if (mLibCheck == null || mLibCheck.size == 0) {
            return;
        }

        if (listener == null) {
            listener = mDefaultDownload;
        }
        // Downloads from the URL in the check result; the zipped flag decides whether the payload
        // is gunzipped.
        new DownloadTask(LIVE_LIB_PATH, mLibCheck.file, listener, mLibCheck.zipped).execute();
    }

    /**
     * A non-empty earlier result is reused. Otherwise a new request is sent, and a reply that
     * parses to size 0 calls onError and leaves mLibCheck at size 0, so the next call sends
     * another request.
     */
    public void checkLiveLib(final DownloadListener listener) {
        if (!isInitData)
            initData(false);
        if (mLibCheck != null && mLibCheck.size != 0) {
            // 已经检测过了
            checkDownloadLib(listener);
            return;
        }
        // Assigned before the request is sent so the callback parses into the same object that
        // later checks read.
        mLibCheck = new LibCheckRequest();
        mLibCheck.setListener(new ToastErrorListener() {

            @Override
            public void onResponse(JSONObject response) {
                mLibCheck.parseResult(response);
                ULog.d(DTAG, "response: " + response);
                if (mLibCheck.size == 0) {
                    if (listener != null) {
                        listener.onError("未知错误");
                    }
                } else {
                    checkDownloadLib(listener);
                }
            }
        });
        mLibCheck.requestCheck();
    }

    public void downloadFile(String url, String save, DownloadListener listener) {
        if (listener == null) {
            listener = mDefaultDownload;
        }
        // Plain downloads never use the gzip path.
        new DownloadTask(save, url, listener, false).execute();
    }

    public void setConcretePlayerEngine(PlayerEngine engine) {
        mServicePlayerEngine = engine;
    }

    /**
     * Always returns the same facade, creating it on first use.
     */
    public PlayerEngine getPlayerEngineInterface() {
        if (mIntentPlayerEngine == null) {
            mIntentPlayerEngine = new IntentPlayerEngine();
        }
        return mIntentPlayerEngine;
    }

    public void setPlayerEngineListener(PlayerEngineListener listener) {
        getPlayerEngineInterface().setListener(listener);
    }

    public void setPlayerSurfaceHolder(SurfaceHolder surfaceHolder){
        getPlayerEngineInterface().setPlayerSurfaceHolder(surfaceHolder);
    }

    public PlayerEngineListener fetchPlayerEngineListener() {
        return mPlayerEngineListener;
    }

    /**
     * e.g. after openPlaylist with an empty list, this returns the online playlist and stores it
     * as the current one.
     */
    public Playlist getPlaylist() {
        if (mPlaylist == null || mPlaylist.size() == 0) {
            mPlaylist = getOnlinePlaylist();
        }
        return mPlaylist;
    }

    public Playlist getOnlinePlaylist() {
        if (mOnlinePlaylist == null) {
            mOnlinePlaylist = new Playlist();
        }
        return mOnlinePlaylist;
    }

    /**
     * Does not touch mPlaylist; getPlaylist switches to the new list only while the current one is
     * null or empty.
     */
    public void setOnlinePlaylist(Playlist list){
        this.mOnlinePlaylist = list;
    }

    public void setPlaylistMode(int mode) {
    }

    /**
     * Forwards to the registered engine when there is one; next, play and prev otherwise start
     * PlayerService so the service can handle them.
     */
    private class IntentPlayerEngine implements PlayerEngine {

        public IntentPlayerEngine() {
        }

        @Override
        public void next() {
            if (mServicePlayerEngine != null) {
                // Hands the engine the current playlist first if it has none.
                playlistCheck();
                mServicePlayerEngine.next();
            } else {
                startAction("next");
            }
        }

        @Override
        public void openPlaylist(Playlist list) {
            // Stored even without an engine so playlistCheck can pass it on later.
            mPlaylist = list;
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.openPlaylist(list);
            }
        }

        @Override
        public void pause() {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.pause();
            }
        }

        @Override
        public boolean isPlaying() {
            if (mServicePlayerEngine == null)
                return false;
            return mServicePlayerEngine.isPlaying();
        }

        @Override
        public void play() {
            if (mServicePlayerEngine != null) {
                playlistCheck();
                mServicePlayerEngine.play();
            } else {
                startAction("play");
            }
        }

        @Override
        public void prev() {
            if (mServicePlayerEngine != null) {
                playlistCheck();
                mServicePlayerEngine.prev();
            } else {
                startAction("prev");
            }
        }

        @Override
        public void setListener(PlayerEngineListener listener) {
            mPlayerEngineListener = listener;
            // Sends "bind_listener" when an engine exists or a listener is set; clearing the
            // listener with no engine sends nothing.
            if (mServicePlayerEngine != null || mPlayerEngineListener != null) {
                startAction("bind_listener");
            }
        }

        @Override
        public void skipTo(int index) {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.skipTo(index);
            }
        }

        @Override
        public Playlist getPlaylist() {
            return KShareApplication.this.getPlaylist();
        }

        @Override
        public void stop() {
            // Always goes through the service intent, even when an engine is registered.
            startAction("stop");
        }

        private void startAction(String action) {
            // Without an Application no intent can be built, so the action is dropped.
            if (mApp == null) {
                return;
            }
            Intent intent = new Intent(mApp, PlayerService.class);
            intent.setAction(action);
            mApp.startService(intent);
        }

        /**
         * Reads mPlaylist directly, not getPlaylist, so no online fallback applies, and the
         * engine's own playlist is never replaced.
         */
        private void playlistCheck() {
            if (mServicePlayerEngine != null && mServicePlayerEngine.getPlaylist() == null
                    && mPlaylist != null) {
                mServicePlayerEngine.openPlaylist(mPlaylist);
            }
        }

        @Override
        public void setPlaybackMode(Playlist.PlaylistPlaybackMode mode) {
            // Uses mPlaylist directly, so a playlist must have been set through openPlaylist or
            // getPlaylist first.
            mPlaylist.setPlaylistPlaybackMode(mode);
        }

        @Override
        public Playlist.PlaylistPlaybackMode getPlaybackMode() {
            return mPlaylist.getPlaylistPlaybackMode();
        }

        @Override
        public void forward(int millis) {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.forward(millis);
            }
        }

        @Override
        public void rewind(int millis) {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.rewind(millis);
            }
        }

        @Override
        public void prevList() {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.prevList();
            }
        }

        @Override
        public void seekToPosition(int millis) {
            if (mServicePlayerEngine != null) {
                mServicePlayerEngine.seekToPosition(millis);
            }
        }

        @Override
        public int getDuration() {
            if (mServicePlayerEngine != null) {
                return mServicePlayerEngine.getDuration();
            }
            // Reports 0 while no engine is registered.
            return 0;
        }

        @Override
        public boolean isPausing() {
            if (mServicePlayerEngine == null)
                return false;
            return mServicePlayerEngine.isPausing();
        }

        @Override
        public void setPlayerSurfaceHolder(SurfaceHolder surfaceHolder){
            // Saved on the outer object before forwarding, so the holder survives until an engine
            // exists.
            KShareApplication.this.mSurfaceHolder = surfaceHolder;
            if (mServicePlayerEngine != null){
                mServicePlayerEngine.setPlayerSurfaceHolder(surfaceHolder);
            }
        }

        @Override
        public MediaPlayer getMyCurrentMedia() {
            if (mServicePlayerEngine != null){
                return mServicePlayerEngine.getMyCurrentMedia();
            }
            return null;
        }
    }

    public boolean hasInstallAc() {
        // Checks for one fixed package name.
        return isInstalled(mApp, "cn.symetix.aichang");
    }

    /**
     * 检查手机上是否安装了指定的软件
     *
     * @param packageName：应用包名
     */
    private boolean isInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Lists all installed packages and compares names ignoring case; context must not be null.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < packages.size(); i++) {
            String name = packages.get(i).packageName;
            if (name.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }
}
