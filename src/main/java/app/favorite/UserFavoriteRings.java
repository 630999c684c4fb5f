/*
 * Keeps the user's favorite ring list in memory and on disk, and when a user is logged in, merges
 * it with that user's online list from the server. The local list is stored as an XML file and
 * echoed into a SQLite table, while the online list is cached per user as an XML file.
 * initFavorites loads the local file and the online cache on a worker thread and merges them
 * without contacting the server, then installs the result through an action posted to ObserverHub.
 * It then fetches fresh online data, whose merge uploads rids that exist only locally. Adds and
 * removes change the in-memory lists under the TAG lock, rewrite the local file asynchronously,
 * call the server only while logged in, and notify list observers through onItemChanged. A
 * user-center observer falls back to the local list on its failure callback and refetches on a
 * successful finish.
 */
package app.favorite;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.RingListObserver;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.ParseResult;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.DataParser;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.IntParser;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ThreadPoolUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 收藏列表
 * 收藏列表的逻辑：
 * 登录时：
 * 收藏列表的数据是本地列表与服务器的合集，以服务器的数据为先，本地的数据只添加服务器上没有的数据。
 * 如果本地有、而服务器上没有的数据，需要给服务器提交数据。
 * 服务器上有、本地没有的数据，只需在显示的时候加上，无需做本地保存
 *
 * 未登录时：
 * 收藏列表即本地列表。
 */
public class UserFavoriteRings implements RingList {

    // also used as the lock guarding the ring lists
    private static final String TAG = "b";

    /**
     * Path of the local favorites XML file, which loadLocalRings reads and saveLocalRings
     * rewrites; both create its parent folder and an empty file if it is missing.
     */
    private static final String LOCAL_FILE_PATH = DirManager.getFilePath(3);

    /**
     * Version string sent to the server when fetching favorites so that it can answer "no change";
     * it stays empty until loadOnlineCache parses a cache file that carries a version.
     */
    private String serverVersion = "";

    /**
     * Listens on the user-center channel between registerUserListener and unregisterUserListener
     * and switches the displayed list to follow the login state.
     */
    private DownloadStateObserver userListener = new DownloadStateObserver() {
        @Override
        public void onDownloadFailed(int sessionId) {
            Logger.debug(TAG, "user is logout");
            // Assigned without taking the TAG lock, in the same way as the posted actions that
            // replace favoriteRings.
            favoriteRings = localRings;
            ObserverHub.getInstance().notifyObservers(
                    ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {
                        @Override
                        public void call() {
                            observer.onItemChanged(UserFavoriteRings.this, 0);
                        }
                    });

        }

        @Override
        public void onDownloadState(int sessionId) {
        }

        @Override
        public void onDownloadFinished(int sessionId, boolean success, String msg, String processName) {
            Logger.debug(TAG, "user is login, success:" + success);
            if (success) {
                String userId = ModuleRegistry.getUserInfoMgr().getUid();
                if (!TextUtils.isEmpty(userId)) {
                    fetchOnlineRings(userId);
                }
            }
        }
    };

    /**
     * Becomes true only inside the action that initFavorites posts, after both list fields have
     * been installed; it is never reset.
     */
    private boolean initialized;

    /**
     * Rings stored in the local XML file; this is the list saveLocalRings writes out and the one
     * that can be uploaded by mergeRings.
     */
    private ArrayList<RingData> localRings = new ArrayList<>();
    /**
     * List shown to callers of get and size. It is either the same object as localRings (not
     * logged in, empty online data, or after logout) or a merged list, and several methods check
     * this identity to avoid changing one shared list twice.
     */
    private ArrayList<RingData> favoriteRings = new ArrayList<>();

    /**
     * The three ids start from preferences in initFavorites, are replaced by the root attributes
     * of the local file when it exists, and are written back as those attributes by
     * saveLocalRings.
     */
    private String phoneRingId;
    private String alarmRingId;
    private String notifRingId;

    /**
     * Only creates the database helper; no data is loaded until initFavorites runs.
     */
    public UserFavoriteRings() {
        dbHelper = new FavoriteDbHelper(RingDDApp.getContext(), "melnodex.ringtone.database", null, 3);
    }

