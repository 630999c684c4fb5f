/*
 * Loads the list of top lists, first from a local XML cache file or the server, and keeps only
 * entries whose type is supported. init fills the supported-type set and creates the cache, then
 * calls refresh, which runs the load on a background task. Network data is parsed, written back to
 * the cache in the same XML shape, and then stored in topLists. Each outcome is posted to
 * OBSERVER_TOP_LIST observers as a progress value: 1 after any successful load, and 2 only when
 * both sources fail. Callers poll getItems, which stays null until a load succeeds.
 */
package com.melnodex.list;

import com.melnodex.util.DeviceInfo;
import android.util.Xml;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.ListKeys;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.ProgressObserver;
import com.melnodex.util.AdUtils;
import com.melnodex.util.BaseCache;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class TopListLoader implements ListItems {
    private static final String TAG = TopListLoader.class.getSimpleName();

    /**
     * Set to true after the first successful load and never reset in this class. Both getItems and
     * hasMore are gated on it.
     */
    private volatile boolean loaded;
    private volatile ArrayList<ListKeys> topLists;
    private TopListCache cache;
    /**
     * Whitelist of item "type" values that parseTopLists keeps. It must be filled before parsing
     * runs, or every item is dropped.
     */
    private HashSet<String> supportedTypes;

    /**
     * Order matters here: cache and supportedTypes must exist before refresh starts the background
     * task, because that task uses both.
     */
    @Override
    public void init() {
        cache = new TopListCache("toplist.tmp");
        supportedTypes = new HashSet<>();
        supportedTypes.add("list");
        supportedTypes.add("collect");
        supportedTypes.add("artist");
        supportedTypes.add("html");
        refresh();
    }

    @Override
    public void release() {
    }

    @Override
    public boolean hasMore() {
        return loaded;
    }

    @Override
    public ArrayList<ListKeys> getItems() {
        // Returns null, not an empty list, until a load has succeeded. After that it returns the
        // same list object held in topLists.
        return loaded ? topLists : null;
    }

    /**
     * Returns null on any caught parse or IO error, and also when the document has no root. It
     * returns an empty list when no item elements pass the filter. getElementsByTagName matches
     * item elements at any depth under the root.
     */
    private ArrayList<ListKeys> parseTopLists(InputStream is) {
        try {
            ArrayList<ListKeys> lists = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references are kept as reference nodes instead of having their replacement
            // text substituted in.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            if (doc != null) {
                Element root = doc.getDocumentElement();
                if (root == null) {
                    AppLog.error(TAG, "cannot find root node");
                } else {
                    NodeList nodeItems = root.getElementsByTagName("item");
                    if (nodeItems == null) {
                        AppLog.error(TAG, "cannot find node named \"item\"");
                    } else {
                        lists = new ArrayList<>();
                        for (int i = 0; i < nodeItems.getLength(); i++) {
                            Node node = nodeItems.item(i);
                            NamedNodeMap nnm = node.getAttributes();
                            ListKeys list = new ListKeys();
                            // Each attribute goes into the field of its name. save writes them back
                            // under the same names, so a cache round trip keeps each field in place.
                            list.name = DeviceInfo.getStringAttr(nnm, "name");
                            list.type = DeviceInfo.getStringAttrOrDefault(nnm, "type", "");
                            list.id = DeviceInfo.getIntAttr(nnm, "id", 0);
                            list.url = DeviceInfo.getStringAttr(nnm, "url");
                            // An item is kept only if its type is in the whitelist. For example,
                            // an item with type "html" is added only when
                            // AdUtils.isAdFeatureAvailable() is true, and type "video" is logged
                            // and skipped.
                            if (supportedTypes.contains(list.type)) {
                                if ("html".equals(list.type)) {
                                    if (AdUtils.isAdFeatureAvailable()) {
                                        lists.add(list);
                                    }
                                } else {
                                    lists.add(list);
                                }
                            } else {
                                AppLog.warn(TAG, "not support top list type:" + list.type);
                            }
                        }
                    }
                }
            }
            return lists;

        } catch (IOException e) {
            AppLog.logException(e);
        } catch (SAXException e) {
            AppLog.logException(e);
        } catch (ParserConfigurationException e) {
            AppLog.logException(e);
        } catch (ArrayIndexOutOfBoundsException e) {
            AppLog.logException(e);
        } catch (DOMException e) {
            AppLog.logException(e);
        }
        return null;
    }

    /**
     * Persists the list as XML in the file cacheDir + cacheName. It uses the outer parser for
     * reading, so cached entries pass the same type filter again on load.
     */
    class TopListCache extends BaseCache<ArrayList<ListKeys>> {
        TopListCache(String cacheName) {
            super(cacheName);
        }

        public ArrayList<ListKeys> load() {
            // A missing file prints a stack trace and returns null, which loadFromCache treats
            // as an invalid cache.
            try (FileInputStream fis = new FileInputStream(cacheDir + cacheName)) {
                return parseTopLists(fis);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void save(ArrayList<ListKeys> lists) {
            // Null or empty lists are never written, so an earlier non-empty cache file is left
            // untouched.
            if (lists == null || lists.size() == 0) {
                return;
            }

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "root");
                serializer.attribute("", "num", String.valueOf(lists.size()));
                for (int i = 0; i < lists.size(); i++) {
                    ListKeys item = lists.get(i);
                    serializer.startTag("", "item");
                    serializer.attribute("", "name", item.name);
                    // String concatenation turns a null type or url into the text "null", and
                    // a type "null" would fail the type whitelist when read back.
                    serializer.attribute("", "type", "" + item.type);
                    serializer.attribute("", "id", "" + item.id);
                    serializer.attribute("", "url", "" + item.url);
                    serializer.endTag("", "item");
                }
                serializer.endTag("", "root");
                serializer.endDocument();

                FileUtils2.writeText(cacheDir + cacheName, writer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private boolean fetchFromNet() {
        // The second argument is "&cucc=1" only when the operator's string form contains "cu", and
        // empty otherwise.
        String netData = ApiUrls.callServerMethod("&type=gettabs", DeviceInfo.getCarrierType().toString().contains("cu") ? "&cucc=1" : "");
        if (netData != null) {
            // getBytes uses the platform default charset to turn the response text back into bytes
            // for the XML parser.
            topLists = parseTopLists(new ByteArrayInputStream(netData.getBytes()));
            if (topLists != null && topLists.size() > 0) {

                AppLog.debug(TAG, topLists.size() + " keywords.");
                // The cache is written before loaded is set and observers are notified, so the
                // file already holds the new list when observers react.
                cache.save(topLists);

                loaded = true;
                ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {
                    @Override
                    public void call() {
                        observer.onProgress(1);
                    }
                });
                return true;
            } else {
                AppLog.error(TAG, "parse net data error");

            }
        }
        return false;
    }

    /**
     * Replaces topLists with whatever the cache yields, even null. It succeeds only for a
     * non-empty list.
     */
    private boolean loadFromCache() {
        topLists = cache.load();
        if (topLists != null && topLists.size() > 0) {
            AppLog.debug(TAG, topLists.size() + " list. read from cache.");
            loaded = true;
            ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {
                @Override
                public void call() {
                    observer.onProgress(1);
                }
            });
            return true;
        } else {
            AppLog.debug(TAG, "cache is not valid");
        }
        return false;
    }

    @Override
    public void refresh() {
        // Does nothing once topLists holds a non-null list, so a repeated call after a load has
        // assigned one starts no new task.
        if (topLists == null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // When the cache is expired by this check with argument 6, fresh server data
                    // is preferred and the stale cache is the fallback. Otherwise the cache is
                    // read first and the server is used only if the cache is empty or unreadable.
                    if (cache.isCacheExpired(6)) {
                        if (!fetchFromNet()) {
                            if (!loadFromCache()) {
                                ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onProgress(2);
                                    }
                                });
                            }
                        }
                    } else {
                        if (!loadFromCache()) {
                            if (!fetchFromNet()) {
                                ObserverHub.getInstance().post(ObserverType.OBSERVER_TOP_LIST, new ObserverHub.ObserverCallback<ProgressObserver>() {
                                    @Override
                                    public void call() {
                                        observer.onProgress(2);
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }
}
