/*
 * Keeps the hot search word list, loaded on a background task either from a local XML cache file
 * or from the server. refresh picks the order of the two sources by cache age. A successful
 * network load is written back to the cache, loaded is set, and OBSERVER_SEARCH_HOT_WORD observers
 * get onReload. If both sources fail, nothing is posted and isLoaded stays false.
 */
package com.melnodex.search;

import com.melnodex.util.DeviceInfo;
import android.util.Xml;

import com.melnodex.callbacks.ReloadObserver;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.log.AppLog;
import com.melnodex.util.BaseCache;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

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

public class HotWordManager {
    private static final String TAG = HotWordManager.class.getSimpleName();
    private HotWordCache cache;
    private boolean loaded;
    /**
     * Assigned from the last load attempt, so after a failed attempt it may be null or empty even
     * if a later attempt succeeds.
     */
    private ArrayList<HotWord> hotWords;

    public HotWordManager() {
        // The cache lives in the file "hotkey.tmp" under the cache directory from BaseCache.
        cache = new HotWordCache("hotkey.tmp");
    }

    /**
     * Returns null on any caught IO or XML error, and also when there is no root element. It
     * returns an empty list when no key elements exist. key elements are matched at any depth
     * below the root.
     */
    private ArrayList<HotWord> parseHotWords(InputStream is) {
        try {
            ArrayList<HotWord> keywords = null;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references stay as reference nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            if (doc == null) {
                AppLog.debug(TAG, "parse error");
            } else {
                Element root = doc.getDocumentElement();
                if (root == null) {
                    AppLog.debug(TAG, "cannot find root node");
                } else {
                    NodeList nodeItems = root.getElementsByTagName("key");
                    if (nodeItems == null) {
                        AppLog.debug(TAG, "cannot find node named \"key\"");
                    } else {
                        keywords = new ArrayList<>();
                        for (int i = 0; i < nodeItems.getLength(); i++) {
                            Node node = nodeItems.item(i);
                            NamedNodeMap nnm = node.getAttributes();
                            HotWord keyword = new HotWord();
                            keyword.text = DeviceInfo.getStringAttr(nnm, "txt");
                            // Missing "new" or "trend" attributes are read with 0 passed as the
                            // fallback.
                            keyword.newCount = DeviceInfo.getIntAttr(nnm, "new", 0);
                            keyword.trend = DeviceInfo.getIntAttr(nnm, "trend", 0);
                            keywords.add(keyword);
                        }
                    }
                }
            }
            return keywords;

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


    class HotWordCache extends BaseCache<ArrayList<HotWord>> {

        HotWordCache(String cacheName) {
            super(cacheName);
        }

        /**
         * A missing cache file prints a stack trace and returns null, which loadFromCache counts
         * as an invalid cache.
         */
        public ArrayList<HotWord> load() {
            try (FileInputStream fis = new FileInputStream(cacheDir + cacheName)) {
                return parseHotWords(fis);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        public void save(ArrayList<HotWord> keywords) {
            // Only null is skipped, so an empty list is still written as a root element with
            // num="0" and no key elements.
            if (keywords == null) {
                return;
            }

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "root");
                serializer.attribute("", "num", String.valueOf(keywords.size()));
                for (int i = 0; i < keywords.size(); i++) {
                    HotWord keyword = keywords.get(i);
                    // The tag and attribute names match what parseHotWords reads, so a saved list
                    // reloads with the same text, new and trend values.
                    serializer.startTag("", "key");
                    serializer.attribute("", "txt", keyword.text);
                    serializer.attribute("", "new", "" + keyword.newCount);
                    serializer.attribute("", "trend", "" + keyword.trend);
                    serializer.endTag("", "key");
                }
                serializer.endTag("", "root");
                serializer.endDocument();

                FileUtils2.writeText(cacheDir + cacheName, writer.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Succeeds only when the server returns text that parses into at least one word. On failure
     * hotWords keeps the parse result, which may be null or empty, and no event is posted.
     */
    private boolean fetchFromNet() {
        String netData = ApiUrls.getHotKeywords();
        if (netData != null) {
            hotWords = parseHotWords(new ByteArrayInputStream(netData.getBytes()));
            if (hotWords != null && hotWords.size() > 0) {
                AppLog.debug(TAG, hotWords.size() + " keywords.");
                cache.save(hotWords);

                // loaded is set before the event is posted, so observers that call isLoaded from
                // onReload see true.
                loaded = true;
                ObserverHub.getInstance().post(ObserverType.OBSERVER_SEARCH_HOT_WORD, new ObserverHub.ObserverCallback<ReloadObserver>() {
                    @Override
                    public void call() {
                        observer.onReload();
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * Overwrites hotWords with the cache result and counts only a non-empty list as a success.
     */
    private boolean loadFromCache() {
        hotWords = cache.load();
        if (hotWords != null && hotWords.size() > 0) {
            AppLog.debug(TAG, hotWords.size() + " keywords. read from cache.");
            loaded = true;
            ObserverHub.getInstance().post(ObserverType.OBSERVER_SEARCH_HOT_WORD, new ObserverHub.ObserverCallback<ReloadObserver>() {
                @Override
                public void call() {
                    observer.onReload();
                }
            });
            return true;
        } else {
            AppLog.warn(TAG, "cache is not valid");
        }
        return false;
    }

    public void refresh() {
        // Starts a task only while hotWords is null, so repeated calls after any assignment of a
        // non-null list do nothing.
        if (hotWords == null) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // With an expired cache (checked with argument 6), the network comes first and
                    // the cache is the fallback. With a fresh cache, the cache comes first and the
                    // network is used only if reading it fails.
                    if (cache.isCacheExpired(6)) {
                        if (!fetchFromNet()) {
                            loadFromCache();
                        }
                    } else {
                        if (!loadFromCache()) {
                            fetchFromNet();
                        }
                    }
                }
            });
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns the field itself, so callers share the same list object that the loader assigned.
     */
    public ArrayList<HotWord> getHotWords() {
        return hotWords;
    }

}
