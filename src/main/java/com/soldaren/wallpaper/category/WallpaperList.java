/*
 * Holds one paged list of wallpapers and albums: a category's list, optionally sorted, or a
 * keyword search when the id is 999999998. fetch marks the list as retrieving, notifies the
 * listener with 31, and starts FirstPageThread when there are no items yet, or MorePageThread
 * while the server reports more. Those threads fetch through requestPage, parse the reply with
 * parseList and post the result to ListHandler. ListHandler merges it into items and clears
 * retrieving on the handler's thread. get and getAlbum then read the shared items list by index.
 */
package com.soldaren.wallpaper.category;

import android.os.Handler;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.WallpaperApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WallpaperList implements WallpaperSource {

	/**
	 * Defaults to SORT_NO_USE and is changed only by the (id, sortType) constructor. It is sent
	 * with every category page request and becomes part of that constructor's cache file name.
	 */
	private SortType sortType = SortType.SORT_NO_USE;
	static final String TAG = WallpaperList.class.getName();
	/**
	 * Null until the first page arrives, and fetch relies on that null to choose a first-page load
	 * over a next-page load. Holds UserWallpaper and AlbumItem entries mixed, in server order, and
	 * is written only by ListHandler.
	 */
	ArrayList items;
	/**
	 * Starts true so the first fetch can run; afterwards it mirrors the hasmore attribute of the
	 * last parsed page.
	 */
	boolean hasMore = true;
	/**
	 * Set by fetch before a worker thread starts and cleared by ListHandler when the reply is
	 * handled; loadFailed becomes true only after a message 1 or 2.
	 */
	boolean retrieving = false;
    boolean loadFailed = false;
	protected int categoryId;

    /**
     * File cache for this list, keyed by id and sort type, or by the keyword's hash code for
     * searches.
     */
    protected CategoryListStore cache = null;

	private String keyword = "";
	ItemUpdateListener listener = null;
	String baseUrl = null; // if the image link does not start with http://, this url is prepended
    /**
     * Created by the private constructor with Handler(), so it is bound to the Looper of the
     * thread that builds the list, and worker results are applied on that thread.
     */
    Handler handler;

    private String sourceTag = "";  // search source tag passed to the search request

	/**
	 * Raised by a worker thread just before it posts freshly downloaded data, and lowered by
	 * ListHandler after saving, so replayed cache data is not written back.
	 */
	boolean shouldSaveCache = false;

	private WallpaperList() {
		this.handler = new ListHandler(this);
	}

	public WallpaperList(int id){
		this();
		this.categoryId = id;
        // For id 7 the cache key is "7.list.tmp".
        this.cache = new CategoryListStore(String.valueOf(categoryId)+".list.tmp");
	}

    public WallpaperList(int id, SortType sortType) {
        this();
        this.categoryId = id;
        this.sortType = sortType;
        // Each sort order keeps its own cache file, named from the id, ".list." and the sort
        // type's string form.
        this.cache = new CategoryListStore(String.valueOf(categoryId)+".list."+this.sortType.toString());
    }

	public WallpaperList(int id, String keyword){
		this();
		this.categoryId = id;
		// Only this id turns the list into a keyword search; any other id keeps the empty keyword
		// and leaves cache unset.
		if (this.categoryId == 999999998) {
			this.keyword = keyword;
            this.cache = new CategoryListStore(String.valueOf(this.keyword.hashCode())+".list.tmp");
		}
	}

	/**
	 * Parses one page reply into a ListData. Returns null on I/O, DOM, SAX or parser-configuration
	 * errors, or when the root yields no child list. ArrayIndexOutOfBoundsException is rethrown so
	 * the calling thread can report it together with the raw bytes.
	 */
	public static ListData parseList(InputStream in) {
        ListData data = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			if (factory != null) {
				try {
					// Asks the parser to reject any DOCTYPE declaration; a parser that does not
					// recognise the feature throws, and parsing then continues without it.
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException e) {
					// feature not supported by this parser
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				if (builder != null) {
					Document doc = builder.parse(in);
					if (doc != null) {
						Element root = doc.getDocumentElement();
						if (root != null) {
							// A missing attribute reads as an empty string, so hasmore then means
							// false and baseurl adds nothing to relative links.
							String hasMore = root.getAttribute("hasmore");
							boolean hasMorePages;
							hasMorePages = hasMore.equalsIgnoreCase("true");
							String hostUrl = root.getAttribute("baseurl");
							
							NodeList nodeLst = root.getChildNodes();
							if (nodeLst != null) {								
								ArrayList listwp = new ArrayList();
								
								DDLog.info(TAG, "parseContent: listwp size = " + listwp.size());

								// Reads only direct children of the root. Names other than img or
								// album, compared without regard to case, are skipped; this
								// includes whitespace text nodes.
								for (int index = 0; index < nodeLst.getLength(); index++) {
									String itemType = nodeLst.item(index).getNodeName();
									NamedNodeMap map = nodeLst.item(index).getAttributes();
                                    // The text content is read for every child but used only as an
                                    // album's description.
                                    String description = nodeLst.item(index).getTextContent();
									if ("img".equalsIgnoreCase(itemType)) {
										UserWallpaper item = new UserWallpaper();
										item.name = AppUtils.getAttributeValue(map, "name");
										item.author = AppUtils.getAttributeValue(map, "author");
                                        boolean catchExp = false;
                                        
                                        try {
											// A missing or non-numeric downnum falls back to 0.
											item.downCount = Integer.parseInt(AppUtils.getAttributeValue(map, "downnum"));
										} catch (NumberFormatException e) {
											catchExp = true;
										}
                                        
                                        if (catchExp) {
                                        	item.downCount = 0;
                                        }

										try {
											item.imageId = Integer.parseInt(AppUtils.getAttributeValue(map, "id"));
										} catch (NumberFormatException e) {
                                            DDLog.info("favorate status", "parseContent numberformatexception, image id = " + AppUtils.getAttributeValue(map, "id"));
											item.imageId = 0;
										}
										
										item.uploader = AppUtils.getAttributeValue(map, "uploader");
										
										item.thumbUrl = AppUtils.getAttributeValue(map, "thumblink");
										if (!item.thumbUrl.startsWith("http://")) {
											item.thumbUrl = hostUrl + item.thumbUrl;
										}
										
										
										item.url = AppUtils.getAttributeValue(map, "link");
										if (!item.url.startsWith("http://")) {
											item.url = hostUrl + item.url;
										}
										
										String isnew = AppUtils.getAttributeValue(map, "isnew");
										// parseBoolean is true only for "true" in any case;
										// anything else, including a missing attribute, gives
										// false.
										item.isNew = Boolean.parseBoolean(isnew);
										
										listwp.add(item);
									}else if("album".equalsIgnoreCase(itemType)){
                                        AlbumItem item = new AlbumItem();
                                        boolean catchExp = false;

                                        item.name = AppUtils.getAttributeValue(map, "name");
                                        item.author = AppUtils.getAttributeValue(map, "author");
                                        item.uploader = AppUtils.getAttributeValue(map, "uploader");

                                        // A non-numeric id or count is logged with its raw
                                        // attribute value and falls back to 0, as for images.
                                        try {
											item.imageId = Integer.parseInt(AppUtils.getAttributeValue(map, "id"));
										} catch (NumberFormatException e) {
                                            catchExp = true;
                                        }

                                        if(catchExp){
                                            DDLog.info("favorate status", "parseContent numberformatexception, album id = " + AppUtils.getAttributeValue(map, "id"));
                                            item.imageId = 0;
                                        }

                                        catchExp = false;
                                        try {
                                            item.count = Integer.parseInt(AppUtils.getAttributeValue(map, "count"));
                                        } catch (NumberFormatException e) {
                                            catchExp = true;
                                        }

                                        if(catchExp){
                                            DDLog.info("favorate status", "parseContent numberformatexception, album count = " + AppUtils.getAttributeValue(map, "count"));
                                            item.count = 0;
                                        }

                                        item.date = AppUtils.getAttributeValue(map, "date");

                                        // All four album thumbnails follow the same relative-link
                                        // rule as image links.
                                        item.thumbUrl1 = AppUtils.getAttributeValue(map, "thumb1");
                                        if(!item.thumbUrl1.startsWith("http://"))
                                            item.thumbUrl1 = hostUrl + item.thumbUrl1;

                                        item.thumbUrl2 = AppUtils.getAttributeValue(map, "thumb2");
                                        if(!item.thumbUrl2.startsWith("http://"))
                                            item.thumbUrl2 = hostUrl + item.thumbUrl2;

                                        item.thumbUrl3 = AppUtils.getAttributeValue(map, "thumb3");
                                        if(!item.thumbUrl3.startsWith("http://"))
                                            item.thumbUrl3 = hostUrl + item.thumbUrl3;

                                        item.thumbUrl4 = AppUtils.getAttributeValue(map, "thumb4");
                                        if(!item.thumbUrl4.startsWith("http://"))
                                            item.thumbUrl4 = hostUrl + item.thumbUrl4;

                                        item.description = description;

                                        listwp.add(item);
									}

								}
								
								data = new ListData();
								data.items = listwp;
								data.hasMore = hasMorePages;
								data.baseUrl = hostUrl;
							}
						}
					}
				}
			}
		} catch (IOException e) {
			
		} catch (ArrayIndexOutOfBoundsException e) {
			throw e;
		} catch (DOMException e) {
			
		} catch (SAXException e) {
			
		} catch (ParserConfigurationException e) {
			
		}
		return data;
	}

	/**
	 * Albums count toward the size as well as wallpapers; the size is 0 before the first page
	 * arrives.
	 */
	@Override
	public int size() {
		return this.items==null? 0 : this.items.size();
	}

	/**
	 * Returns null for an out-of-range index, or when the entry there is an AlbumItem; getAlbum
	 * covers those entries.
	 */
	@Override
	public UserWallpaper get(int index) {
		UserWallpaper item = null;
		if(this.items != null && index < this.items.size() && index >= 0){
            Object obj = this.items.get(index);
            if(obj instanceof UserWallpaper)
			    item = (UserWallpaper) obj;
		}

		return item;
	}

	public void setListener(ItemUpdateListener listener){
		this.listener = listener;
	}
	
	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}
	
	@Override
	public int getSourceId() {
		return this.categoryId;
	}

    /**
     * Counterpart of get: returns null unless the entry at the index is an AlbumItem.
     */
    public AlbumItem getAlbum(int index) {
        AlbumItem album = null;
        if(this.items != null && index < this.items.size() && index >= 0){
            Object obj = this.items.get(index);
            if(obj instanceof AlbumItem)
                album = (AlbumItem) obj;
        }

        return album;
    }
	
	/**
	 * Drops every loaded page and asks the cache to refresh. fetch then finds items null and
	 * starts again from page 0.
	 */
	public void clear() {
	    this.items = null;
        this.cache.requestRefresh();
        this.fetch();
    }

    /**
     * Runs on a worker thread and asks for pages of 20 entries. For searches, an empty sourceTag
     * is replaced by "user_input" and kept, so later pages send the same tag. A null result is
     * treated by the threads as a failed request.
     */
    protected byte[] requestPage(int page) {
        if (this.categoryId != 999999998) {
            return WallpaperApi.fetchWallpaperList(this.categoryId, this.sortType, page, 20);
        } else {
        	if("".equals(this.sourceTag)) {
        		this.sourceTag = "user_input";
        	}
            return WallpaperApi.searchWallpapers(this.keyword, page, 20, this.sourceTag);
        }
    }
	
	/**
	 * Does nothing once items exist and hasMore is false. Otherwise 31 is sent to the listener on
	 * the calling thread before the worker starts, so the listener always sees 31 before the
	 * result code.
	 */
	public void fetch(){
		if(this.items == null) {
            this.retrieving = true;
            this.loadFailed = false;
            if (this.listener != null) {
                this.listener.onItemUpdated(this, 31);
            }
			new FirstPageThread(this).start();
		}else if(this.hasMore){
            this.retrieving = true;
            this.loadFailed = false;
            if (this.listener != null) {
                this.listener.onItemUpdated(this, 31);
            }
			new MorePageThread(this).start();
		}
	}

	/**
	 * Logs and returns the hasmore flag of the latest parsed page.
	 */
	public boolean hasMoreData() {
		String s = this.hasMore?"has more data":"have no more data.";
		DDLog.info(TAG, s);
        return this.hasMore;
	}

	public boolean isRetrieving() {
		String s = this.retrieving?"is retrieving":"not retrieving";
		DDLog.info(TAG, s);
		return this.retrieving;
	}

    public SortType getSortType() {
        return sortType;
    }
}
