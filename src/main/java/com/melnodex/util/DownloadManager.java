/*
 * Stores ring download records in the SQLite table ringtoneduoduo_resourcetable_3 through a single
 * shared helper, and downloads ring audio on background DownloadTask threads. startDownload looks
 * up the record for a rid, cancels other tasks, creates or resets the record, and starts a task
 * when the file is not complete. The task picks a source URL, opens a ranged HTTP connection that
 * resumes from the stored byte count, and writes the body into the record's path. Along the way it
 * reports start, progress, completion, cancel or a negative failure code to the shared listener
 * list, and it persists the sizes through updateSongInfo. Every database method locks on the TAG
 * string, while runningTasks is locked on its own monitor. When an older download table exists,
 * the constructor starts RenameTableThread, which moves those rings' files to name-based paths and
 * then drops the old table.
 */
package com.melnodex.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingUrlInfo;
import com.melnodex.base.bean.SongInfo;
import com.melnodex.base.bean.LoginInfo;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.player.PlayerService;
import com.melnodex.util.chinatelecom.ChinaTelecomUtils;
import com.melnodex.util.chinaunicom.ChinaUnicomUtils;
import com.melnodex.util.cucc.RingByIdResult;
import com.melnodex.util.model.RingStatusResult;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.melnodex.modules.ModuleRegistry;
import shared.core.app.listener.RingStateListener;
import android.util.Log;
import app.util.log.Logger;

public class DownloadManager extends SQLiteOpenHelper {

    /**
     * Created lazily in getInstance under the TAG lock; every later caller gets this same object.
     */
    private static DownloadManager sInstance;
    /**
     * Rid of the most recent startDownload call; removeStaleRecords keeps the record and file for
     * this rid.
     */
    private static int               lastRequestedRid=0;

    /**
     * Context passed to getInstance on its first call; contexts passed on later calls are ignored.
     * It is used for online config, preferences, contacts and string resources.
     */
    private Context context;

    private static final String TAG = DownloadManager.class.getSimpleName();
    //每首歌下载时的回调
    private ArrayList<RingStateListener> listeners;
    /**
     * Maps a rid to the task most recently registered for it, and is locked on the map itself. A
     * task registers itself when run begins and removes itself only while it is still the mapped
     * value, so a newer task for the same rid keeps its entry.
     */
    private HashMap<Integer, DownloadTask> runningTasks;
    /**
     * Used only as the initial capacity of runningTasks.
     */
    private int initialCapacity=10;

    /**
     * Negative codes are failures that notifyListeners passes to onDownloadFailed. The
     * non-negative ones select the other callbacks: 0 for cancel, 1 for the start notice sent once
     * the connection is open, 2 for each progress step and 3 for completion.
     */
    private static int CODE_ERROR=-1;
    private static int CODE_GET_URL_FAILED=-2;
    private static int CODE_LINK_PARSE_FAILED=-4;
    private static int CODE_BAD_FORMAT=-5;
    private static int CODE_UNKNOWN_HOST=-6;
    private static int CODE_INDEX_OUT_OF_BOUNDS=-7;
    private static int CODE_MALFORMED_URL=-8;
    private static int CODE_IO_ERROR=-9;
    private static int CODE_HTTP_STATUS_ERROR = -10;
    private static int CODE_NULL_POINTER = -11;
    private static int CODE_EXCEPTION = -14;
    private static int CODE_NO_SPACE = -16;
    /**
     * Also used as the errorCode of the DownloadException that getAntiStealingLink throws when it
     * sees the task cancelled after its server call.
     */
    private static int CODE_CANCEL=0;
    private static int CODE_FINISHED=1;
    private static int CODE_PROGRESS=2;
    private static int CODE_COMPLETE=3;

    /**
     * Maximum number of characters kept from "name_artist" before the string-resource prefix is
     * added in buildFileName.
     */
    private static final int FILE_PREFIX_LENGTH_LIMIT=100;
    /**
     * Byte budget for the UTF-8 base file name, 250 bytes. The "." and the format extension are
     * appended after it is truncated.
     */
    private static final int FILENAME_LENGTH_LIMIT = 255 - 5;

    /**
     * Carries one of the CODE_ values out of buildConnection, getAntiStealingLink and
     * chooseDownloadLink; run passes errorCode straight to notifyListeners.
     */
    private class DownloadException extends Exception {
        int errorCode;
        public DownloadException(int code){
            super();
            errorCode=code;
        }
    }

	/**
	 * A chosen source with its format and bitrate. allowFallback is true for links taken from the
	 * song's own fields and false for anti-steal links. run retries with a fresh anti-steal link
	 * only when the first connection fails and this flag is true.
	 */
	private class DownloadLink {
		String url;
		String format;
		int bitrate;
		// 是否允许下载失败后的重试
		boolean allowFallback;
		
		public DownloadLink(String url, String format,int bitrate, boolean allowFallback) {
			super();
			this.url = url;
			this.format = format;
			this.bitrate = bitrate;
			this.allowFallback = allowFallback;
		}
		
	}
    /**
     * Optional. When set, it supplies the list id for the anti-steal query, and removeStaleRecords
     * uses it to skip the rid that is now playing. reset clears it.
     */
    private PlayerService player=null;
    /**
     * One thread per download attempt. It holds the same SongInfo object that startDownload
     * returns to its caller, and it reads that object's ids, links, format and downSize to decide
     * where to fetch from and at which byte offset to resume.
     */
    private class DownloadTask extends Thread {

        private final String TAG = DownloadTask.class.getSimpleName();

        private SongInfo song=null;
        /**
         * Set from other threads through setCancelled and checked between steps and after each
         * buffer write. Once it is true, notifyListeners skips all listener callbacks but still
         * persists sizes for cancel, start and complete.
         */
        private boolean  cancelled=false;
        /**
         * Read through isFinished by startDownload, which cancels a task for another rid only when
         * this returns true; it starts true.
         */
        private boolean  finished=true;
        /**
         * These strings are the "res" values that logRingDownEvent attaches to its analytics
         * event.
         */
        private String   RESULT_SUCCESS="success";
        private String   RESULT_NO_NETWORK="no_network";
        private String   RESULT_GET_URL_FAILED="get_url_failed";
        private String   RESULT_BUILD_CONNECTION_FAILED="build_connection_failed";
        private String   RESULT_FILE_NOT_FOUND="ringdown_fail_file_not_found";
        private String   RESULT_IO_EXCEPTION="ringdown_fail_io_exception";
        private String   RESULT_NO_SPACE="ringdown_fail_disk_io_no_space";

        public DownloadTask(SongInfo data){
            song=data;
        }

