/*
 * Caches a RingData list as an XML file. save() flattens each ring into the attributes of a ring
 * element under a list root, and load() hands the file to DataParser.parseRings. Both constructors
 * are package-private, so only code in com.melnodex.list can create one. cacheDir and cacheName come
 * from BaseCache.
 */
package com.melnodex.list;

import com.melnodex.base.bean.RingData;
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
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 铃声列表的缓存
 */
public class RingListCache extends BaseCache<RingListResult<RingData>> {
	RingListCache() {
		super();
	}
	
	RingListCache(String fileName) {
		super(fileName);
	}

	/**
	 * Returns null when the cache file is missing or the parser throws an index error. Any other
	 * parser outcome is returned as it stands.
	 */
	public RingListResult<RingData> load() {
		RingListResult<RingData> rlr = null;
		try (FileInputStream in = new FileInputStream(cacheDir + cacheName)) {
			rlr = DataParser.parseRings(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return rlr;
	}

	/**
	 * Writes the list root with num, hasmore, area and baseurl, then one ring element per item in
	 * order. The DOM is written as indented UTF-8 XML, replacing the cache file. Exceptions are
	 * logged and swallowed, so callers get no sign of failure.
	 */
	public void save(RingListResult<RingData> rlr) {
		ArrayList<RingData> items = rlr.items;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			Element root = doc.createElement("list");
			root.setAttribute("num", String.valueOf(items.size()));
			root.setAttribute("hasmore", String.valueOf(rlr.hasMore));
			root.setAttribute("area", String.valueOf(rlr.area));
			root.setAttribute("baseurl", rlr.baseUrl);
			doc.appendChild(root);
			for (int i = 0; i < items.size(); i++) {
				RingData data = items.get(i);
				Element entry = doc.createElement("ring");
				// Many attributes are named unlike the fields they hold: name holds title, bdurl
				// holds album and price holds status. The attribute names are what reach the file,
				// so renaming a field does not change the format.
				entry.setAttribute("name", data.name);
				entry.setAttribute("artist", data.artist);
				entry.setAttribute("duration", String.valueOf(data.duration));
				entry.setAttribute("score", String.valueOf(data.score));
				entry.setAttribute("playcnt", String.valueOf(data.playCount));
				entry.setAttribute("rid", data.rid);
				entry.setAttribute("bdurl", data.bdUrl);

				// The three file variants go out as size and path pairs: hbr/hurl for the main
				// file, lbr/lurl for the alternate and mp3br/mp3url for the backup.
				entry.setAttribute("hbr", String.valueOf(data.getHqAacBitrate()));
				entry.setAttribute("hurl", data.getHqAacUrl());

				entry.setAttribute("lbr", String.valueOf(data.getAacBitrate()));
				entry.setAttribute("lurl", data.getAacUrl());
				
				entry.setAttribute("mp3br", String.valueOf(data.getMp3Bitrate()));
				entry.setAttribute("mp3url", data.getMp3Url());

				// isnew is left out entirely when rank is 0, so a zero rank produces no attribute
				// rather than isnew=0.
				if (data.isNew != 0) {
					entry.setAttribute("isnew", String.valueOf(data.isNew));
				}

				entry.setAttribute("cid", data.cmccId);
				entry.setAttribute("valid", data.cmccValidDate);
				entry.setAttribute("hasmedia", String.valueOf(data.cmccState));
				entry.setAttribute("singerId", data.singerId);
				entry.setAttribute("price", String.valueOf(data.price));

				// Numeric fields pass through String.valueOf, while string fields are written as
				// they are.
				entry.setAttribute("ctcid", data.ctccId);
				entry.setAttribute("ctvalid", data.ctccValidDate);
				entry.setAttribute("cthasmedia", String.valueOf(data.ctccState));
				entry.setAttribute("ctprice", String.valueOf(data.ctPrice));
				entry.setAttribute("ctvip", String.valueOf(data.ctccFeeType));
				entry.setAttribute("wavurl", data.wavUrl);

				entry.setAttribute("cuvip", String.valueOf(data.cuccFeeType));
				entry.setAttribute("cuftp", data.cuFtp);
				entry.setAttribute("cucid", data.cuccId);
				entry.setAttribute("cusid", data.cuccSid);
				entry.setAttribute("cuurl", data.cuccUrl);
				entry.setAttribute("cuvalid", data.cuccValidDate);
				entry.setAttribute("hasshow", String.valueOf(data.hasShow));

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
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (TransformerException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
			com.melnodex.base.log.AppLog.logException(e);
		}
	}

}
