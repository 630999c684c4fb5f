/*
 * Persists a merged Collect list as XML for CollectList and parses it back with
 * DataParser.parseCollects. The file path is cacheDir plus cacheName from BaseCache, set by the
 * file-name constructor.
 */
package com.melnodex.list;

import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.RingListResult;
import com.melnodex.util.BaseCache;
import com.melnodex.util.DataParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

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

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CollectListCache extends BaseCache<RingListResult<Collect>>{
	public CollectListCache() {
		super();
	}
	
	public CollectListCache(String fileName) {
		super(fileName);
	}
	
	/**
	 * Writes one list root with num, hasmore, area and baseurl, then one collect element per item
	 * with id, title, content, time, isnew, fav, pic and artist. Only the root element is handed
	 * to the transformer, which writes indented UTF-8 XML to the file. Any failure is logged and
	 * not rethrown.
	 */
	public void save(RingListResult<Collect> rlr) {
		ArrayList<Collect> items = rlr.items;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Element root = doc.createElement("list");
			// num is taken from the list being written, so it equals the number of collect
			// children.
			root.setAttribute("num", String.valueOf(items.size()));
			root.setAttribute("hasmore", String.valueOf(rlr.hasMore));
			root.setAttribute("area", String.valueOf(rlr.area));
			root.setAttribute("baseurl", rlr.baseUrl);
			doc.appendChild(root);
			for (int i = 0; i < items.size(); i++) {
				Collect data = items.get(i);
				Element entry = doc.createElement("collect");
				entry.setAttribute("id", data.id);
				entry.setAttribute("title", data.title);
				entry.setAttribute("content", data.content);
				entry.setAttribute("time", data.time);
				// isNew is written as true or false, the form DataParser.fillCollect reads.
				entry.setAttribute("isnew", String.valueOf(data.isNew));
				entry.setAttribute("fav", data.fav);
				entry.setAttribute("pic", data.pic);
				entry.setAttribute("artist", data.artist);
				root.appendChild(entry);
			}
			// 下面是保存内容到xml文件中
			Transformer tf = TransformerFactory.newInstance().newTransformer();
			tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			tf.setOutputProperty(OutputKeys.INDENT, "yes");
			tf.setOutputProperty(OutputKeys.STANDALONE, "yes");
			tf.setOutputProperty(OutputKeys.METHOD, "xml");
			DOMSource source = new DOMSource(doc.getDocumentElement());

			FileOutputStream out = new FileOutputStream(new File(cacheDir + cacheName));
			try {
				StreamResult sr = new StreamResult(out);
				tf.transform(source, sr);
			} finally {
				out.close();
			}
		} catch (DOMException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (TransformerException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		}
	}

	/**
	 * Gives null if the file does not exist or parsing throws an index error. CollectList reads
	 * null as a cache miss and requests page 0 instead.
	 */
	public RingListResult<Collect> load() {
		RingListResult<Collect> rlr = null;
		try (FileInputStream in = new FileInputStream(cacheDir + cacheName)) {
			rlr = DataParser.parseCollects(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return rlr;
	}
}