        /**
         * 根据url建立http连接。
         * @param url
         * @return 建立好的连接对象；如果建立连接失败或状态码错误，则抛出DownloadException。
         */
		private HttpURLConnection buildConnection(String url) throws DownloadException {
            // Resume offset. With downSize 40000 the request carries "bytes=40000-", asking only
            // for the bytes after what is already on disk.
            int start_pos=song.downSize;
			Logger.debug(TAG, "buildConnection, url = " + url);
			int ret_code = 0;
			String eventName = null;
			// Only URLs containing both "soldaren" and "cdnring" produce per-host connection
			// events, keyed by cdnEventKey, each with a "res" entry naming the outcome.
			boolean isNewCdnStyle = false;
            if(!StringUtils.isEmpty(url)){
            	if(url.contains("soldaren") && url.contains("cdnring")){
					isNewCdnStyle = true;
            		eventName = cdnEventKey(url);
            	}
            }
			HashMap map = new HashMap<String, String>();
			HttpURLConnection connection;
            try {
                URL url_main = new URL(url);
                connection = (HttpURLConnection)url_main.openConnection();
                // The connect timeout comes from the online config key "connect_time_out" in
                // seconds. When that value cannot be parsed it defaults to 8, giving 8000 ms.
                connection.setConnectTimeout(
                        IntParser.parseInt(
                                OnlineConfigAgent.getInstance().getConfigParams(context, "connect_time_out"),
                                8
						) * 1000);
                connection.setRequestProperty("RANGE", "bytes=" + start_pos + "-" );
                connection.connect();
                ret_code = connection.getResponseCode();
			} catch (UnknownHostException uhe) {
				Logger.debug(TAG, "downloadSong("+song.rid+"): UnknownHostException!");
				reportConnectionError(url, "", "", -1, Log.getStackTraceString(uhe));

				if (isNewCdnStyle) {
					map.put("res", "UnknownHostException");
					MobclickAgent.onEvent(RingDDApp.getContext(), eventName, map);
				}

				throw new DownloadException(CODE_UNKNOWN_HOST);
			} catch (IndexOutOfBoundsException e) {
				Logger.debug(TAG, "downloadSong("+song.rid+"): IndexOutOfBoundsException!");
				reportConnectionError(url, "", "", -1, Log.getStackTraceString(e));

				if (isNewCdnStyle) {
					map.put("res", "IndexOutOfBoundsException");
					MobclickAgent.onEvent(RingDDApp.getContext(), eventName, map);
				}
				throw new DownloadException(CODE_INDEX_OUT_OF_BOUNDS);
			} catch (MalformedURLException e) {
				Logger.debug(TAG, "downloadSong("+song.rid+"): MalformedURLException!");
				reportConnectionError(url, "", "", -1, Log.getStackTraceString(e));

				if (isNewCdnStyle) {
					map.put("res", "MalformedURLException");
					MobclickAgent.onEvent(RingDDApp.getContext(), eventName, map);
				}
				throw new DownloadException(CODE_MALFORMED_URL);

			} catch (IOException e) {
				Logger.debug(TAG, "downloadSong("+song.rid+"): IOException!" + Log.getStackTraceString(e));
				reportConnectionError(url, "", "", -1, Log.getStackTraceString(e));

				if (isNewCdnStyle) {
					map.put("res", "IOException");
					MobclickAgent.onEvent(RingDDApp.getContext(), eventName, map);
				}
				throw new DownloadException(CODE_IO_ERROR);
			} catch( NullPointerException e) {
				Logger.debug(TAG, "downloadSong("+song.rid+"): Null Pointer Exception!");
				reportConnectionError(url, "", "", -1, Log.getStackTraceString(e));

				if (isNewCdnStyle) {
					map.put("res", "NullPointerException");
					MobclickAgent.onEvent(RingDDApp.getContext(), eventName, map);
				}

				throw new DownloadException(CODE_NULL_POINTER);
			}

			Logger.debug(TAG, "downloadSong("+song.rid+"): http status code = "+ret_code + " ,url = " + url);
			// Any 2xx status passes, which includes 206 for a ranged request. A negative value
			// also passes; HttpURLConnection returns -1 when the reply is not valid HTTP. Any
			// other status, such as 404 or 416, is reported and ends in CODE_HTTP_STATUS_ERROR.
			if((ret_code>=200&&ret_code<300) || ret_code<0) {

				if (isNewCdnStyle) {
					map.put("res", "success");
					MobclickAgent.onEvent(RingDDApp.getContext(), eventName, map);
				}

				return connection;
			}

			Logger.debug(TAG, "downloadSong(" + song.rid + "): http status code error!");
			reportConnectionError(url, "", "", ret_code, "status code error!");

			if (isNewCdnStyle) {
				map.put("res", "StatusCodeError");
				map.put("code", ret_code+"");
				MobclickAgent.onEvent(RingDDApp.getContext(), eventName, map);
			}

			throw new DownloadException(CODE_HTTP_STATUS_ERROR);
        }

