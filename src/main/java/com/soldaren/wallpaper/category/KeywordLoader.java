/*
 * Loads a list of search keywords in the background, either from the data KeywordUtils returns or
 * from a KeyListCache file. load() starts a LoaderThread, and the static helpers fetchKeywords and
 * readFromCache parse or read the list. The helpers then pass the list to the LoaderHandler as a
 * message, with what 0 for freshly fetched keywords and 2 for cached ones. The loading and loaded
 * flags and the keywords list are package-visible state shared with those helper classes.
 */
package com.soldaren.wallpaper.category;

import android.os.Handler;
import android.os.Message;

import com.soldaren.wallpaper.kernel.DDLog;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.WallpaperApi;

import java.io.ByteArrayInputStream;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class KeywordLoader
{
	static final String tag = KeywordLoader.class.getSimpleName();
	ArrayList keywords;
	KeywordListener listener = null;
	boolean loading = false;
	boolean loaded = false;
	KeyListCache cache;
	Handler handler = new LoaderHandler(this);

	private KeywordLoader() {
	}
    public KeywordLoader(String cache_name) {

        // A null or empty cache name falls back to hotkey.tmp.
        if(cache_name == null || cache_name.length() == 0) {
			cache_name = "hotkey.tmp";
        }

        cache = new KeyListCache(cache_name);
    }

	// Loads the keyword list from XML stream.
	public static ArrayList parseKeywords(InputStream stream)
	{
		ArrayList keywords;
	    try 
	    {
	    	// Turns off external entity resolution when the parser supports these features; if a
	    	// feature is unsupported, the error is ignored and parsing goes ahead.
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	try {
	    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	} catch (ParserConfigurationException ex) {
	    		// parser does not support these features
	    	}
	    	DocumentBuilder db = dbf.newDocumentBuilder();  
	    	Document doc = db.parse(stream);
	    	
	    	if(doc != null)
	    	{
	    		Element root = doc.getDocumentElement();
	    		if(root != null){
	    			// Collects the txt attribute of every key element at any depth under the root,
	    			// in document order; a document with no key elements yields an empty list.
	    			NodeList keyNodes = root.getElementsByTagName("key");
	    			if (keyNodes != null)
	    			{
	    				keywords = new ArrayList();
	    				for(int i =0; i< keyNodes.getLength();i++)
	    				{
	    					NamedNodeMap attributes = keyNodes.item(i).getAttributes();
	    					String keyword = new String();
	    					Node firstChild = keyNodes.item(i).getFirstChild();
	    					
	    					keyword = AppUtils.getAttributeValue(attributes, "txt");

	    					keywords.add(keyword);
	    				}
	    				return keywords;
	    			}
	    			else
	    				DDLog.info(tag, "cannot find node named \"key\"");
	    		}
	    		else
	    			DDLog.info(tag, "cannot find root node");
	    	}
	    }
	    catch (IOException e) {}
	    catch (SAXException ex) {}
	    catch (ParserConfigurationException ex) {}
	    catch (ArrayIndexOutOfBoundsException ex) {}
	    catch (DOMException ex) {}
		// Null means the stream could not be parsed or had no root element; fetchKeywords treats
		// it as failure.
		return null;
	}

	// Always clears the loading flag.
	static void finishLoading(KeywordLoader loader, boolean loading)
	{
		loader.loading = false;
	}

	// Fetches the keyword list, caches it and posts it to the handler (what = 0).
	static boolean fetchKeywords(KeywordLoader loader)
	{
		// Returns false and posts nothing when no data comes back or it fails to parse; on success
		// the list is saved to the cache before it is posted.
		boolean result = false;
		byte[] data = WallpaperApi.fetchHotKeywords();
		if(data != null)
		{
			ArrayList list = parseKeywords(new ByteArrayInputStream(data));
			if(list != null)
			{
				DDLog.info(tag, list.size() + " keywords.");
				loader.cache.save(list);
				Message msg = loader.handler.obtainMessage(0, list);
				loader.handler.sendMessage(msg);
				result = true;
			}
		}
		return result;
	}

	// Reads the keyword list from the cache and posts it to the handler (what = 2).
	static boolean readFromCache(KeywordLoader loader)
	{
		// Returns false and posts nothing when the cache yields no list.
		ArrayList list = loader.cache.load();
		if(list != null)
		{
			DDLog.info(tag, list.size() + " keywords. read from cache.");
			Message msg = loader.handler.obtainMessage(2, list);
			loader.handler.sendMessage(msg);
			return true;
		}
		return false;
	}

	public int getCount()
	{
		// Zero until keywords is set.
		return keywords == null ? 0 : keywords.size();
	}
	
	public String getKeyword(int position)
	{
		// Returns null for any index outside the list, or before the list is set.
		if((keywords != null) && (position >= 0) && (position < keywords.size()))
			return (String)keywords.get(position);
		else
			return null;
	}
	
	public void load() {
    	// Does nothing once keywords is set; each call made before then starts a new thread.
    	if(keywords == null) {
    		loading = true;
    		loaded = false;
    		Thread loaderThread = new LoaderThread(this);
    		loaderThread.start();
    	}
	}

	public void setListener(KeywordListener listener)
	{
		this.listener = listener;
	}
}
