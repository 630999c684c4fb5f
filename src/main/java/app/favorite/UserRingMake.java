/*
 * Keeps the user's own made ringtones as an in-memory list, stores it in an XML file, and merges
 * it with the copy held on the server. initialize loads the file on a pool thread, applies the
 * result through an ObserverHub posted action and announces the list. If the user was logged in
 * when initialize was called, it then fetches the server list and merges it the same way. Login,
 * logout and upload events reach the list through two listeners, which registerObservers must
 * attach. Each edit of the list is followed by an observer notification and an asynchronous save,
 * and the methods that read or replace the list synchronize on the instance.
 */
package app.favorite;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.RingDataListObserver;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.callbacks.RingListObserver;

import com.melnodex.base.bean.ListTypes.ListType;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.ParseResult;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.cailing.RingDDApp;
import com.melnodex.util.DataParser;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DirManager;
import com.melnodex.util.IntParser;
import com.melnodex.util.RingServerApi;
import com.melnodex.util.ThreadPoolUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Gives list screens read access through the RingList methods; refresh and paging do nothing
 * because the whole list is held locally.
 */
public class UserRingMake implements RingList {
    private static final String TAG = "d";
    /**
     * The path is resolved once when the class loads, and both saving and loading use this single
     * file.
     */
    private static final String dataFilePath = DirManager.getFilePath(2);

    // 当前选择的铃声序号，随列表一起保存到文件
    private int phoneSel = -1;
    private int alarmSel = -1;
    private int notificationSel = -1;
    /**
     * Set only on the hub thread after the first load result is applied, so isInitialized stays
     * false while the file is still being read.
     */
    private boolean initialized = false;

    /**
     * Holds MakeRingData instances only, which the casts below depend on. initialize and the
     * server merge replace the whole reference rather than editing it in place.
     */
    private ArrayList<RingData> rings;

