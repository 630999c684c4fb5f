/*
 * Writes an accumulated Artist list to an XML file and reads it back through
 * DataParser.parseArtists. cacheDir and cacheName come from BaseCache. ArtistList calls save()
 * from its handler and load() from its loader task.
 */
package com.melnodex.list;

import com.melnodex.base.bean.Artist;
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

public class ArtistListCache extends BaseCache<RingListResult<Artist>>{
	public ArtistListCache() {
		super();
	}
	
	public ArtistListCache(String fileName) {
		super(fileName);
	}
	
	/**
	 * Builds a DOM with a list root that carries num, hasmore, area and baseurl. It adds one
	 * artist element per item in list order and writes indented UTF-8 XML over the cache file.
	 * Every exception is logged and swallowed, so the caller cannot tell whether the write
	 * happened.
	 */
	public void save(RingListResult<Artist> rlr) {
		ArrayList<Artist> items = rlr.items;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Element root = doc.createElement("list");
			// num is the count of items actually written, so it always matches the number of
			// artist children.
			root.setAttribute("num", String.valueOf(items.size()));
			root.setAttribute("hasmore", String.valueOf(rlr.hasMore));
			root.setAttribute("area", String.valueOf(rlr.area));
			root.setAttribute("baseurl", rlr.baseUrl);
			doc.appendChild(root);
			for (int i = 0; i < items.size(); i++) {
				Artist data = items.get(i);
				Element entry = doc.createElement("artist");
				entry.setAttribute("id", data.id);
				entry.setAttribute("name", data.name);
				entry.setAttribute("work", data.work);
				// Written as isNew=true/false, the name and form DataParser.fillArtist reads.
				entry.setAttribute("isNew", String.valueOf(data.isNew));
				entry.setAttribute("pic", data.pic);
				entry.setAttribute("sale", ""+data.sale);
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
	 * Returns null when the file is missing or the parser throws an index error. ArtistList treats
	 * null as a cache miss and goes to the network.
	 */
	public RingListResult<Artist> load() {
		RingListResult<Artist> rlr = null;
		try (FileInputStream in = new FileInputStream(cacheDir + cacheName)) {
			rlr = DataParser.parseArtists(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return rlr;
	}
}