        /**
         * Asks the ring server for a download link using rid, network type, wanted format,
         * bitrate, source list id, failure reason and current host. The reply must be three
         * tab-separated fields, bitrate, format and URL. For example "128000\tmp3\t<url>" gives
         * bitrate 128000 and format "mp3".
         */
        private DownloadLink getAntiStealingLink(int network_type,
                String fail_reason) throws DownloadException {
			int rid = song.rid;
			int bitrate_song = song.bitrate;
			// A bitrate of 0 means none is known yet and is sent as an empty br parameter.
			String bitrate = ((bitrate_song == 0) ? "" : bitrate_song + "");
			String from = (player != null) ? player.getListId() : "";

			String paraString = "&rid=" + rid + "&network=" + network_type
					+ "&fmt=" + song.format + "&br=" + bitrate + "&from="
					+ from + "&reason=" + fail_reason+"&cdn="+ServerHost.getInstance().getCurrentHost();

            String res = RingServerApi.getAntiStealUrl(paraString);
            if (StringUtils.isEmpty(res)) {
                Logger.error(TAG, "getAntiStealingLink: (" + rid
                        + "): fail to get ring URL 1.");
                throw new DownloadException(CODE_GET_URL_FAILED);
            }
            // Checked after the server round trip so a task cancelled while waiting stops here;
            // run forwards CODE_CANCEL to notifyListeners.
            if(cancelled){
                Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): Cancel 1.");
                throw new DownloadException(CODE_CANCEL);
            }
            Logger.debug(TAG, "getAntiStealingLink: (" + rid + ") return res:"
                    + res);
            // With limit 0, split drops trailing empty strings, so a reply ending in a tab has
            // fewer than three tokens and is rejected as CODE_LINK_PARSE_FAILED.
            String tokens[] = res.split("\t", 0);
            if (tokens.length != 3) {
                Logger.error(TAG, "getAntiStealingLink: (" + rid
                        + "): fail to get ring URL 3. ");
                DeviceInfo
                        .reportError("get AntiStealingLink failure!\nparaString = "
                                + paraString + "\nreturn content = " + res);
                throw new DownloadException(CODE_LINK_PARSE_FAILED);
            }

			Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): bitrate ="
					+ tokens[0]);
			Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): format ="
					+ tokens[1]);
			Logger.debug(TAG, "getAntiStealingLink: (" + rid + "): url ="
					+ tokens[2]);

            // IntParser returns the default 0 for text it cannot parse, so both a zero and a
            // non-numeric bitrate end as CODE_BAD_FORMAT.
            int nBitRate = IntParser.parseInt(tokens[0], 0);
            if (nBitRate == 0) {
                Logger.error(TAG, "getAntiStealingLink(" + rid
                        + "): fail to get ring URL 4. ");
                DeviceInfo.reportError("parse Error! NumberformatException."
                        + res);
                throw new DownloadException(CODE_BAD_FORMAT);    
            }

            String format = tokens[1].toLowerCase();
            // The served format must equal the requested one, ignoring case; for example "AAC" for
            // a song wanting "aac" passes, while "mp3" does not.
            if (song.format.compareToIgnoreCase(format) != 0) {
                Logger.error(TAG, "getAntiStealingLink: (" + rid
                        + "), mData.format:" + song.format);
                DeviceInfo
                        .reportError("format error! \n paraString = "
                                + paraString + "\nreturn content = " + res);
                throw new DownloadException(CODE_BAD_FORMAT);
            }

            String ring_uri = tokens[2];

            return new DownloadLink(ring_uri, format, nBitRate, false);
        }

		/**
		 * Analytics event key for connection results, "cdn_build_connection_" followed by the host
		 * label from extractCdnHost.
		 */
		private String cdnEventKey(String url) {
			return "cdn_build_connection_"+extractCdnHost(url);
		}

		private String extractCdnHost(String url) {
			if(StringUtils.isEmpty(url)){
				return "";
			}
			try{
				return url.substring(url.indexOf("//") + 2, url.indexOf("."));
			}catch (Exception ex){
				return ServerHost.getInstance().getCurrentHost().split(".")[0];
			}
		}

        /**
         * 选择下载链接，干活的就这里。
         * @param network_type
         * @param anti_steal_mode true: 直接获取防盗链，false: 优先使用歌曲自带的链接
         */
		private DownloadLink chooseDownloadLink(int network_type, boolean anti_steal_mode) throws DownloadException {
            
            // True is used only by run's retry after a failed connection, which is why the reason
            // sent is "failconnect".
            if (anti_steal_mode) {
                return getAntiStealingLink(network_type, "failconnect");
            } else {
                // A non-empty format other than mp3 takes this branch. AAC uses the HQ link when
                // network_type is 2 and the normal AAC link otherwise. Any other format, or an AAC
                // song lacking that link, falls through to an anti-steal link with reason
                // "nolink". A null or empty format goes to the mp3 branch.
                if (song.format != null && !song.format.equalsIgnoreCase("mp3") && song.format.length() != 0) { // aac qcp wma
                	if(song.format.equalsIgnoreCase("aac")){
						if(network_type == 2){
							if(song.hasHqAacUrl()){
								return new DownloadLink(song.getHqAacUrl(), "aac", song.getHqAacBitrate(), true);
							}
						}else{
							if(song.hasAacUrl()){
								return new DownloadLink(song.getAacUrl(), "aac", song.getAacBitrate(), true );
							}
						}
                	}
                	
                    return getAntiStealingLink(network_type, "nolink");
                } else { // mp3
                    // Order for mp3: the song's own mp3 URL, then backupMp3Url at a fixed 128000
                    // bitrate, then an anti-steal link with reason "wantmp3". Both direct links
                    // allow a fallback retry.
                    if (song.hasMp3Url()) {
                        return new DownloadLink(song.getMp3Url(), "mp3", song.getMp3Bitrate(), true );
                    } else { 
                        if (song.backupMp3Url.equals("") == false) { 
                                    // 如果歌曲本来是mp3的，现在最好也下载mp3的
                            return new DownloadLink(song.backupMp3Url, "mp3", 128000, true );
                        } else {
                            return getAntiStealingLink(network_type, "wantmp3");
                        }
                    }
                }
            }
        }

        /**
         * Dispatches a code to the listeners, and to the database for some codes. Start
         * (CODE_FINISHED) and complete always write the sizes through updateSongInfo. Cancel
         * writes only when the task really was cancelled and some size is known. While cancelled
         * is true, every listener callback is skipped.
         */
        private void notifyListeners(ArrayList<RingStateListener> dllisteners, SongInfo data, int code){
            if(dllisteners!=null){
                if(code<0){
                    if(cancelled==false){
                        for (RingStateListener dllistener : dllisteners) {
                            dllistener.onDownloadFailed(data, code);
                        }
                    }
                }else if(code==CODE_CANCEL){
                    if(cancelled==false){
                        for (RingStateListener dllistener : dllisteners) {
                            dllistener.onDownloadCanceled(data);
                        }
                    }else{
                        // For example, a task cancelled after writing 30000 of 100000 bytes stores
                        // downSize 30000, and the next startDownload resumes from that offset.
                        if(data.totalSize>0||data.downSize>0){
                            updateSongInfo(data);
                        }
                    }
                }else if(code==CODE_PROGRESS){
                    if(cancelled==false){
                        for (RingStateListener dllistener : dllisteners) {
                            dllistener.onDownloadProgress(data);
                        }
                    }
                }else if(code==CODE_COMPLETE){
                    updateSongInfo(data);
                    if(cancelled==false){
                        for (RingStateListener dllistener : dllisteners) {
                            dllistener.onDownloadComplete(data);
                        }
                    }
                }else if(code==CODE_FINISHED){
                    updateSongInfo(data);
                    if(cancelled==false){
                        for (RingStateListener dllistener : dllisteners) {
                            dllistener.onDownloadStart(data);
                        }
                    }
                }
            }
        }

        /**
         * Sends one analytics event named CONNECTION_ERROR.
         */
        private void reportConnectionError(String url, String str1, String str2, int code, String msg){
			MobclickAgent.onEvent(RingDDApp.getContext(), "CONNECTION_ERROR");
        }

		/**
		 * Sends a "ring_down_<host>" analytics event with the given result, but only for CDN-style
		 * URLs. An empty URL returns at once, so calls made with "" send nothing. The host label
		 * stays "error" if extracting it throws.
		 */
		private void logRingDownEvent(String res, String url){
			if(StringUtils.isEmpty(url)){
				return;
			}
			boolean isNewCdnStyle = false;
			if (url.contains("soldaren") && url.contains("cdnring")) {
				isNewCdnStyle = true;
			}
			if(isNewCdnStyle){
				String host = "error";
				if(StringUtils.isEmpty(url)){
					host = ServerHost.getInstance().getCurrentHost().split(".")[0];
				}else{
					try{
						host = url.substring(url.indexOf("//") + 2, url.indexOf("."));
					}catch (Exception ex){

					}
				}

				HashMap map = new HashMap<String, String>();
				map.put("res", res);
				Logger.debug(TAG, "logRingDown, key:ring_down_"+host+", res:"+res);
				MobclickAgent.onEvent(RingDDApp.getContext(), "ring_down_"+host, map);
			}
		}

        /**
         * The identity check keeps a newer task that has replaced this one for the same rid in the
         * map.
         */
        private void removeFromRunning(){
            synchronized (runningTasks) {
                if (runningTasks.get(song.rid) == this) {
                    runningTasks.remove(song.rid);
                }
            }
        }

        public boolean isFinished(){
            return finished;
        }

        public void setCancelled(boolean cancel) {
            cancelled=cancel;
        }

        /**
         * Drives one download: registers itself, waits for an earlier same-rid task, picks a
         * source, connects with one retry, then streams the body to the file. Every exit path
         * calls removeFromRunning and reports exactly one terminal code to notifyListeners, except
         * that success sends progress codes followed by complete.
         */
        @Override
        public void run() {

            Logger.debug(TAG, "begin running.");
            int songid=song.rid;
            DownloadTask upper_task=null;
            // Registers itself at once, so a later task for the same rid sees this one as the task
            // it must wait for.
            synchronized (runningTasks) {
                if(runningTasks.containsKey(songid)){
                    upper_task = runningTasks.get(songid);
                }
                runningTasks.put(songid, this);
            }

            Logger.debug(TAG, "run: 1");
            //如果同Id的upper task存在，则等待upper结束或Cancel
            if (upper_task != null) {
                while (upper_task.isAlive()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            Logger.debug(TAG, "run: 2");

            // Read only after the wait, so it reflects whatever the earlier task left in
            // song.downSize. Every size reported later is this offset plus the bytes read in this
            // run.
            int origfilesize=song.downSize;
            int bitrate=song.bitrate;
            String format="";
            String name=song.name;
            String artist=song.artist;
            String ring_uri="";
            if(cancelled){
                Logger.debug(TAG, "downloadSong("+songid+"): Cancel 1.");
                notifyListeners(listeners, new SongInfo(name, artist, songid, origfilesize, -1, bitrate, "", ""), CODE_CANCEL);
                removeFromRunning();
                return;
            }
            
            // A network type of 0 is treated as no connection; the task fails with CODE_ERROR (-1)
            // before any server call.
            int network_type = RingServerApi.getNetworkType();
			if (network_type == 0) {
                Logger.debug(TAG, "downloadSong("+songid+"): network is unavailable.");
                SongInfo song_fail=new SongInfo(name, artist, songid, origfilesize, -1, bitrate, "", "");
                notifyListeners(listeners, song_fail, CODE_ERROR);
                removeFromRunning();
                logRingDownEvent(RESULT_NO_NETWORK, "");
                return;
            }

            DownloadLink download_link = null;
            // 连接失败后是否重新获取移动/电信彩铃链接
            boolean mobile_detect = false;
            boolean ctcm_detect = false;

			// The source is chosen in this order: the cm ring when its state is 0 and its id is
			// non-empty, then the ct ring on the same test, then the cu ring only when the song
			// has no own source and no backup mp3, and otherwise the song's own links. Carrier
			// branches leave download_link null, so a failed connection re-queries the carrier
			// rather than the anti-steal server.
			if (song.cmRingState == 0 && !song.cmRingId.equals("")) {
				// 使用移动缓冲铃音资源
				ring_uri = null;
				Logger.debug(TAG, "缓冲移动彩铃资源， url:" + ring_uri);
				// Fetched with the flag false here; the retry path calls it again with true. This
				// source is always treated as mp3 at 128000.
				String url = RingServerApi.getCMCailingUrl(song.cmRingId, false, "ring");
				if (StringUtils.isEmpty(url)) {
					url = ring_uri;
				}

				ring_uri = url;
				format = "mp3";
				bitrate = 128000;
				mobile_detect = true;
			} else if (song.ctRingState == 0 && !song.ctRingId.equals("")) {
				// 使用电信缓冲铃音资源
				Logger.debug(TAG, "缓冲电信彩铃资源");
				ring_uri = null;
				format = null;
				// A ctRingId starting with "81007" is looked up with the logged-in user's phone
				// number and taken as wav, with no retry flag. Other ids use getCTCailingUrl, and
				// ctcm_detect lets the retry fetch a new URL.
				if (!song.ctRingId.startsWith("81007")) {
					RingUrlInfo ring_info = RingServerApi.getCTCailingUrl(song.ctRingId, false);
					if(ring_info != null){
						ring_uri = ring_info.getUrl();
						bitrate = ring_info.getBitrate();
						format = ring_info.getFormat();
					}
					Logger.debug(TAG, "电信自有彩铃资源, format:" + format + ",url:" + ring_uri);
					ctcm_detect = true;
				} else {
					// 获取用户信息
					final LoginInfo user = ModuleRegistry.getUserInfoMgr().getUserInfo();
					final RingStatusResult ring_info = ChinaTelecomUtils.getInstance()
							.queryRingStatus(song.ctRingId, user.getPhoneNum());
					if (ring_info != null) {
						ring_uri = ring_info.audioUrl;
						format = "wav";
					}
					Logger.debug(TAG, "电信diy彩铃资源, format:wav, url:" + ring_uri);
				}
			} else if(!song.cuRingId.equals("")&& !song.hasMelnodexSource()&& song.backupMp3Url.equals("")){
				// 使用联通铃音资源
				Logger.debug(TAG, "缓冲联通彩铃资源");
				ring_uri = null;
				format = null;

				// Falls back to the synchronous ring query, taken as wav, when the first lookup
				// returns nothing; neither path sets a retry flag.
				RingUrlInfo ring_info = RingServerApi.getCUCailingUrl(song.cuRingId, false);
				if (ring_info != null) {
					ring_uri = ring_info.getUrl();
					bitrate = ring_info.getBitrate();
					format = ring_info.getFormat();
					Logger.debug(TAG, "联通彩铃， format:" + format+", url:"+ring_uri);
				} else {
					final RingByIdResult ring_by_id = ChinaUnicomUtils.getInstance()
							.queryRingByIdSync(song.cuRingId);
					if (ring_by_id != null) {
						ring_uri = ring_by_id.ring.url;
						format = "wav";
					}
					Logger.debug(TAG, "联通彩铃， format:wav, url:"+ring_uri);
				}
			} else {
                // 使用多多资源
                Logger.debug(TAG, "缓冲多多资源");
				// If no link can be obtained, the failure code from chooseDownloadLink is reported
				// and the task ends before any connection is made.
				try {
					download_link = chooseDownloadLink(network_type, false);
					ring_uri = download_link.url;
					format = download_link.format;
					bitrate = download_link.bitrate;
				} catch (DownloadException ex) {
					notifyListeners(listeners, new SongInfo(name, artist, songid, origfilesize, -1, bitrate, "", ""), ex.errorCode);
					removeFromRunning();
					logRingDownEvent(RESULT_GET_URL_FAILED,"");
					return;
				}
            }

        	HttpURLConnection connection = null;
            
            Logger.debug(TAG, "downloadSong("+songid+"): start_pos = "+origfilesize);

			// A first connection failure is only logged here; connection stays null and the block
			// below tries once more.
			try {
				connection = buildConnection(ring_uri);
			} catch (DownloadException ex) {
				Logger.debug(TAG, "buildConnection failed 1");
				logRingDownEvent(RESULT_BUILD_CONNECTION_FAILED, ring_uri);
			}
            
            // Cancel check after connecting, so a task cancelled during the handshake does not
            // open or touch the file.
            if(cancelled){
                Logger.debug(TAG, "downloadSong("+songid+"): Cancel 2.");
                SongInfo cancel_downloaded=new SongInfo(name, artist, songid, origfilesize, -1, bitrate, "", "");
                notifyListeners(listeners, cancel_downloaded, CODE_CANCEL);
                removeFromRunning();
                return;
            }
            // Second attempt: a direct link that allows fallback is replaced by an anti-steal
            // link, and cm or ct rings request a URL with the flag true. Anything else, such as an
            // anti-steal link or a cu ring, retries the same URL. If this attempt also fails, its
            // error code ends the task.
            if (connection == null) {
				// connect failed, and allow fallback
				DownloadLink fallback_download_link = null;
				if (download_link != null && download_link.allowFallback) {
					try {
						fallback_download_link = chooseDownloadLink(network_type, true);
						ring_uri = fallback_download_link.url;
						bitrate = fallback_download_link.bitrate;
						format = fallback_download_link.format;
					} catch (DownloadException ex) {
						notifyListeners(listeners, new SongInfo(name, artist, songid, origfilesize, -1, bitrate, "", ""), ex.errorCode);
						removeFromRunning();
						logRingDownEvent(RESULT_GET_URL_FAILED, "");
						return;
					}
				}else if(download_link == null){
					if(mobile_detect){
						String new_ring_uri = RingServerApi.getCMCailingUrl(song.cmRingId,true, "ring");
						if (!StringUtils.isEmpty(new_ring_uri)) {
							ring_uri = new_ring_uri;
						}
					}else{
						if(ctcm_detect){
							RingUrlInfo ring_info = RingServerApi.getCTCailingUrl(song.ctRingId,
									true);
							if (ring_info != null) {
								ring_uri = ring_info.getUrl();
								bitrate = ring_info.getBitrate();
								format = ring_info.getFormat();
							}
						}
					}

				}

				try {
					connection = buildConnection(ring_uri);
				} catch (DownloadException ex) {
					Logger.debug(TAG, "buildConnection failed 2");
					logRingDownEvent(RESULT_BUILD_CONNECTION_FAILED, ring_uri);
					notifyListeners(listeners, new SongInfo(song.name, song.artist, song.rid, origfilesize, -1, bitrate, "", ""), ex.errorCode);
					removeFromRunning();
					return;
				}
				
				if(cancelled){
					Logger.debug(TAG, "downloadSong("+songid+"): Cancel 2.");
					SongInfo cancel_downloaded=new SongInfo(name, artist, songid, origfilesize, -1, bitrate, "", "");
					notifyListeners(listeners, cancel_downloaded, CODE_CANCEL);
					removeFromRunning();
					return;
				}
			}
            Logger.debug(TAG, "downloadSong("+songid+"): connect finished!");
            
            RandomAccessFile ringFile=null;
            int read_count=0;
            // 本次已写入的字节数
            int read_total=0;
            int filesize=-1;
            
            try {
                // A length of zero or less means unknown and is replaced by the sentinel
                // 1000000000. While it stands, the reported total is -1, and at completion the
                // total becomes the bytes actually held. With offset 40000 and content length
                // 60000, the total is 100000.
                filesize = connection.getContentLength();
                if(filesize<=0){
                    filesize=1000000000;
                }
                
                SongInfo song_downloaded=new SongInfo(name, artist, songid, origfilesize, 
                        (filesize==1000000000)?-1:filesize+origfilesize, bitrate, format, ring_uri);
                // CODE_FINISHED persists the expected total and fires onDownloadStart before any
                // body bytes are read.
                notifyListeners(listeners, song_downloaded, CODE_FINISHED);
                Logger.debug(TAG, "downloadSong("+songid+"): filesize = "
                        + ((filesize==1000000000)?-1:filesize+origfilesize));

                InputStream in = connection.getInputStream();
				Logger.debug(TAG, "save file path:"+song.getPath());
				ringFile = null;
				// If the file cannot be opened, the cache directories are created again and the
				// open is retried once; when initDirs returns false, the original exception is
				// rethrown.
				try {
					ringFile = new RandomAccessFile(song.getPath(), "rw");
				} catch (IOException ie1) {
					ie1.printStackTrace();
					Logger.error(TAG, "IOException, check melnodex DIR and retry");
					if (DirManager.initDirs()) {
						ringFile = new RandomAccessFile(song.getPath(), "rw");
					} else {
						throw ie1;
					}
				}
				
				// Sets the file to its full size when that size is known, then seeks to the resume
				// offset so new bytes land right after the stored part.
				if(filesize!=1000000000){
			        ringFile.setLength(filesize+origfilesize);
			    }
				ringFile.seek(origfilesize);
                
                byte[] buffer = new byte[1024];
                
                // Reads 1 KB at a time. Each chunk fires a progress callback but no database
                // write, and the cancel check follows each write, so at most one extra chunk is
                // written after a cancel.
                while ((read_count = in.read(buffer, 0, buffer.length)) > 0) {
                    ringFile.write(buffer, 0, read_count);
                    read_total += read_count;
                    
                    if (cancelled) {
                        Logger.debug(TAG, "downloadSong("+songid+"): Cancel 2.");
                        SongInfo cancel_info=new SongInfo(name, artist, songid, read_total+origfilesize, 
                                (filesize==1000000000)?-1:origfilesize+filesize, bitrate, format, ring_uri);
                        notifyListeners(listeners, cancel_info, CODE_CANCEL);
                        ringFile.close();
                        connection.disconnect();
                        removeFromRunning();
                        return;
                    }else{
                        SongInfo prog_info=new SongInfo(name, artist, songid, read_total+origfilesize, 
                                (filesize==1000000000)?-1:origfilesize+filesize, bitrate, format, ring_uri);
                        notifyListeners(listeners, prog_info, CODE_PROGRESS);
                    }
                }

                Logger.debug(TAG,"downloadSong("+songid+"): out of read loop.");

                // downSize is the offset plus the bytes read. totalSize is the announced size, or
                // the same as downSize when the size was unknown. If the server sent fewer bytes
                // than announced, downSize stays below totalSize and a later startDownload resumes
                // the download.
                SongInfo complete_info=new SongInfo(name, artist, songid, read_total+origfilesize, 
                        (filesize==1000000000)?read_total+origfilesize:origfilesize+filesize, bitrate, format, ring_uri);
                notifyListeners(listeners, complete_info, CODE_COMPLETE);
                ringFile.close();
                connection.disconnect();

				logRingDownEvent(RESULT_SUCCESS, ring_uri);

                Logger.debug(TAG,"downloadSong("+songid+"): download thread end!");
                removeFromRunning();
            } catch (FileNotFoundException e) {
                Logger.debug(TAG,"downloadSong("+songid+"): create file exception");
                SongInfo fail_info=new SongInfo(name, artist, songid, read_total+origfilesize,
                        (filesize==1000000000)?-1:origfilesize+filesize, bitrate, "", "");
                notifyListeners(listeners, fail_info, CODE_EXCEPTION);
				logRingDownEvent(RESULT_FILE_NOT_FOUND, ring_uri);
                removeFromRunning();
                return;
            } catch (IOException e) {
                Logger.debug(TAG,"downloadSong("+songid+"): notify listener that disk failed!");
                
                String msg = e.getLocalizedMessage();
                SongInfo fail_info=new SongInfo(name, artist, songid, read_total+origfilesize,
                        (filesize==1000000000)?-1:origfilesize+filesize, bitrate, "", "");
                // A message containing "No space left on device" maps to CODE_NO_SPACE (-16) and
                // the matching analytics result; any other I/O failure maps to CODE_EXCEPTION
                // (-14).
                notifyListeners(listeners, fail_info, (msg != null && msg.contains("No space left on device")) ? CODE_NO_SPACE : CODE_EXCEPTION);
				if(msg != null && msg.contains("No space left on device")){
					logRingDownEvent(RESULT_NO_SPACE, ring_uri);
				}else{
					logRingDownEvent(RESULT_IO_EXCEPTION, ring_uri);
				}
				
                e.printStackTrace();
                removeFromRunning();
                return;
            } catch (Exception e) {
                Logger.debug(TAG,"downloadSong("+songid+"): notify failed, exception");
                
                String msg = e.getLocalizedMessage();
                SongInfo fail_info=new SongInfo(name, artist, songid, read_total+origfilesize,
                        (filesize==1000000000)?-1:origfilesize+filesize, bitrate, "", "");
                notifyListeners(listeners, fail_info, (msg != null && msg.contains("No space left on device")) ? CODE_NO_SPACE : CODE_EXCEPTION);
                e.printStackTrace();
				if(msg != null && msg.contains("No space left on device")){
					logRingDownEvent(RESULT_NO_SPACE, ring_uri);
				}else{
					logRingDownEvent(RESULT_IO_EXCEPTION, ring_uri);
				}
                removeFromRunning();
                return;
            }
        }

		/**
		 * Only delegates to Thread.start.
		 */
		@Override
		public void start() {
			super.start();
		}

    }
    /**
     * Runs once per construction while an older download table exists. For each rid listed there,
     * it moves the ring's file to a name-based path and records the new path, deleting each
     * processed row and finally dropping the old table when it is empty.
     */
    class RenameTableThread extends Thread {

        private String table_name;
        private SQLiteDatabase db;
        public boolean cancelled=false;
        private HashSet<String> ringPaths;

        public RenameTableThread(String name){
            table_name=name;
        }
        
        /**
         * Fills ringPaths with the file paths behind contacts' custom ringtones, so files in use
         * by contacts are left where they are. Any exception stops the scan and leaves the set
         * with whatever was found so far.
         */
        private void collectContactRingPaths() {
			Logger.debug(TAG, "getAllContactRingID");
			ringPaths = new HashSet<String>();

			Uri default_ringtone_uri = RingtoneManager.getActualDefaultRingtoneUri(
					DownloadManager.this.context, RingtoneManager.TYPE_RINGTONE);

			String[] contactsProjection = new String[] { "contact_id", "display_name",
					"custom_ringtone", "sort_key" };

			ContentResolver resolver = DownloadManager.this.context.getContentResolver();

			if (resolver != null) {
				try {
					Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contactsProjection, null,
							null, "sort_key COLLATE LOCALIZED asc");

					if (cursor != null && cursor.moveToFirst()) {
						do {
							String custom_ring = cursor.getString(2);
							// A contact is skipped when it has no custom ringtone, when that
							// ringtone cannot be resolved, when it is the system ringtone setting
							// URI, or when it equals the current default ringtone. When no default
							// ringtone exists at all, every contact is skipped.
							if (!(custom_ring == null || RingtoneManager.getRingtone(
									DownloadManager.this.context, Uri.parse(custom_ring)) == null)) {
								if (custom_ring.equals("content://settings/system/ringtone")) {
									continue;
								}
								if (default_ringtone_uri == null
										|| custom_ring.equals(default_ringtone_uri.toString())) {
									continue;
								}
								
								String colName = "_data"; 
								
								Cursor c = resolver.query(Uri.parse(custom_ring), 
										new String[] {colName}, null, null, null);
								
								String ringPath = null;
								if(c != null){
									int idx = c.getColumnIndexOrThrow(colName);
									c.moveToFirst();
									ringPath = c.getString(idx);
									c.close();
								}
								
								if(ringPath != null){
									ringPaths.add(ringPath);
								}
							}
						} while (cursor.moveToNext());
						cursor.close();
					}
				} catch (Exception ex) {
				}
			}
		}

		@Override
        public void run() {
            // getWritableDatabase reopens the database that the constructor closed after its table
            // check.
            db = DownloadManager.this.getWritableDatabase();
            if(db==null||table_name==null){
                return;
            }
            
            collectContactRingPaths();

            ArrayList<Integer> rid_list=null;

            Cursor c=null;
            try {
                // Collects rid values from column 1 of the old table; a cancel while reading
                // returns without renaming anything.
                String query = "select * from "+table_name;
                c = db.rawQuery(query, null);
                if(c==null){
                    return;
                }else if(c.getCount()==0){
                    c.close();
                    return;
                }else{
                    rid_list=new ArrayList<Integer>();
                    while(c.moveToNext()){
                        if(cancelled){
                            return;
                        }
                        int rid = c.getInt(1);
                        rid_list.add(rid);
                    }
                    c.close();
                }
            } catch (SQLException e) {
                return;
            }
            
            for (int rid : rid_list) {

                if(cancelled){
                    return;
                }

                // Rids chosen in preferences for phone, alarm or notification rings keep their
                // files; only their rows in the old table are removed.
                String[] selected_rids = {
						PrefsUtil.getStringWithDefault(context, "user_ring_phone_select", ""),
						PrefsUtil.getStringWithDefault(context, "user_ring_alarm_select", ""),
						PrefsUtil.getStringWithDefault(context, "user_ring_notification_select", "")
                };

                boolean nextRID = false;

                for (String s : selected_rids) {
                    if (s.equals(""+rid)) {
                        nextRID = true;
                        break;
                    }
                }
                
                if (nextRID) {
                    try {
                        String query = "delete from "+table_name+" where rid='"+rid+"'";
                        db.execSQL(query);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    
                    continue;
                }
                
            	// Holds the same TAG lock as the database methods while reading and rewriting this
            	// rid's resource rows.
            	synchronized (TAG) {
	                try {
	                    String query = "select * from ringtoneduoduo_resourcetable_3 where rid="+rid+" order by rid;";
	                    c = db.rawQuery(query, null);
	                } catch (SQLiteException e) {
	                    e.printStackTrace();
	                    c = null;
	                }
	                // A rid with no resource record has no file to move, so only its old-table row
	                // is removed.
	                if(c==null||c.getCount()==0){
	                    if(c!=null){
	                        c.close();
	                    }
	                    
	                    try {
	                        String query = "delete from "+table_name+" where rid='"+rid+"'";
	                        db.execSQL(query);
	                    } catch (SQLException e) {
	                        e.printStackTrace();
	                    }
	                    
	                    continue;
	                }
	                
	                String name=null;
	                String artist=null;
	                String format=null;
	                String path=null;
	                // Column indexes follow the CREATE TABLE order: id 0, rid 1, name 2, artist 3,
	                // format 8 and path 10. A path used by a contact stops the loop for this rid
	                // and leaves its file and path unchanged.
	                while (c.moveToNext()) {
	                    name = c.getString(2);
	                    artist = c.getString(3);
	                    format = c.getString(8);
	                    path = c.getString(10);
	                    
	                    // 联系人正在使用的铃音文件不重命名
	                    if(ringPaths.contains(path)){
	                        break;
	                    }
	                    
	                    // buildFileName checks the new name against existing paths. The path
	                    // column is updated only when the file rename succeeds, so the record and
	                    // the file stay in step.
	                    String newPath = buildFileName(db, name, artist, rid, format);
	                    
	                    if(FileUtils.renameFile(path, newPath)){
	                    	try{
		                        String query = "UPDATE ringtoneduoduo_resourcetable_3 SET path=" +
		                                DatabaseUtils.sqlEscapeString(newPath) +" WHERE rid="+rid;
		                        db.execSQL(query);
	                    	}catch(SQLiteException e){
	                    		e.printStackTrace();
	                    	}
	                    }
	                }
	                
	                c.close();
            	}
                
                // The row is deleted whether or not the rename happened, so a later run starts
                // from the rids that were not yet processed.
                try {
                    String query = "delete from "+table_name+" where rid='"+rid+"'";
                    db.execSQL(query);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            
            // The old table is dropped only when no rows remain. A cancelled run leaves it in
            // place, and the next construction finds it and starts a new thread.
            try {
                long cnt = DatabaseUtils.queryNumEntries(db, table_name);
                if (cnt == 0) {
                    db.execSQL("DROP TABLE " + table_name + ";");
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (NumberFormatException numE) {
                numE.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }
    /**
     * Reference to the thread started by the constructor; it stays null when no old table was
     * found.
     */
    private RenameTableThread renameThread=null;

    /**
     * createTable's getWritableDatabase is the first open, so SQLiteOpenHelper runs onCreate or
     * onUpgrade before the resource table is ensured. The old table names are then checked in
     * sqlite_master, looking for downloadtable before downloadtable_2. The database is closed, and
     * the rename thread starts only when one of them exists.
     */
    private DownloadManager(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        
        super(context, name, factory, version);
        listeners=new ArrayList<RingStateListener>();
        runningTasks=new HashMap<Integer, DownloadManager.DownloadTask>(initialCapacity);
        this.context=context;
        Logger.debug(TAG, "DownloadManager constructor begins.");
        createTable();
        String renameTableName = null;
        SQLiteDatabase db = getReadableDatabase();
        if(db!=null){
            Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'ringtoneduoduo_downloadtable'", null);
            if(c!=null&&c.getCount()>0){
                renameTableName="ringtoneduoduo_downloadtable";
            }else{
                c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'ringtoneduoduo_downloadtable_2'", null);
                if(c!=null&&c.getCount()>0){
                    renameTableName="ringtoneduoduo_downloadtable_2";
                }
            }
            if(c!=null){
                c.close();
            }
            db.close();
        }
        
        if(renameTableName!=null){
            Logger.debug(TAG, "DownloadManager: rename thread start!");
            renameThread=new RenameTableThread(renameTableName);
            renameThread.start();
        }
        
        Logger.debug(TAG, "DownloadManager constructor ends.");
    }

    
    /**
     * Builds the helper with the fixed database name and version 3 the first time, under the TAG
     * lock, so only one instance is ever created.
     */
    public static DownloadManager getInstance(Context context) {
        
        Logger.debug(TAG, "enter DownloadManger.getInstance.");
        
        synchronized(TAG) {
            if (sInstance == null) {
                sInstance = new DownloadManager(context, "melnodex.ringtone.database", null, 3);
            }else{
                Logger.debug(TAG, "mThis = " + sInstance.toString());
            }
            return sInstance;
        }
    }
    
    /**
     * Left empty because createTable, called from the constructor, creates the resource table with
     * IF NOT EXISTS after every open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
       
    }

    /**
     * 资源表中没有记录使用该路径时返回true
     */
    private boolean isPathAvailable(SQLiteDatabase db, String path){
        // Returns true when the path is null or empty or when no resource row uses it. It returns
        // false when a row uses it, and also when the query throws, so a failed check is treated
        // as taken.
        if(db==null||path==null||path.length()==0){
            return true;
        }
        synchronized (TAG) {
            try {
                String query = "select * from ringtoneduoduo_resourcetable_3 where path=" + 
                        DatabaseUtils.sqlEscapeString(path) + " order by rid;";
                Logger.debug(TAG, query);
                
                Cursor c = db.rawQuery(query, null);
                if(c==null||c.getCount()==0){
                    if(c!=null){
                        c.close();
                    }
                    Logger.error(TAG, "searchSongByPath: c == null || c.getCount() == 0");
                    return true;
                }
                c.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error(TAG, "searchSongByPath: database query failed!");
            }
            Logger.error(TAG, "searchSongByPath: return null");
            return false;
        }
    }

    /**
     * Locks on TAG like every other database method; a failed CREATE is logged and the constructor
     * goes on.
     */
    private void createTable(){

        Logger.debug(TAG, "DownloadManager CreateTable begins.");
        synchronized (TAG) {
            SQLiteDatabase db=this.getWritableDatabase();
            if(db!=null){
                Logger.debug(TAG, "DownloadManager CreateTable 1");
                try {
                    String query = "CREATE TABLE IF NOT EXISTS " +
                    		"ringtoneduoduo_resourcetable_3 " +
                    		"(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    		"rid INTEGER, " +
                    		"name VARCHAR, " +
                    		"artist VARCHAR, " +
                    		"album VARCHAR, " +
                    		"down_size INTEGER, " +
                    		"total_size INTEGER, " +
                    		"bitrate INTEGER, " +
                    		"format VARCHAR, " +
                    		"url VARCHAR, " +
                    		"path VARCHAR" +
                    		");";
                    db.execSQL(query);
                    Logger.debug(TAG, "Create ringtoneduoduo_resourcetable_3");
                } catch (SQLException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "Create ringtoneduoduo_resourcetable_3 failed!");
                }
            }
        }
        Logger.debug(TAG, "DownloadManager CreateTable ends.");
    }
    
    /**
     * Builds a cache-directory path for a ring. Example: name "A/B" and artist "C" lose the listed
     * symbols, giving "AB_C", which is cut to 100 characters, prefixed with a string resource and
     * "_", and cut to 250 UTF-8 bytes. An empty format becomes ".mp3". With no name and no artist,
     * the path is the cache directory plus "<rid>.<format>".
     */
    private String buildFileName(SQLiteDatabase db, String name, String artist, int rid, String format){
        String fileName=null;
        if ((name == null || name.length() == 0) && (artist == null || artist.length() == 0)) {
            fileName = BaseCache.getCacheDir() + rid + "." + 
                    ((format == null || format.length() == 0) ? "mp3" : format);
        } else {
            String prefix=null;
            
            if (name != null) {
                prefix = name.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
                prefix = prefix.replaceAll("\\s+", " ");
                prefix = DeviceInfo.removeInvalidChars(prefix);
            }
            String artistPart = null;
            if (artist != null) {
                artistPart = artist.replaceAll("[\\$\\|\\&\\*\\[\\]\\\"\\'\\\\\\/:;<>@#{}]", "");
                artistPart = artistPart.replaceAll("\\s+", " ");
                artistPart = DeviceInfo.removeInvalidChars(artistPart);
            }
            prefix = prefix + "_" + artistPart;
            
            if(prefix.length()>FILE_PREFIX_LENGTH_LIMIT){
                prefix=prefix.substring(0, FILE_PREFIX_LENGTH_LIMIT);
            }
            prefix = context.getResources().getString(2131689543)+"_"+prefix;
            String truncated = DeviceInfo.truncateUtf8(prefix, FILENAME_LENGTH_LIMIT);
            fileName=BaseCache.getCacheDir() + truncated+ "." + ((format==null||format.length()==0)?"mp3":format);
            // On a name clash the rid is appended inside the same byte budget. For rid 123 the
            // prefix is cut to 246 bytes and "_123" is added, so two rings with the same title get
            // different files.
            if(!isPathAvailable(db, fileName)){//文件名重复，即歌名重复
                truncated = DeviceInfo.truncateUtf8(prefix, FILENAME_LENGTH_LIMIT-(("_"+rid).length()))+"_"+rid;
                fileName=BaseCache.getCacheDir() + truncated+ "." + ((format==null||format.length()==0)?"mp3":format);
            }
        }
        return fileName;
    }
    

    /**
     * Removes every row for the rid; the file itself is left to the caller, as in
     * removeStaleRecords.
     */
    public void deleteSongRecord(int rid){
        synchronized (TAG) {
            SQLiteDatabase db=getWritableDatabase();
            if(db==null){
                return;
            }
            String query="delete from ringtoneduoduo_resourcetable_3 where rid='"+rid+"'";
            try {
                db.execSQL(query);
                Logger.debug(TAG, "Success: delete ring record from the table.");
            } catch (SQLException e) {
                e.printStackTrace();
                Logger.error(TAG, "Database: exec \"" + query + "\" FAILED!");
            }
        }
    }

    /**
     * Deletes the record and file of every ring except the one now playing, the last one requested
     * through startDownload, and those in the favorite ring list. Candidates are collected first
     * and deleted only after the cursor is closed. The nested TAG lock in deleteSongRecord is
     * reentrant.
     */
    public void removeStaleRecords() {
        synchronized (TAG) {
            SQLiteDatabase db=this.getWritableDatabase();
            if(db==null){
                return;
            }
            Cursor c=null;
            try {
                String query = "select * from ringtoneduoduo_resourcetable_3;";
                Logger.debug(TAG, query);
                c = db.rawQuery(query, null);

                if(c==null||c.getCount()==0){
                    if(c!=null){
                        c.close();
                    }
                    Logger.error(TAG, "searchSongById: c == null || c.getCount() == 0");
                    return;
                }
                    
                ArrayList<SongInfo> record_list=new ArrayList<SongInfo>();
                
                int rid=-1;
                int down_size=-1;
                int total_size=-1;
                String format="";
                String artist="";
                String name="";
                String path="";
                
                while (c.moveToNext()) {
                    rid = c.getInt(1);
                    down_size = c.getInt(5);
                    total_size = c.getInt(6);
                    format=c.getString(8);
                    artist = c.getString(3);
                    name = c.getString(2);
                    path = c.getString(10);

                    Logger.debug(TAG, "searchSongById: i1="+rid+",i2="+down_size+",i3="+total_size);
                    if (player != null&& player.getCurrentRid() == rid) {
                        //当前正在播放或缓冲的铃音，跳过
                        continue;
                    } else if (rid == lastRequestedRid) {
                    } else if (ModuleRegistry.getUserListMgr().containsRing("" + rid, "favorite_ring_list")) {
                    } else {
                        SongInfo songInfo= new SongInfo(name, artist, rid, down_size, total_size, 0, format, "");
                        songInfo.setPath(path);
                        record_list.add(songInfo);
                    }
                }

                c.close();

                //删除记录及对应的文件
                for(int i=0; i<record_list.size(); i++){
                    SongInfo record=record_list.get(i);
                    deleteSongRecord(record.rid);
                    FileDeleter.deletePath(record.getPath());
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error(TAG, "searchSongById: database query failed!");
            }
            Logger.error(TAG, "searchSongById: return null");
        }
    }

    /**
     * Ensures the version 3 table, then copies rows from the old table of version 1 or 2. The old
     * tables are left in place; the constructor later finds them and RenameTableThread moves their
     * files, deletes their rows and drops them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
        Logger.debug(TAG, "database upgrade begins!");
        try {
            String query = "CREATE TABLE IF NOT EXISTS " +
                    "ringtoneduoduo_resourcetable_3 " +
                    "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "rid INTEGER, " +
                    "name VARCHAR, " +
                    "artist VARCHAR, " +
                    "album VARCHAR, " +
                    "down_size INTEGER, " +
                    "total_size INTEGER, " +
                    "bitrate INTEGER, " +
                    "format VARCHAR, " +
                    "url VARCHAR, " +
                    "path VARCHAR" +
                    ");";
            db.execSQL(query);
            Logger.debug(TAG, "onUpgrade: Create ringtoneduoduo_resourcetable_3");
        } catch (SQLException e) {
            e.printStackTrace();
            Logger.error(TAG, "Create database failed!");
            return;
        }

        if (oldVersion == 1) {
            // Upgrade from ver. 1 to ver. 3
            try {
                // Convert downloadtable to resourcetable
                String query = "select * from ringtoneduoduo_downloadtable;";
    
                Logger.debug(TAG, "select * from ringtoneduoduo_downloadtable;");
    
                Cursor c = db.rawQuery(query, null);
                if (c == null) {
                    Logger.error(TAG, "onUpgrade: c == null");
                    return;
                }
                int rid, down_size, total_size;
                String name, artist, album;
                
                while (c.moveToNext()) {
                    rid = c.getInt(1);
                    name = c.getString(2);
                    artist = c.getString(3);
                    album = c.getString(4);
                    down_size = c.getInt(5);
                    total_size = c.getInt(6);
                    
                    String path=SongInfo.getDefaultPath(rid, null);
                    // 只迁移已下载完成的铃音
                    if(down_size!=total_size){
                        continue;
                    }
                    
                    query = "insert into ringtoneduoduo_resourcetable_3 (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)VALUES ("
                            + rid
                            + ","
                            + DatabaseUtils.sqlEscapeString(name)
                            + ","
                            + DatabaseUtils.sqlEscapeString(artist)
                            + ","
                            + DatabaseUtils
                                    .sqlEscapeString(album)
                            + ","
                            + Integer.toString(down_size)
                            + ","
                            + Integer.toString(total_size)
                            + ","
                            + 128000 // add bitrate
                            + ","
                            + "'mp3'"// format
                            + ","
                            + "''"// url
                            +","
                            +DatabaseUtils.sqlEscapeString(path)
                            + ")" + ";";

                    Logger.debug(TAG, "SQLITE: " + query);
    
                    try {
                        db.execSQL(query);
                        Logger.debug(TAG, "onUpgrade: Success: Add new ring to the table.");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "onUpgrade: Database: insert into table FAILED!");
                    }
                }
                c.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error(TAG, "onUpgrade: database operation failed!");
            }
        } else if (oldVersion == 2) {
            // Upgrade from ver. 2 to ver. 3
            try {
                // Convert downloadtable_2 to resourcetable
                String query = "select * from ringtoneduoduo_downloadtable_2;";
    
                Logger.debug(TAG, "select * from ringtoneduoduo_downloadtable_2;");
    
                Cursor c = db.rawQuery(query, null);
                if (c == null) {
                    Logger.error(TAG, "onUpgrade: c == null");
                    return;
                }
                int rid, down_size, total_size, bitrate;
                String name, artist, album;
                String format, url, path;
                
                while (c.moveToNext()) {
                    rid = c.getInt(1);
                    name = c.getString(2);
                    artist = c.getString(3);
                    album = c.getString(4);
                    down_size = c.getInt(5);
                    total_size = c.getInt(6);
                    bitrate = c.getInt(7);
                    format = c.getString(8);
                    url = c.getString(9);
                    
                    path= SongInfo.getDefaultPath(rid, format);
                    query = "insert into ringtoneduoduo_resourcetable_3 (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)VALUES ("
                            + rid
                            + ","
                            + DatabaseUtils
                                    .sqlEscapeString(name)
                            + ","
                            + DatabaseUtils
                                    .sqlEscapeString(artist)
                            + ","
                            + DatabaseUtils
                                    .sqlEscapeString(album)
                            + ","
                            + down_size
                            + ","
                            + total_size
                            + ","
                            + bitrate
                            + ","
                            + DatabaseUtils
                                    .sqlEscapeString(format)
                            + ","
                            + DatabaseUtils
                                    .sqlEscapeString(url)
                            + "," 
                            + DatabaseUtils.sqlEscapeString(path).toString()
                            +");";
    
                    Logger.debug(TAG, "SQLITE: " + query);
    
                    try {
                        db.execSQL(query);
                        Logger.debug(TAG, "onUpgrade: Success: Add new ring to the table.");
                    } catch (SQLException e) {
                        e.printStackTrace();
                        Logger.error(TAG, "onUpgrade: Database: insert into table FAILED!");
                    }
                }
                c.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error(TAG, "onUpgrade: database operation failed!");
            }
        }
    }
    
    /**
     * Clears the player and empties the listener list in place; running tasks hold the same list,
     * so from then on they notify nobody.
     */
    public void reset(){
        this.player = null;
        if (this.listeners != null) {
            this.listeners.clear();
        }
    }
    /**
     * 查找song 信息
     * */
    public SongInfo querySongById(int rid){
        
        if(rid==0){
            return null;
        }
        
        synchronized (TAG) {
            SQLiteDatabase db=getWritableDatabase();
            if(db==null){
                return null;
            }
            try {
                String query = "select * from ringtoneduoduo_resourcetable_3 where rid="+rid+" order by rid;";
                Logger.debug(TAG, query);
                
                Cursor c = db.rawQuery(query, null);
                if(c==null||c.getCount()==0){
                    if(c!=null){
                        c.close();
                    }
                    Logger.error(TAG, "searchSongById: c == null || c.getCount() == 0");
                    return null;
                }
                if(c.getCount()!=1){
                    c.close();
                    deleteSongRecord(rid);
                    Logger.error(TAG, "searchSongById: c.getCount() != 1");
                    return null;
                }
                if (c.moveToNext()) {
                    int storedRid = c.getInt(1);
                    int down_size = c.getInt(5);
                    int total_size = c.getInt(6);
                    int bitrate = c.getInt(7);
                    String format=c.getString(8);
                    String name = c.getString(2);
                    String artist = c.getString(3);
                    String url=c.getString(9);
                    String path=c.getString(10);
                    c.close();

                    Logger.debug(TAG, "searchSongById: rid="+storedRid+",down_size="+down_size+",total_size="+total_size+"bitrate=" + bitrate + "format=" + format + "url=" + url + ", path = " + path);
                    
                    SongInfo songInfo= new SongInfo(name, artist, storedRid, down_size, total_size, bitrate, format, url);
                    songInfo.setPath(path);
                    return songInfo;
                }
                c.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error(TAG, "searchSongById: database query failed!");
            }
            Logger.error(TAG, "searchSongById: return null");
            return null;
        }
    }

    /**
     * 添加Listener，在下载中用来回调
     * @param listener
     */
    public void addListener(RingStateListener listener) {
        if(listener!=null){
            this.listeners.add(listener);
        }
    }
    
    public void setPlayerService(PlayerService service){
        player=service;
    }
    
    /**
     * Writes only down_size for the rid and returns true when the statement ran without an SQLite
     * error.
     */
    public boolean updateDownloadProgress(int down_size,int rid){
        synchronized (TAG) {
            boolean result=false;
            SQLiteDatabase db=getWritableDatabase();
            if(db==null){
                return result;
            }
            String query = "UPDATE ringtoneduoduo_resourcetable_3 SET down_size=" + 
                                        down_size+" WHERE rid="+rid;
            Logger.debug(TAG, query);
            try {
                db.execSQL(query);
                Logger.debug(TAG, "Success:updateDownloadProgress.");
                result=true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error(TAG, "FAIL:updateDownloadProgress.");
            }
            return result;
        }
    }
    
    /**
     * Writes the sizes, bitrate, format and URL for data.rid; the path is not changed.
     * String.valueOf stores a null format as the text "null". A rid of 0 is ignored and returns
     * false.
     */
    public boolean updateSongInfo(SongInfo data){
        if (data.rid == 0) {
            return false;
        }
        synchronized (TAG) {
        boolean result=false;
            SQLiteDatabase db=getWritableDatabase();
            if(db==null){
                return result;
            }
            String query = "UPDATE ringtoneduoduo_resourcetable_3 SET down_size=" + 
                                        data.downSize + ",total_size=" + data.totalSize + 
                                        ",bitrate=" + data.bitrate + ",format=" +
                    DatabaseUtils.sqlEscapeString(String.valueOf(data.format)) + ",url=" +
                    DatabaseUtils.sqlEscapeString(data.url)
                    + " WHERE rid="+data.rid;
            Logger.debug(TAG, query);
            try {
                db.execSQL(query);
                Logger.debug(TAG, "Success:updateSongInfo.");
                result=true;
            } catch (SQLiteException e) {
                e.printStackTrace();
                Logger.error(TAG, "FAIL:updateSongInfo.");
            }
            return result;
        }
    }
    
    /**
     * The path is chosen with buildFileName before the insert, so the uniqueness check sees only
     * other rings' rows. It returns null when the database is missing or the insert fails, which
     * makes startDownload return null.
     */
    public SongInfo addDownloadInfo(int rid, String name, String artist, String album,
                                    int down_size, int total_size, int bitrate, String format, String url){
        synchronized (TAG) {
            SQLiteDatabase db=getWritableDatabase();

            if(db==null){
                DeviceInfo.reportError("addDownloadInfo returns null because mDB is null!");
                return null;
            }
            
            String path = buildFileName(db, name, artist, rid, format);
            
            String query = "insert into ringtoneduoduo_resourcetable_3 " +
            		"(rid, name, artist, album, down_size, " +
            		"total_size, bitrate, format, url, path)" +
            		"VALUES ("
                    + rid
                    + ","
                    + DatabaseUtils
                            .sqlEscapeString(name)
                    + ","
                    + DatabaseUtils
                            .sqlEscapeString(artist)
                    + ","
                    + DatabaseUtils
                            .sqlEscapeString(album)
                    + ","
                    + Integer.toString(down_size)
                    + ","
                    + Integer.toString(total_size)
                    + ","
                    + bitrate
                    + ","
                    + DatabaseUtils
                            .sqlEscapeString(String.valueOf(format))
                    + ","
                    + DatabaseUtils
                            .sqlEscapeString(url)
                    + "," 
                    + DatabaseUtils.sqlEscapeString(path)
                    +");";

            Logger.debug(TAG, "SQLITE: " + query);

            try {
                db.execSQL(query);
                Logger.debug(TAG, "Success: Add new ring to the table.");
            } catch (SQLException e) {
                e.printStackTrace();
                DeviceInfo.reportError("addDownloadInfo returns null because fail to insert into resource table!\n" +
                        Log.getStackTraceString(e));
                Logger.error(TAG, "Database: insert into table FAILED!");
                return null;
            }
            
            SongInfo songInfo = new SongInfo (name, artist, rid, 
                    down_size, total_size, bitrate, format, url);
            songInfo.setPath(path);

            return songInfo;
        }
    }
    
    /**
     * 开始下载
     * 检查duoduo 资源表，如果此song存在。
     */
    public SongInfo startDownload(RingData data, String aimFmt){
        int rid=data.getRid();
        SongInfo exsit_info=querySongById(rid);
        lastRequestedRid=rid;
        synchronized (runningTasks) {
            Set<Map.Entry<Integer, DownloadTask>> entries = runningTasks.entrySet();
            for (Map.Entry<Integer, DownloadTask> entry : entries) {
                int key = entry.getKey();
                if (key != rid) {
                    DownloadTask task = entry.getValue();
                    if (task.isFinished()) {
                        task.setCancelled(true);
                    }
                } else {
                    if (entry.getValue().cancelled == false) {
                        //正在下载，没取消
                        Logger.debug(TAG, "song in downloading and NOT CANCEL!");
                        exsit_info.setAacBitrate(data.getAacBitrate());
                        exsit_info.setAacUrl(data.getAacUrl());
                        exsit_info.setHqAacUrl(data.getHqAacUrl());
                        exsit_info.setHqAacBitrate(data.getHqAacBitrate());
                        exsit_info.setMp3Bitrate(data.getMp3Bitrate());
						exsit_info.setHasMelnodexSource(data.hasMelnodexSource());
						exsit_info.setMp3Url(data.getMp3Url());
                        return exsit_info;
                    }
                }
            }
        }

        // A stored record in a different format is discarded, for example an mp3 record when aac
        // is asked for, so the ring is downloaded again from byte 0 under the new format.
        if (exsit_info != null && exsit_info.format != null && 
        		!exsit_info.format.equalsIgnoreCase(aimFmt)) {
            //记录已经存在，但是下的和需要下的不同
            //则删除原有的
            deleteSongRecord(rid);
            exsit_info = null;
        }

        // Case 1 covers no record, or a record with no format or a zero bitrate. The record is
        // created or reset to offset 0 with an unknown total, the carrier ids and links are copied
        // in, and a fresh task starts.
        if (exsit_info==null||TextUtils.isEmpty(exsit_info.format)||exsit_info.bitrate==0) {
            /**情况1,没存过的新歌，第一次下的新歌*/
            if (exsit_info==null) {
                exsit_info=addDownloadInfo(rid, data.name, data.artist, "", 0, -1, 0, aimFmt, "");
                if(exsit_info==null){
                    return null;
                }
            } else {
                exsit_info.format=aimFmt;
                exsit_info.downSize=0;
                exsit_info.totalSize=-1;
                exsit_info.bitrate=0;
                exsit_info.url="";
            }

            exsit_info.cmRingId=data.cmccId;
            exsit_info.cmRingState=data.cmccState;
            exsit_info.ctRingId=data.ctccId;
            exsit_info.ctRingState=data.ctccState;
            exsit_info.cuRingId=data.cuccId;
            exsit_info.backupMp3Url=data.bdUrl;

            exsit_info.setAacBitrate(data.getAacBitrate());
            exsit_info.setAacUrl(data.getAacUrl());
            exsit_info.setHqAacUrl(data.getHqAacUrl());
            exsit_info.setHqAacBitrate(data.getHqAacBitrate());
            exsit_info.setMp3Bitrate(data.getMp3Bitrate());
			exsit_info.setHasMelnodexSource(data.hasMelnodexSource());
			exsit_info.setMp3Url(data.getMp3Url());

            // add new download task
            new DownloadTask(exsit_info).start();
        } else {
            exsit_info.cmRingId=data.cmccId;
            exsit_info.cmRingState=data.cmccState;
            exsit_info.ctRingId=data.ctccId;
            exsit_info.ctRingState=data.ctccState;
            exsit_info.cuRingId=data.cuccId;
            exsit_info.backupMp3Url=data.bdUrl;

            exsit_info.setAacBitrate(data.getAacBitrate());
            exsit_info.setAacUrl(data.getAacUrl());
            exsit_info.setHqAacUrl(data.getHqAacUrl());
            exsit_info.setHqAacBitrate(data.getHqAacBitrate());
            exsit_info.setMp3Bitrate(data.getMp3Bitrate());
            exsit_info.setHasMelnodexSource(data.hasMelnodexSource());
            exsit_info.setMp3Url(data.getMp3Url());
            
            // A record whose file is gone is reset and persisted with total -1, so the check below
            // always starts a new task for it.
            File file=new File(exsit_info.getPath());
            if (false==file.exists()) {
                //记录里面没有下好的文件，
                exsit_info.downSize=0;
                exsit_info.totalSize=-1;
                exsit_info.format=aimFmt;
                exsit_info.bitrate=0;
                exsit_info.url="";
                updateSongInfo(exsit_info);
            }

            /**情况2,有统计和记录，不确定是否下完.*/
            if (exsit_info.downSize<exsit_info.totalSize||exsit_info.totalSize<0) {
                new DownloadTask(exsit_info).start();
            }
        }

        return exsit_info;            
    }

}