    /**
     * Reacts to account events: a successful login triggers a server fetch, and onDownloadFailed
     * is handled as a logout.
     */
    private DownloadStateObserver userCenterListener = new DownloadStateObserver() {


        @Override
        public void onDownloadState(int tabid) {
        }

        @Override
        public void onDownloadFinished(int tabid, boolean loginOk, String userId, String userName) {
            if (loginOk) {
                Logger.debug(TAG, "登录成功，准备更新录制铃声数据");
                // A loginOk event is ignored if the user manager no longer reports a login.
                if (ModuleRegistry.getUserInfoMgr().isLoggedIn())// 如果已经登陆，需要强制联网取数据
                    fetchServerRings();
            }
        }

        @Override
        public void onDownloadFailed(int tabid) {
            Logger.debug(TAG, "退出登录，移除线上数据");
            // Drops each ring that exists only on the server. Local rings stay, and when tabid
            // equals 6 their rid and upload progress are cleared too. Example: local A with a path
            // and B without one leave only A.
            resetRings(tabid == 6);
            saveAsync();
            // The list is announced even when nothing was removed, so screens redraw after logout.
            ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                    new ObserverHub.ObserverCallback<RingItemObserver>() {
                        @Override
                        public void call() {
                            observer.onItemChanged(UserRingMake.this, 0);
                        }
                    });
        }
    };

    /**
     * Tracks the upload state of local rings by matching on localPath, because a ring gets its
     * server rid only when its upload ends.
     */
    private RingDataListObserver ringUploadListener = new RingDataListObserver() {
        @Override
        public void onRingDataUpdated(RingData ringData) {
            // Only the first entry with the same localPath is changed, and the change is neither
            // announced nor saved.
            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ring = (MakeRingData) rings.get(i);
                if (ring.localPath.equals(((MakeRingData) ringData).localPath)) {
                    ring.uploadProgress = -1;
                    ring.upload = 0;
                    break;
                }
            }
        }

        @Override
        public void onRingDataAdded(RingData ringData) {
        }

        // This event marks a finished upload: the ring takes the server rid, full progress and
        // upload flag 1. Unlike the other two callbacks, the change is announced and written to
        // disk.
        @Override
        public void onRingDataRemoved(RingData rData) {
            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ring = (MakeRingData) rings.get(i);
                if (ring.localPath.equals(((MakeRingData) rData).localPath)) {
                    ring.uploadProgress = 100;
                    ring.upload = 1;
                    ring.rid = rData.rid;
                    break;
                }
            }
            notifyListChanged();
            saveAsync();
        }

        @Override
        public void onRingDataInserted(RingData ringData, int progress) {
            // Progress values are kept in memory only; no notification or save follows here.
            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ring = (MakeRingData) rings.get(i);
                if (ring.localPath.equals(((MakeRingData) ringData).localPath)) {
                    ring.uploadProgress = progress;
                    ring.upload = 0;
                    break;
                }
            }
        }
    };

    /**
     * Starts with an empty list so that size and get work before initialize has loaded anything.
     */
    public UserRingMake() {
        Logger.debug(TAG, "UserRingMake initializer.");
        rings = new ArrayList<RingData>();
    }

    /**
     * Each edit calls this; observers of OBSERVER_LIST_DATA receive this list with position 0.
     */
    private synchronized void notifyListChanged() {
        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                new ObserverHub.ObserverCallback<RingItemObserver>() {
                    @Override
                    public void call() {
                        observer.onItemChanged(UserRingMake.this, 0);
                    }
                });
    }

    /**
     * Builds a new list from copies and leaves rings untouched until the caller swaps the result
     * in. It keeps each local ring that has a localPath. For each server ring it adds the local
     * record with the same rid when that record has no localPath, or the server record itself when
     * no local rid matches. Local rings without a path that the server no longer lists are
     * dropped. Example: local A (path, rid 1), B (no path, rid 2), C (no path, rid 3) and server
     * rids 1, 2, 4 give A, B and server ring 4.
     */
    private synchronized ArrayList<RingData> mergeWithServerRings(
            ArrayList<MakeRingData> serverRings) {
        ArrayList<RingData> mergedRings = new ArrayList<RingData>();

        for (RingData ring1 : rings) { // 将有本地路径的记录添加到merge列表中
            if (!ring1.localPath.equals("")) {
                MakeRingData ringtmp = new MakeRingData();
                ringtmp.copyFrom(ring1);
                mergedRings.add(ringtmp);
            }
        }
        for (RingData ring1 : serverRings) {
            boolean found = false;
            for (RingData ring2 : rings) {
                // The rid comparison here is case-sensitive, unlike the one in hasRing.
                if (!ring1.rid.equals(ring2.rid))
                    continue;
                found = true;
                if (((MakeRingData) ring2).localPath.equals("")) {// 没有本地路径的记录，也需要添加到merge列表中
                    MakeRingData ringtmp = new MakeRingData();
                    ringtmp.copyFrom(ring2);
                    mergedRings.add(ringtmp);
                }
                break;
            }
            if (!found) {
                MakeRingData ringtmp = new MakeRingData();
                ringtmp.copyFrom(ring1);
                mergedRings.add(ringtmp);
            }
        }
        // The result is sorted newest first, which is the same order addRing keeps by inserting at
        // the front.
        sortByMakeDate(mergedRings);

        return mergedRings;
    }



    /**
     * Removes entries with an empty localPath through the iterator, so the list can shrink while
     * the loop runs without a ConcurrentModificationException.
     */
    private synchronized void resetRings(boolean resetStatus) {
        for (Iterator<RingData> iterator = rings.iterator(); iterator
                .hasNext();) {
            RingData ring = iterator.next();
            if (((MakeRingData) ring).localPath.equals("")) {
                iterator.remove();
            }else if (resetStatus) {
                ((MakeRingData) ring).uploadProgress = 0;
                ring.rid = "";
            }
        }
    }

    /**
     * Sorts in place with the newest makeDate first. The formatter is created once per call and
     * shared by every comparison in this sort.
     */
    private void sortByMakeDate(ArrayList<RingData> rings) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        Collections.sort(rings, new Comparator<RingData>() {

            @Override
            public int compare(RingData ring1, RingData ring2) {
                MakeRingData makeRing1 = (MakeRingData) ring1;
                MakeRingData makeRing2 = (MakeRingData) ring2;
                long time1 = parseMakeTime(dateFormat, makeRing1.makeDate);
                long time2 = parseMakeTime(dateFormat, makeRing2.makeDate);
                // Descending order: times 9 and 5 give -1, so the ring made at time 9 comes first.
                if (time1 > time2) {
                    return(-1);
                }else if(time1 == time2)
                    return(0);
                else
                    return(1);
            }
        });
    }

    /**
     * A date that does not match the pattern yields Long.MIN_VALUE, so such rings sort after every
     * ring with a valid date.
     */
    private static long parseMakeTime(SimpleDateFormat dateFormat, String makeDate) {
        try {
            return dateFormat.parse(makeDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Long.MIN_VALUE;
    }

    /**
     * Writes a list root that holds the count and the three selection indices, then one ring
     * element per entry, using only the attributes set below. Returns true on success and false
     * after logging any exception. The lock keeps the list unchanged while it is written.
     */
    private synchronized boolean saveToFile() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();

            Element rootElem = doc.createElement("list");
            // num records the size, but loadFromFile counts the ring elements instead of reading
            // this value.
            rootElem.setAttribute("num", String.valueOf(rings.size()));
            rootElem.setAttribute("phone_sel", phoneSel + "");
            rootElem.setAttribute("alarm_sel", alarmSel + "");
            rootElem.setAttribute("notification_sel", notificationSel + "");
            doc.appendChild(rootElem);

            for (int i = 0; i < rings.size(); i++) {
                MakeRingData ringData = (MakeRingData) rings.get(i);
                Element rngElem = doc.createElement("ring");
                rngElem.setAttribute("name", ringData.name);
                rngElem.setAttribute("artist", ringData.artist);
                rngElem.setAttribute("duration", String.valueOf(ringData.duration));
                rngElem.setAttribute("score", String.valueOf(ringData.score));
                rngElem.setAttribute("playcnt", String.valueOf(ringData.playCount));
                rngElem.setAttribute("rid", ringData.rid);
                rngElem.setAttribute("bdurl", ringData.bdUrl);
                rngElem.setAttribute("localPath", ringData.localPath);
                rngElem.setAttribute("makeType", String.valueOf(ringData.makeType));
                rngElem.setAttribute("makeDate", ringData.makeDate);
                rngElem.setAttribute("upload", String.valueOf(ringData.upload));
                rootElem.appendChild(rngElem);
            }

            // transformer xml
            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");// 设置文档的编码为utf-8
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");// 设置缩进
            transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");

            DOMSource domSrc = new DOMSource(doc.getDocumentElement());
            // The file is overwritten each time, and the finally block closes the stream even when
            // transform fails.
            OutputStream fout = new FileOutputStream(new File(dataFilePath));
            try {
                transformer.transform(domSrc, new StreamResult(fout));
            } finally {
                fout.close();
            }
            return true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs saveToFile on the thread pool so callers do not wait on disk I/O; the boolean result is
     * discarded.
     */
    private void saveAsync() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                saveToFile();
            }
        });
    }

    /**
     * Returns null when the file did not exist, after creating it empty, so that initialize keeps
     * the current list. Otherwise it returns the parsed rings sorted newest first, which may be an
     * empty list on error, and sets the three selection fields as a side effect.
     */
    private synchronized ArrayList<RingData> loadFromFile() {
        File file = new File(dataFilePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return null;
        }
        Logger.debug(TAG, "UserRingMake: read begin");

        boolean isError = false;
        // This local list shadows the field; initialize replaces the field later, on the hub
        // thread.
        ArrayList<RingData> rings = new ArrayList<RingData>();
        try {
            InputStream fin = new FileInputStream(dataFilePath);
            Document doc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(fin);
            } finally {
                fin.close();
            }
            Element rootElem = doc.getDocumentElement();

            // A missing or non-numeric selection attribute throws NumberFormatException, which is
            // caught below, resets all three selections to -1 and leaves an empty list because no
            // ring has been read yet.
            phoneSel = Integer.parseInt(rootElem.getAttribute("phone_sel"));
            alarmSel = Integer.parseInt(rootElem.getAttribute("alarm_sel"));
            notificationSel = Integer.parseInt(rootElem.getAttribute("notification_sel"));

            NodeList itemList = rootElem.getElementsByTagName("ring");
            for (int i = 0; i < itemList.getLength(); i++) {
                Node node = itemList.item(i);
                NamedNodeMap nodeMap = node.getAttributes();
                MakeRingData ring = new MakeRingData();
                ring.name = DeviceInfo.getStringAttr(nodeMap, "name");
                ring.artist = DeviceInfo.getStringAttr(nodeMap, "artist");
                // Each bad numeric field falls back to 0 on its own, so one corrupt value does not
                // stop the load.
                try {
                    ring.duration = Integer.parseInt(DeviceInfo.getStringAttr(
                                    nodeMap, "duration"));
                } catch (NumberFormatException e) {
                    ring.duration = 0;
                }
                try {
                    ring.score = Integer.parseInt(DeviceInfo.getStringAttr(
                                    nodeMap, "score"));
                } catch (NumberFormatException e) {
                    ring.score = 0;
                }
                try {
                    ring.playCount = Integer.parseInt(DeviceInfo.getStringAttr(
                                    nodeMap, "playcnt"));
                } catch (NumberFormatException e) {
                    ring.playCount = 0;
                }
                ring.cid = DeviceInfo.getStringAttr(nodeMap, "cid");
                ring.valid = DeviceInfo.getStringAttr(nodeMap, "valid");
                ring.singerId = DeviceInfo.getStringAttr(nodeMap, "singerId");
                // Prices go through IntParser.parseOrDefault with fallback 200, and the has-media
                // flags with fallback 0.
                ring.price = IntParser.parseOrDefault(DeviceInfo.getStringAttr(nodeMap, "price"), 200);
                ring.hasMedia = IntParser.parseOrDefault(DeviceInfo.getStringAttr(nodeMap, "hasmedia"), 0);
                ring.ctcid = DeviceInfo.getStringAttr(nodeMap,"ctcid");
                ring.ctValid = DeviceInfo.getStringAttr(nodeMap,"ctvalid");
                ring.ctPrice = IntParser.parseOrDefault(DeviceInfo.getStringAttr(nodeMap, "ctprice"), 200);
                ring.ctHasMedia = IntParser.parseOrDefault(DeviceInfo.getStringAttr(nodeMap, "cthasmedia"), 0);

                ring.localPath = DeviceInfo.getStringAttr(nodeMap, "localPath");
                ring.makeDate = DeviceInfo.getStringAttr(nodeMap, "makeDate");

                try {
                    String type = DeviceInfo.getStringAttr(nodeMap, "makeType");
                    String upload = DeviceInfo.getStringAttr(nodeMap, "upload");
                    // An empty makeType or upload becomes 0 before parsing; a non-numeric value in
                    // either resets both to 0.
                    ring.makeType = Integer.parseInt(type.equals("")?"0":type);
                    ring.upload = Integer.parseInt(upload.equals("")?"0":upload);
                } catch (NumberFormatException e) {
                    ring.makeType = 0;
                    ring.upload = 0;
                    e.printStackTrace();
                }

                ring.rid = DeviceInfo.getStringAttr(nodeMap, "rid");
                ring.bdUrl = DeviceInfo.getStringAttr(nodeMap,"bdurl");

                rings.add(ring);
            }

            // Reports the number of stored rings as the event value, with an empty key map.
            HashMap<String, String> keys = new HashMap<String, String>();
            DeviceInfo.onEventWithDuration(RingDDApp.getContext(),
                    "MAKE_RING_NUM", keys, rings.size());
            Logger.debug(TAG, "read " + getRingCount() + " rings.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            isError = true;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            isError = true;
        } catch (SAXException e) {
            e.printStackTrace();
            isError = true;
        } catch (IOException e) {
            e.printStackTrace();
            isError = true;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            isError = true;
        }catch (NullPointerException e){
            e.printStackTrace();
            isError = true;
        }

        // On any failure the selections go back to -1, and the rings parsed before the failure are
        // still returned.
        if (isError) {
            phoneSel = -1;
            alarmSel = -1;
            notificationSel = -1;
        }
        // Lists with zero or one entry need no sort.
        if (rings.size() > 1)
            sortByMakeDate(rings);

        return rings;
    }

    /**
     * Downloads and parses on the thread pool, then posts the merge to the hub thread. A null
     * response or a null parse result only writes a log entry.
     */
    private void fetchServerRings() { //从线上获取数据
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String arr = RingServerApi.getUserMakeRingList();
                if (arr == null) {
                    Logger.error(TAG, "get user makering failed");
                } else {
                    Logger.debug(TAG, "获取线上数据成功");
                    ParseResult parseResult = null;
                    try {
                        // Only ArrayIndexOutOfBoundsException from the parser is caught here;
                        // other runtime exceptions leave the pool task.
                        parseResult = DataParser.parseMakeRings(new ByteArrayInputStream(arr.getBytes()));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Logger.error(TAG, "parse user makering exception");
                        e.printStackTrace();
                    }
                    if (parseResult != null) {
                        Logger.debug(TAG, "解析线上数据成功，线上数据个数：" + parseResult.list.size());
                        Logger.debug(TAG, "准备merge数据");
                        final ArrayList<MakeRingData> serverRings = parseResult.list;
                        ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                            @Override
                            public void run() {
                                // Merge and swap happen under the instance lock, so they cannot
                                // interleave with addRing or removeRing. The notification and the
                                // save follow outside the lock.
                                synchronized (UserRingMake.this) {
                                    final ArrayList<RingData> merged = mergeWithServerRings(serverRings);
                                    if (!(merged == null)) {
                                        rings = merged;
                                    }
                                }
                                ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_LIST_DATA,
                                        new ObserverHub.ObserverCallback<RingItemObserver>() {
                                            @Override
                                            public void call() {
                                                observer.onItemChanged(UserRingMake.this, 0);
                                            }
                                        });
                                saveAsync();
                            }
                        });
                        // This log runs on the pool thread right after posting, so the count may
                        // be read before the posted merge has run.
                        Logger.debug(TAG, "merge 完毕， 总共个数：" + rings.size());
                    } else {
                        Logger.debug(TAG, "解析线上数据失败");
                    }
                }
            }
        });
    }

    // RingList接口
    @Override
    public RingData get(int idx) {
        // An index out of range gives null instead of throwing.
        if (idx < 0 || idx >= rings.size())
            return null;
        return rings.get(idx);
    }

    @Override
    public int size() {
        return rings.size();
    }


    @Override
    public ListType getListType(){
        return ListType.list_user_make;
    }

    @Override
    public String getListId() {
        return "user_make";
    }

    /**
     * Refresh and paging are empty: data comes only from initialize, the server fetch and the edit
     * methods.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void loadMoreData() {

    }

    @Override
    public boolean hasMoreData() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    public int getRingCount() {
        return rings.size();
    }

    /**
     * Login state is read on the calling thread before the task starts. The file is loaded on the
     * pool, the result is applied on the hub thread, and a server fetch follows when the user was
     * logged in.
     */
    public void initialize() {
        Logger.info(TAG, "begin init makering data");
        final boolean fetchOnlineData = ModuleRegistry.getUserInfoMgr().isLoggedIn();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<RingData> loaded = loadFromFile();
                ObserverHub.getInstance().post(new ObserverHub.EventAction() {
                    @Override
                    public void run() {
                        // A null result (no file yet) keeps the current list, which starts empty.
                        if (!(loaded == null)) {
                            rings = loaded;
                        }
                        initialized = true;
                        ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_USER_RING,
                                new ObserverHub.ObserverCallback<RingListObserver>() {
                                    @Override
                                    public void call() {
                                        // Listeners on OBSERVER_USER_RING get the load announced
                                        // under the id make_ring_list, with 0 and null as the
                                        // other arguments.
                                        observer.onListLoaded(0, null, "make_ring_list");
                                    }
                                });
                    }
                });
                // The fetch starts only after the load result has been posted.
                if (fetchOnlineData)
                    fetchServerRings();
            }
        });
        Logger.info(TAG, "end init makering data");
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Inserts at the front so the new ring comes first, which matches the newest-first order.
     * addAll of one element returns true here.
     */
    public synchronized boolean addRing(MakeRingData ring) {
        ArrayList<MakeRingData> add = new ArrayList<MakeRingData>();
        add.add(ring);
        boolean ok = rings.addAll(0, add);
        notifyListChanged();
        saveAsync();
        return ok;
    }

    /**
     * Must be called before login, logout and upload events can reach this list;
     * unregisterObservers detaches the same two instances.
     */
    public void registerObservers() {
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER,
                userCenterListener);
        ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_UPLOAD,
                ringUploadListener);
    }

    public void unregisterObservers() {
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER,
                userCenterListener);
        ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_UPLOAD,
                ringUploadListener);
    }

    public boolean hasRing(String rid) {
        synchronized (this) {
            for (int i = 0; i < rings.size(); i++) {
                RingData ring = rings.get(i);
                // Matching ignores case. An empty rid argument would match any ring that has no
                // server rid, because those rings hold an empty string.
                if (rid.equalsIgnoreCase(ring.rid))
                    return true;
            }
            return false;
        }
    }

    /**
     * Deletes the recorded audio file if it exists, asks the server to delete the ring when it has
     * a rid, then removes the entry, announces the change and saves.
     */
    public synchronized boolean removeRing(int idx) {
        if (idx >= rings.size() || idx < 0)
            return false;
        try{
            File file = new File(((MakeRingData)rings.get(idx)).localPath);
            if(file.exists())
                file.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        if (!rings.get(idx).rid.equals(""))
            RingServerApi.deleteUserRing(rings.get(idx).rid);
        rings.remove(idx);
        notifyListChanged();
        saveAsync();
        return true;
    }

    /**
     * Reads every index against the list before anything is removed, then removes by object with
     * removeAll, so earlier removals cannot shift later indices. All rids go to the server in one
     * call, joined by the pipe character.
     */
    public synchronized boolean removeRings(Collection<Integer> selIndices) {
        ArrayList<MakeRingData> needRemove = new ArrayList<>();
        StringBuilder rids = new StringBuilder();
        for(int idx : selIndices){
            needRemove.add((MakeRingData)rings.get(idx));
            if(!rings.get(idx).rid.equals("")) {
                rids.append(rings.get(idx).rid).append("|");
            }
            try{
                File file = new File(((MakeRingData)rings.get(idx)).localPath);
                if(file.exists())
                    file.delete();
            }catch (Exception e){
            }
        }
        // Example: rids a and b build a|b| and become a|b. When no selected ring has a rid,
        // nothing is sent.
        if(rids.toString().endsWith("|"))
            rids.deleteCharAt(rids.length() - 1);
        if (rids.length() > 0)
            RingServerApi.deleteUserRing(rids.toString());
        rings.removeAll(needRemove);
        notifyListChanged();
        saveAsync();
        return true;
    }
}
