/*
 * Saves a parsed ring list to a cache file as XML and reads it back. write builds a DOM tree with
 * a root list element that carries the count, the paging flag, the area and the base URL. Under it
 * goes one ring element per RingData, with that ring's fields as attributes, and the tree is
 * written in UTF-8 to cacheDir plus fileName. read opens the same path and passes the stream to
 * DataParser.parseRings. Both methods report failures by printing or logging them instead of
 * throwing.
 */
package app.ring.model;

import com.melnodex.base.bean.ParseResult;
import com.melnodex.base.bean.RingData;
import com.melnodex.util.BaseCache;
import com.melnodex.util.DataParser;

import app.util.log.Logger;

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

public class RingListCache extends BaseCache<ParseResult<RingData>> {
	/**
	 * This constructor is package-private, so only classes in app.ring.model can create a cache.
	 * The name is handed to BaseCache, and the inherited cacheDir and fileName used below come
	 * from there.
	 */
	RingListCache(String fn) {
		super(fn);
	}

	@Override
	public ParseResult<RingData> read() {
		// rst stays null when the file cannot be opened or read, or when the parser throws
		// ArrayIndexOutOfBoundsException. Callers must therefore treat null as meaning there is no
		// cached list.
		ParseResult<RingData> rst = null;
		// try-with-resources closes the input stream whether parsing succeeds or throws.
		try (FileInputStream in = new FileInputStream(cacheDir + fileName)) {
			rst = DataParser
					.parseRings(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return rst;
	}

	@Override
	public void write(ParseResult<RingData> src) {
		// src and its list are dereferenced before the try block, so both must be non-null.
		ArrayList<RingData> list = src.list;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			Document document = builder.newDocument();
			Element root = document.createElement("list");
			// num is the list size at the time of writing; for example, three rings give the value
			// "3".
			root.setAttribute("num", String.valueOf(list.size()));
			root.setAttribute("hasmore", String.valueOf(src.hasMore));
			root.setAttribute("area", String.valueOf(src.area));
			root.setAttribute("baseurl", src.baseUrl);
			document.appendChild(root);

			for (int i = 0; i < list.size(); i++) {
				RingData item = list.get(i);
				Element node = document.createElement("ring");

				node.setAttribute("name", item.name);
				node.setAttribute("artist", item.artist);
				node.setAttribute("duration", String.valueOf(item.duration));
				node.setAttribute("score", String.valueOf(item.score));
				node.setAttribute("playcnt", String.valueOf(item.playCount));
				node.setAttribute("rid", item.rid);
				node.setAttribute("bdurl", item.bdUrl);

				// Each quality level is written as a bitrate and URL pair: hbr/hurl, lbr/lurl and
				// mp3br/mp3url. The int abc is reused to hold each of the three bitrates in turn.
				int abc = item.getHighBitrate();
				node.setAttribute("hbr", String.valueOf(abc));
				node.setAttribute("hurl", item.getHighUrl());
				abc = item.getLowBitrate();
				node.setAttribute("lbr", String.valueOf(abc));
				node.setAttribute("lurl", item.getLowUrl());
				abc = item.getMp3Bitrate();
				node.setAttribute("mp3br", String.valueOf(abc));
				node.setAttribute("mp3url", item.getMp3Url());

				 // isnew is written only for a nonzero newFlag, so the attribute is missing from
				 // the file whenever the flag is 0.
				 if(item.newFlag!=0){
						node.setAttribute("isnew", String.valueOf(item.newFlag));					 
				 }

	            node.setAttribute("cid", item.cid);
	            node.setAttribute("valid", item.valid);
	            node.setAttribute("hasmedia", String.valueOf(item.hasMedia));
	            node.setAttribute("singerId", item.singerId);
				node.setAttribute("price", String.valueOf(item.price));
				
				//电信
				node.setAttribute("ctcid", item.ctCid);
				node.setAttribute("ctvalid", item.ctValid);
				node.setAttribute("cthasmedia", String.valueOf(item.ctHasMedia));
				node.setAttribute("ctprice", String.valueOf(item.ctPrice));
				node.setAttribute("ctvip", String.valueOf(item.ctVip));
				node.setAttribute("wavurl", item.wavUrl);

				//联通
				node.setAttribute("cuvip", String.valueOf(item.cuVip));
				node.setAttribute("cuftp", item.cuFtp);
				node.setAttribute("cucid", item.cuCid);
				node.setAttribute("cusid", item.cuSid);
				node.setAttribute("cuurl", item.cuUrl);
				node.setAttribute("cuvalid", item.cuValid);
				
				node.setAttribute("hasshow", String.valueOf(item.hasShow));

				root.appendChild(node);
			}

			// 在这里将DOM树转成文件，保存到disk
			TransformerFactory transFactory = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = transFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");// 设置文件编码
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");

			// Only the root element is passed to the transformer, which serializes the list
			// element with the encoding, indent, standalone and method settings given above.
			DOMSource domSource = new DOMSource(document.getDocumentElement());
			FileOutputStream out = new FileOutputStream(new File(cacheDir
					+ fileName));
			StreamResult xmlResult = new StreamResult(out);
			// The inner finally closes the file even when transform throws. The exception then
			// goes on to the outer catch clauses.
			try {
				transformer.transform(domSource, xmlResult);
			} finally {
				out.close();
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (TransformerException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.logException(e);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logException(e);
		}
	}

}