    /**
     * Must be called for login and logout changes to reach userListener; pair each call with
     * unregisterUserListener.
     */
    public void registerUserListener() {
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userListener);
    }

    public void unregisterUserListener() {
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userListener);
    }

    @Override
    public RingData get(int i) {
        // Out-of-range indices, including any index while the list is empty, yield null instead of
        // throwing; this check and the read below do not take the TAG lock.
        if (i < 0 || i >= favoriteRings.size()) {
            return null;
        }
        return favoriteRings.get(i);
    }

    /**
     * Returns true without changing anything when a ring with an equal rid (case-sensitive) is
     * already shown. Otherwise it appends the ring to the displayed list, then to localRings, the
     * database and the file, then to the server if logged in, and then notifies observers.
     */
    public boolean addFavorite(RingData ring) {
        boolean rc;
        synchronized (TAG) {
            for (RingData rl : favoriteRings) {
                if (rl.rid.equals(ring.rid)) {
                    return true;
                }
            }
            // When favoriteRings and localRings are the same object, this single add also covers
            // the local list, which is why addToLocal checks for that identity.
            rc = favoriteRings.add(ring);
            addToLocal(ring);
            addToOnline(ring);
            notifyListChanged();
        }
        return rc;
    }

    /**
     * Does nothing while logged out; otherwise it sends the delete from a pool thread, so the
     * caller neither waits for the result nor sees it. removeRings passes several rids joined by
     * "|" through here as one string.
     */
    private void removeFromServer(final String rid) {
        if (!ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
            return;
        }
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                RingServerApi.deleteUserFavorite(rid);
            }
        });
    }

    /**
     * Returns null when the cache file is missing, cannot be opened or fails to parse; on success
     * it also replaces serverVersion with the version recorded in the cache.
     */
    private ArrayList<RingData> loadOnlineCache(String uId) {
        ArrayList<RingData> onlineRings = null;

        // The cache file is named after the user id, so each user who has logged in on the device
        // gets a separate cache; fetchOnlineRings writes to the same path.
        String cachePath = DirManager.getDirPath(2) + uId + ".xml";
        File favoriteFile = new File(cachePath);
        if (favoriteFile.exists()) {
            Logger.debug(TAG, "user online ring cache exists, cache file:" + cachePath);
            InputStream is = null;
            try {
                is = new FileInputStream(favoriteFile);
                ParseResult pi = DataParser.parseRings(is);
                if (pi != null) {
                    onlineRings = pi.rings;
                    Logger.debug(TAG, "user online ring cache size:" + onlineRings.size());
                    serverVersion = pi.version;
                } else {
                    Logger.error(TAG, "parse user online ring cache failed!!");
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                FileUtils2.closeQuietly(is);
            }

        } else {
            Logger.debug(TAG, "user online ring cache not exists");
        }
        return onlineRings;
    }

    /**
     * Runs entirely on a pool thread. An empty reply or "no change" leaves everything as it is;
     * otherwise the raw reply is written to the per-user cache before it is parsed, so the cache
     * is refreshed even when parsing then fails.
     */
    private void fetchOnlineRings(final String uId) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "get user online ring  begin");
                // Sends the last known version; before any cache has been read this is the empty
                // string.
                String onlineRingsXml = RingServerApi.getUserFavorite(serverVersion);
                if (!StringUtils.isEmpty(onlineRingsXml)) {
                    if ("no change".equals(onlineRingsXml)) {
                        // version is same, no change
                        Logger.debug(TAG, "user favorite return no change");
                        return;
                    }
                    Logger.debug(TAG, "save online ring to cache");
                    String cachePath = DirManager.getDirPath(2) + uId + ".xml";
                    byte[] xmlBuf = onlineRingsXml.getBytes();
                    FileUtils.writeBytes(cachePath, xmlBuf);

                    try {
                        InputStream is = new ByteArrayInputStream(onlineRingsXml.getBytes());

                        ParseResult pi = DataParser.parseRings(is);
                        if (pi != null) {
                            // The merge reads localRings under the TAG lock, and because
                            // bFromCache is false, local-only rings found here are uploaded to the
                            // server.
                            synchronized (TAG) {
                                Logger.debug(TAG, "merge user local ring with online data");
                                // An online list with zero rings leaves the displayed list
                                // unchanged; it does not clear it.
                                if (pi.rings.size() > 0) {
                                    Logger.debug(TAG, "online ring num: " + pi.rings.size());
                                    final ArrayList<RingData> ugly = mergeRings(pi.rings, localRings, false);
                                    // The field swap and the notification run in the action handed
                                    // to ObserverHub.post rather than on this pool thread.
                                    ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                                        @Override
                                        public void run() {
                                            favoriteRings = ugly;
                                            ObserverHub.getInstance().notifyObservers(
                                                    ObserverType.OBSERVER_LIST_DATA,
                                                    new ObserverHub.ObserverCallback<RingItemObserver>() {
                                                        @Override
                                                        public void call() {
                                                            observer.onItemChanged(UserFavoriteRings.this, 0);
                                                        }
                                                    });
                                        }
                                    });
                                } else {
                                    Logger.debug(TAG, "online ring num: 0");
                                }
                            }
                        } else {
                            Logger.error(TAG, "Get user favorite rings failed!!");
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Logger.error(TAG, "Get user favorite rings failed!!, crash");
                        e.printStackTrace();
                    }
                } else {
                    Logger.debug(TAG, "get user online ring error, return null");
                }
            }
        });
    }

    /**
     * Returns null when the file did not exist; in that case it first tries to create the folder
     * and an empty file. Once the file exists it returns a list, possibly empty or only partly
     * filled if parsing stops with one of the caught exceptions, because the list is created
     * before the parse starts.
     */
    private ArrayList<RingData> loadLocalRings() {
        String path = LOCAL_FILE_PATH;
        ArrayList<RingData> localRings = null;
        File f = new File(path);
        if (!f.exists()) {
            try {
                // 如果路径中的目录不存在则先创建目录
                int spos = path.lastIndexOf("/");
                if (spos > 0) {
                    String strFolder = path.substring(0, spos) + "/";
                    File floder = new File(strFolder);
                    // 如果文件夹不存在，则先创建文件夹
                    if (!floder.exists() && floder.mkdirs()) {
                        Logger.debug(TAG, "Dir create : " + strFolder);
                    }
                }
                f.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A freshly created empty file is not parsed, so the caller gets null instead of an
            // empty list.
            return null;
        }

        Logger.debug(TAG, "read Local ringlist begin");
        InputStream is = null;
        try {
            NodeList ringnodes;
            localRings = new ArrayList<>();
            is = new FileInputStream(path);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
            Element root = document.getDocumentElement();

            // Reading the root attributes here overwrites the ids that initFavorites took from
            // preferences.
            phoneRingId = root.getAttribute("phone_ring_id");
            alarmRingId = root.getAttribute("alarm_ring_id");
            notifRingId = root.getAttribute("notif_ring_id");
            ringnodes = root.getElementsByTagName("ring");
            // Every <ring> element anywhere under the root is read, and a ring is added even when
            // its rid attribute is absent.
            for (int i = 0; i < ringnodes.getLength(); i++) {
                Node item = ringnodes.item(i);
                NamedNodeMap attributes = item.getAttributes();
                RingData rl = new RingData();

                rl.name = DeviceInfo.getStringAttr(attributes, "name");
                rl.artist = DeviceInfo.getStringAttr(attributes, "artist");
                // A missing or non-numeric duration, score or playcnt becomes 0 for that field
                // alone instead of dropping the ring.
                try {
                    rl.duration = Integer.parseInt(DeviceInfo.getStringAttr(attributes, "duration"));
                } catch (NumberFormatException e) {
                    rl.duration = 0;
                }
                try {
                    rl.score = Integer.parseInt(DeviceInfo.getStringAttr(attributes, "score"));
                } catch (NumberFormatException e) {
                    rl.score = 0;
                }
                try {
                    rl.playCount = Integer.parseInt(DeviceInfo.getStringAttr(attributes, "playcnt"));
                } catch (NumberFormatException e) {
                    rl.playCount = 0;
                }
                rl.cailingId = DeviceInfo.getStringAttr(attributes, "cid");
                rl.validDate = DeviceInfo.getStringAttr(attributes, "valid");
                rl.singerId = DeviceInfo.getStringAttr(attributes, "singerId");
                rl.price = IntParser.parse(DeviceInfo.getStringAttr(attributes, "price"), 200);
                rl.hasMedia = IntParser.parse(DeviceInfo.getStringAttr(attributes, "hasmedia"), 0);

                rl.ctCailingId = DeviceInfo.getStringAttr(attributes, "ctcid");
                rl.ctValidDate = DeviceInfo.getStringAttr(attributes, "ctvalid");
                rl.ctPrice = IntParser.parse(DeviceInfo.getStringAttr(attributes, "ctprice"), 200);
                rl.ctHasMedia = IntParser.parse(DeviceInfo.getStringAttr(attributes, "cthasmedia"), 0);

                rl.rid = DeviceInfo.getStringAttr(attributes, "rid");
                rl.bdUrl = DeviceInfo.getStringAttr(attributes, "bdurl");

                localRings.add(rl);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (NullPointerException localNullPointerException) {
            localNullPointerException.printStackTrace();
        } catch (DOMException localDOMException) {
            localDOMException.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException localArrayIndexOutOfBoundsException) {
            localArrayIndexOutOfBoundsException.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(is);
        }

        HashMap<String, String> map = new HashMap<>();
        // Reports the local count as the duration value of an analytics event with an empty
        // parameter map; localRings is non-null here because it is assigned before any statement
        // in the try block that can throw.
        DeviceInfo.onEventWithDuration(RingDDApp.getContext(), "COLLECT_RING_NUM_NEW", map, localRings.size());
        Logger.debug(TAG, "local ring size:" + localRings.size());
        return localRings;
    }

    /**
     * Tells every OBSERVER_LIST_DATA observer that this list changed, always passing 0 as the
     * second argument; callers invoke it while holding the TAG lock.
     */
    private void notifyListChanged() {
        ObserverHub.getInstance().notifyObservers(
                ObserverType.OBSERVER_LIST_DATA, new ObserverHub.ObserverCallback<RingItemObserver>() {
                    @Override
                    public void call() {
                        observer.onItemChanged(UserFavoriteRings.this, 0);
                    }
                });
    }

    /**
     * Online entries come first and keep their order, followed by local entries whose getRidKey is
     * not among the online keys. When either input is null or empty, the other input list itself
     * is returned rather than a copy, which is how favoriteRings can become the same object as
     * localRings. Example: online [A,B], local [B,C] gives [A,B,C], and C is uploaded unless
     * bFromCache is true.
     */
    private ArrayList<RingData> mergeRings(ArrayList<RingData> onlineRings, ArrayList<RingData> localRings, boolean bFromCache) {
        Logger.debug(TAG, "\n\n");
        Logger.debug(TAG, "mergeRingdata begin, bFromCache:" + bFromCache);
        if (onlineRings == null || onlineRings.size() == 0) {
            Logger.debug(TAG, "online list is null or size is 0, return localRinglist");
            return localRings;
        }
        if (localRings == null || localRings.size() == 0) {
            Logger.debug(TAG, "localRinglist is null or size is 0, return online list");
            return onlineRings;
        }

        HashMap<String, RingData> onlineMap = new HashMap<>();
        ArrayList<RingData> mergeRings = new ArrayList<>();
        ArrayList<RingData> needAddToOnlineRings = new ArrayList<>();
        Logger.debug(TAG, "local ring size:" + localRings.size());
        Logger.debug(TAG, "online ring size:" + onlineRings.size());

        for (RingData ringData : onlineRings) {
            // Keys are turned into strings by concatenating with "" so that any key type compares
            // by text; duplicate online keys all stay in the result, because the whole online list
            // is added below.
            onlineMap.put("" + ringData.getRidKey(), ringData);
        }
        mergeRings.addAll(onlineRings);
        for (RingData ringData : localRings) {
            if (!onlineMap.containsKey("" + ringData.getRidKey())) {
                mergeRings.add(ringData);
                needAddToOnlineRings.add(ringData);
            }
        }

        // Only live server data triggers the upload, so a merge done from the cache at start-up
        // never contacts the server.
        if (needAddToOnlineRings.size() > 0 && !bFromCache) {
            StringBuilder sb = new StringBuilder();
            for (RingData ringData : needAddToOnlineRings) {
                sb.append(ringData.rid + "|");
            }
            // Drops the trailing "|"; for example, rids C and D become "C|D". The list is
            // non-empty here, so the length is at least 1.
            final String rids = sb.substring(0, sb.length() - 1);
            Logger.debug(TAG, "本地有新增铃声，需要同步至服务器");
            Logger.debug(TAG, "add user favorite, size:" + needAddToOnlineRings.size() + ", rid:" + rids);

            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    String ret = RingServerApi.addUserFavorite(rids);
                    if (StringUtils.isEmpty(ret)) {
                        Logger.debug(TAG, "sync to server error, return null");
                    } else {
                        Logger.debug(TAG, "sync to server, return:" + ret);
                    }
                }
            });
        }

        Logger.debug(TAG, "merge ring size:" + mergeRings.size());
        return mergeRings;
    }

    /**
     * Writes only localRings, never the merged list, so rings that exist only online are not
     * stored in the local file. It returns false on any exception and true otherwise, and it holds
     * the TAG lock for the whole rewrite.
     */
    private boolean saveLocalRings() {
        synchronized (TAG) {
            OutputStream os = null;
            try {
                String path = LOCAL_FILE_PATH;
                File f = new File(path);
                // Creates the folder and file in the same way as loadLocalRings, so a first save
                // also works when nothing has been loaded yet.
                if (!f.exists()) {
                    // 如果路径中的目录不存在则先创建目录
                    int spos = path.lastIndexOf("/");
                    if (spos > 0) {
                        String strFolder = path.substring(0, spos) + "/";
                        File floder = new File(strFolder);
                        // 如果文件夹不存在，则先创建文件夹
                        if (!floder.exists() && floder.mkdirs()) {
                            Logger.debug(TAG, "Dir create : " + strFolder);
                        }
                    }
                    f.createNewFile();
                }
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element list = doc.createElement("list");
                // The num attribute is written for completeness, but loadLocalRings counts the
                // <ring> elements instead of reading it.
                list.setAttribute("num", String.valueOf(localRings.size()));
                list.setAttribute("phone_ring_id", phoneRingId);
                list.setAttribute("alarm_ring_id", alarmRingId);
                list.setAttribute("notif_ring_id", notifRingId);
                doc.appendChild(list);
                for (int i = 0; i < localRings.size(); i++) {
                    RingData rl = localRings.get(i);
                    Element ringTag = doc.createElement("ring");
                    // The attribute names must match the ones loadLocalRings reads, or the value
                    // is lost after a restart; bdurl and the ct-prefixed fields round-trip through
                    // the file but are not sent to the database.
                    ringTag.setAttribute("name", rl.name);
                    ringTag.setAttribute("artist", rl.artist);
                    ringTag.setAttribute("duration", String.valueOf(rl.duration));
                    ringTag.setAttribute("score", String.valueOf(rl.score));
                    ringTag.setAttribute("playcnt", String.valueOf(rl.playCount));
                    ringTag.setAttribute("rid", rl.rid);
                    ringTag.setAttribute("bdurl", rl.bdUrl);
                    ringTag.setAttribute("cid", rl.cailingId);
                    ringTag.setAttribute("valid", rl.validDate);
                    ringTag.setAttribute("hasmedia", String.valueOf(rl.hasMedia));
                    ringTag.setAttribute("singerId", rl.singerId);
                    ringTag.setAttribute("price", String.valueOf(rl.price));

                    ringTag.setAttribute("ctcid", rl.ctCailingId);
                    ringTag.setAttribute("ctvalid", rl.ctValidDate);
                    ringTag.setAttribute("cthasmedia", String.valueOf(rl.ctHasMedia));
                    ringTag.setAttribute("ctprice", String.valueOf(rl.ctPrice));

                    list.appendChild(ringTag);
                }

                Transformer trans = TransformerFactory.newInstance().newTransformer();

                trans.setOutputProperty("encoding", "utf-8");
                trans.setOutputProperty("indent", "yes");
                trans.setOutputProperty("standalone", "yes");
                trans.setOutputProperty("method", "xml");
                DOMSource dom = new DOMSource(doc.getDocumentElement());
                // Opening the stream truncates the file, so a failure during transform can leave
                // it partly written.
                os = new FileOutputStream(new File(LOCAL_FILE_PATH));
                StreamResult sr = new StreamResult(os);
                trans.transform(dom, sr);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
                return false;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (TransformerException e) {
                e.printStackTrace();
                return false;
            } catch (Exception localException) {
                localException.printStackTrace();
                return false;
            } finally {
                FileUtils2.closeQuietly(os);
            }
        }
        return true;
    }

    /**
     * Performs the file rewrite on a pool thread; since saveLocalRings takes the TAG lock, it
     * waits for any list change that currently holds the lock.
     */
    private void saveLocalRingsAsync() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                saveLocalRings();
            }
        });
    }

    /**
     * Called from addFavorite while the TAG lock is held; it skips the list add when the displayed
     * list is the same object as localRings, because addFavorite already added the ring to it.
     */
    private void addToLocal(RingData ring) {
        Logger.debug(TAG, "append to local data, name:" + ring.name);
        if (favoriteRings != localRings) {
            localRings.add(ring);
        }
        dbHelper.insertRing(ring);
        saveLocalRingsAsync();
    }

    /**
     * Does nothing while logged out; otherwise it uploads the single rid from a pool thread and
     * discards the reply.
     */
    private void addToOnline(final RingData ring) {
        if (!ModuleRegistry.getUserInfoMgr().isLoggedIn()) {
            return;
        }

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "append to online data, name:" + ring.name);
                RingServerApi.addUserFavorite(ring.rid);
            }
        });
    }

    /**
     * Removes only the first local entry with an exactly equal rid. The break is needed because
     * the enhanced-for iterator would fail on its next step after remove changes the list, and the
     * database delete runs whether or not a local match was found.
     */
    private void removeFromLocal(String rid) {
        Logger.debug(TAG, "delete from local data, rid:" + rid);
        for (RingData rl : localRings) {
            if (rl.rid.equals(rid)) {
                Logger.debug(TAG, "found in local, delete success");
                localRings.remove(rl);
                saveLocalRingsAsync();
                break;
            }
        }
        dbHelper.deleteRing(rid);
    }

    /**
     * Returns at once, since the loading and merging run on a pool thread, so the final log line
     * does not mean the data is ready; wait for isInitialized or the onListLoaded callback
     * instead.
     */
    public void initFavorites() {
        Logger.info(TAG, "begin init favorite ring data");
        // 先从SharedPreferences读取铃声设置
        phoneRingId = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_ring_phone_select", "ringtoneduoduo_not_set");
        alarmRingId = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_ring_alarm_select", "ringtoneduoduo_not_set");
        notifRingId = PrefsUtil.getStringWithDefault(RingDDApp.getContext(), "user_ring_notification_select", "ringtoneduoduo_not_set");

        // Login state and uid are captured on the calling thread, so a login change during loading
        // is not seen by this run.
        final boolean isLogin = ModuleRegistry.getUserInfoMgr().isLoggedIn();
        final String userId = ModuleRegistry.getUserInfoMgr().getUid();

        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RingData> localRings = loadLocalRings();
                ArrayList<RingData> onlineRings = null;
                if (isLogin) {
                    Logger.debug(TAG, "user is in login state, get online ring from cache");
                    onlineRings = loadOnlineCache(userId);
                }

                // bFromCache is true, so merging with the cached online list never uploads
                // anything at start-up.
                final ArrayList<RingData> uglyRings = mergeRings(onlineRings, localRings, true);
                ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                    @Override
                    public void run() {
                        // A null local result (file just created) keeps the existing empty list; a
                        // null merge result likewise keeps the existing displayed list.
                        if (localRings != null) {
                            UserFavoriteRings.this.localRings = localRings;
                        }
                        if (uglyRings != null) {
                            UserFavoriteRings.this.favoriteRings = uglyRings;
                        }
                        initialized = true;
                        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING, new ObserverHub.ObserverCallback<RingListObserver>() {
                            @Override
                            public void call() {
                                observer.onListLoaded(0, null, "favorite_ring_list");
                            }
                        });
                    }
                });

                // Runs after the installing action has been posted, and replaces the cached view
                // with live server data when the server reports a change.
                if (isLogin) {
                    fetchOnlineRings(userId);
                }

            }
        });
        Logger.info(TAG, "end init favorite ring data");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns false for an out-of-range index, otherwise true. The rid is taken before the
     * removal, because removeFromLocal, the database delete and removeFromServer all work by rid.
     */
    public boolean removeAt(int index) {
        synchronized (TAG) {
            if (index >= favoriteRings.size() || index < 0) {
                return false;
            }
            String rid = favoriteRings.get(index).rid;
            // When the two fields are the same list, removeFromLocal below removes the entry, so
            // removing it here as well would drop a second ring.
            if (favoriteRings != localRings) {
                favoriteRings.remove(index);
            }
            removeFromLocal(rid);
            removeFromServer(rid);
            notifyListChanged();
        }
        return true;
    }

    /**
     * Checks every index first and returns false without removing anything if any index is out of
     * range. Duplicate indices add the same ring twice, which removeAll tolerates, and the nested
     * removeRings call re-enters the TAG lock that this thread already holds.
     */
    public boolean removeByIndices(Collection<Integer> indices) {
        synchronized (TAG) {
            ArrayList<RingData> removes = new ArrayList<>();
            for (Integer idx : indices) {
                if (idx < 0 || idx >= favoriteRings.size()) {
                    return false;
                }
                removes.add(favoriteRings.get(idx));
            }
            return removeRings(removes);
        }
    }

    /**
     * Compares rids ignoring case, unlike the case-sensitive duplicate check in addFavorite.
     */
    public boolean containsRid(String rid) {
        synchronized (TAG) {
            for (int i = 0; i < favoriteRings.size(); i++) {
                RingData ringData = favoriteRings.get(i);
                if (rid.equalsIgnoreCase(ringData.rid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns false for a null or empty input, otherwise true. It removes the given rings from the
     * displayed list and from localRings by RingData equality, sends all rids to the server as one
     * "|"-joined string, rewrites the local file and notifies observers.
     */
    public boolean removeRings(List<RingData> removes) {
        synchronized (TAG) {
            if (removes == null || removes.size() == 0) {
                return false;
            }
            StringBuilder sb = new StringBuilder();
            for (RingData ring : removes) {
                sb.append(ring.rid);
                sb.append("|");
            }

            // With one shared list, a single removeAll is enough; otherwise both lists are
            // cleaned, so rings that exist only online vanish from the view too.
            if (favoriteRings == localRings) {
                favoriteRings.removeAll(removes);
            } else {
                favoriteRings.removeAll(removes);
                localRings.removeAll(removes);
            }
            // The loop appends "|" after every rid, so the last one is cut off here; for example
            // "A|B|" becomes "A|B".
            if (sb.toString().endsWith("|")) {
                sb.deleteCharAt(sb.length() - 1);
            }
            removeFromServer(sb.toString());
            saveLocalRingsAsync();
            notifyListChanged();
        }
        return true;
    }

    /**
     * Intentionally empty, together with loadMore, hasMore and isLoading below: the whole list is
     * held in memory and is never paged.
     */
    @Override
    public void refresh() {

    }

    @Override
    public String getListId() {
        // The fixed id of this list; initFavorites announces completion under the different name
        // "favorite_ring_list".
        return "user_favorite";
    }

    @Override
    public int size() {
        return favoriteRings.size();
    }

    @Override
    public ListType getListType() {
        return ListType.list_user_favorite;
    }

    @Override
    public void loadMore() {
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    /**
     * Opens the named database at schema version 3; onCreate and onUpgrade do nothing, so
     * user_ring_table must already exist for the insert and delete to take effect.
     */
    private class FavoriteDbHelper extends SQLiteOpenHelper {

        public FavoriteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(context, name, cursorFactory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Builds the INSERT by hand, quoting each text value with DatabaseUtils.sqlEscapeString,
         * which wraps it in single quotes and doubles any embedded quote, and writing numbers as
         * decimal text. Any failure is swallowed, and the database is closed after each call.
         */
        public void insertRing(RingData ring) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.execSQL("insert into user_ring_table (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, has_media, singer_id, price)VALUES ("
                        + DatabaseUtils.sqlEscapeString(ring.rid) + ","
                        + DatabaseUtils.sqlEscapeString(ring.name) + ","
                        + DatabaseUtils.sqlEscapeString(ring.artist) + ","
                        + Integer.toString(ring.duration) + ","
                        + Integer.toString(ring.score) + ","
                        + Integer.toString(ring.playCount) + ","
                        + DatabaseUtils.sqlEscapeString(ring.cailingId) + ","
                        + DatabaseUtils.sqlEscapeString(ring.validDate) + ","
                        + Integer.toString(ring.hasMedia) + ","
                        + DatabaseUtils.sqlEscapeString(ring.singerId) + ","
                        + Integer.toString(ring.price)
                        + ");");
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }

        /**
         * Deletes every row whose rid matches exactly, passing the rid as a bound argument;
         * failures are only printed, and the database is closed each time.
         */
        public void deleteRing(String rid) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.execSQL("delete from user_ring_table where rid=?", new Object[]{rid});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * Created in the constructor and used from addToLocal and removeFromLocal, both of which run
     * while the TAG lock is held.
     */
    private FavoriteDbHelper dbHelper;
}
