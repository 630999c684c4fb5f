/*
 * Keeps one shared CategoryManager that supplies the category list and caches one WallpaperList
 * per category and sort order. loadServerConfig chooses between the cached category file and a
 * fresh load on a ListLoader thread; cached results go straight to the ListCallback. getListBySort
 * and getDefaultList create a list on its first request and return the same object afterwards.
 * setSelectedList records the list in use, and reset drops the shared instance so the next
 * getInstance starts empty.
 */
package com.soldaren.wallpaper.category;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.PrefUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CategoryManager {
    static final String TAG = CategoryManager.class.getSimpleName();
    static String categoryFilePath = AppUtils.getSoftDir()+"category_info.tmp";

	private static CategoryManager instance = null;

    // 分类列表加载回调
    ListCallback callback = null;

    // 当前选中的列表
    private WallpaperList selectedList = null;
    /**
     * Keyed by boxed category id. hotLists also stores the lists made by getDefaultList, so for
     * one id, whichever of getDefaultList or a SORT_BY_HOT request comes first decides the object
     * both of them return.
     */
    private HashMap hotLists = new HashMap();
	private HashMap newLists = new HashMap();

	private CategoryManager() {
	}

	/**
	 * Created on the first call and reused until reset clears it.
	 */
	public static CategoryManager getInstance() {
		if (instance == null) {
			instance = new CategoryManager();
		}
		return instance;
	}
	
	private void startLoad() {
		new Thread(new ListLoader(this)).start();
	}
	
	/**
	 * Reads every category element at any depth under the root of the cached file. Entries with a
	 * non-numeric id are skipped, and a bad update_num becomes 0. Any failure returns null,
	 * meaning no usable cache, while a readable file without categories gives an empty list.
	 */
	final ArrayList loadCachedCategories() {
		ArrayList categorylist = new ArrayList();
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(categoryFilePath);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(fis);
			Element root = doc.getDocumentElement();
			
			if (root != null) {
				NodeList nodeLst = root.getElementsByTagName("category");
				for (int i = 0; i < nodeLst.getLength(); i++) {
					
					NamedNodeMap map = nodeLst.item(i).getAttributes();
                    
					String name = AppUtils.getAttributeValue(map, "name");
					
                    int id;
                    int updateNum = 0;
					try {
						id = Integer.valueOf(AppUtils.getAttributeValue(map, "id"));
					}catch (NumberFormatException e) {
                        continue;
					}
					
					String thumbUrl = AppUtils.getAttributeValue(map, "thumb");
					
					try {
						updateNum = Integer.valueOf(AppUtils.getAttributeValue(map, "update_num"));
					}catch (NumberFormatException e) {
						updateNum = 0;
					}
					
					CategoryInfo info = new CategoryInfo(this, id, name, thumbUrl, updateNum);
					categorylist.add(info);
				}
			} else {
				categorylist = null;
			}
		}catch (IOException e) {
			categorylist = null;
		}catch (SAXException e) {
			categorylist = null;
		}catch (ParserConfigurationException e) {
			categorylist = null;
		}catch (DOMException e) {
			categorylist = null;
		}catch (Exception e) {
			categorylist = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignore close failure
				}
			}
		}
		
		return categorylist;
	}

    public WallpaperList getSelectedList() {
        return selectedList;
    }

    public WallpaperList getDefaultList(int categoryId) {
        if(!hotLists.containsKey(categoryId)) {
            hotLists.put(categoryId, new WallpaperList(categoryId));
        }

        return (WallpaperList)(hotLists.get(categoryId));
    }

	/**
	 * A sort type not covered by the cases falls to default and returns null.
	 */
	public WallpaperList getListBySort(int id, SortType sortType) {

		WallpaperList	wpList = null;

	    switch(sortType) {
            case SORT_BY_HOT:
                if(!hotLists.containsKey(id)) {
                    hotLists.put(id, new WallpaperList(id, SortType.SORT_BY_HOT));
                }

                wpList = (WallpaperList)(hotLists.get(id));
                break;

            case SORT_BY_NEW:
                if(!newLists.containsKey(id)) {
                    newLists.put(id, new WallpaperList(id, SortType.SORT_BY_NEW));
                }

                wpList = (WallpaperList)(newLists.get(id));
                break;

            case SORT_NO_USE:
                wpList = getDefaultList(id);
                break;

            default:
                break;
	    }
	    return wpList;
	}

    public void setSelectedList(WallpaperList selectedList) {
        this.selectedList = selectedList;
    }

    public void setCallback(ListCallback callback) {
        this.callback = callback;
    }

	/**
	 * Clears the static instance, so the next getInstance builds a new manager with empty maps.
	 */
	public void reset() {
		hotLists = null;
		instance = null;
	}

    /**
     * A stored time of 0 means the categories have never been fetched, so loading goes straight to
     * the loader thread.
     */
    public void loadServerConfig() {
        DDLog.info(TAG, "begin loadServerConfig");

        long timeLastUpdate = PrefUtils.getLong2(AppUtils.getAppContext(), "pref_time_update_category_info", 0L);
        if(0 != timeLastUpdate) {
            DDLog.info(TAG, "timeLastUpdate = " + timeLastUpdate);

            long current = System.currentTimeMillis();
            DDLog.info(TAG, "current time = " + current);

            // cached category info is valid for one day
            if(current - timeLastUpdate <= 86400000L) {
                // A readable cache within the 86400000 ms window is handed to the callback
                // synchronously on the calling thread, and no load starts. An unreadable or old
                // cache falls through to startLoad.
                ArrayList categorylist = loadCachedCategories();
                if(null != categorylist) {
                    if(null != callback) {
                        callback.onListLoaded(categorylist);
                    }
                    return;
                }
            }
        }

        startLoad();
    }
}
