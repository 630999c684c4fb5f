/*
 * Turns XML list responses into RingListResult objects holding artists, collections or rings. Each
 * public parse method builds a DOM parser with external entity loading turned off and reads the
 * paging and signing attributes from the root element. It then walks every element of one tag name
 * anywhere under the root and hands each element's attribute map to a fill helper, which copies
 * the attributes into a fresh bean. parseRings and parseMakeRings share fillRing, so a change
 * there affects both. For a null stream, a missing parser piece or document, or a caught parse,
 * I/O or configuration error, the methods return null instead of a list, so callers must check for
 * null.
 */
package com.melnodex.util;

import com.melnodex.base.bean.Artist;
import com.melnodex.base.bean.Collect;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingListResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

import app.util.log.Logger;

public class DataParser {
	/**
	 * Parses an artist list response; the result object is built only after the loop ends, so a
	 * caller gets either a complete list or null, never a partial one.
	 */
	public static RingListResult<Artist> parseArtists(InputStream stream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			if (null == factory) {
				return null;
			}
			// Must run before newDocumentBuilder, because factory features apply only to builders
			// created after they are set.
			disableExternalEntities(factory);
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			if (null == builder) {
				return null;
			}
			Document doc;
			// The stream is checked only after the factory and builder exist, so a null input
			// still returns null instead of reaching parse.
			if (null == stream) {
				return null;
			}
			doc = builder.parse(stream);
			if (null == doc) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (null == root) {
				return null;
			}

			// root attrs
			boolean hasmore = false;
			// A missing hasmore attribute does not throw; it fails the case-insensitive test and
			// leaves hasmore false, while "TRUE" or "True" set it.
			String hasmoreStr = root.getAttribute("hasmore");
			if (hasmoreStr.equalsIgnoreCase("true")) {
				hasmore = true;
			}
			// These root attributes are copied to the result as read, with no validation.
			String area = root.getAttribute("area");
			String baseurl = root.getAttribute("baseurl");
			String sig = root.getAttribute("sig");

			// getElementsByTagName matches descendants at any depth in document order, so artist
			// elements nested below other elements are collected too.
			NodeList artistlist = root.getElementsByTagName("artist");
			if (artistlist == null) {
				return null;
			}

			ArrayList<Artist> listArtist = new ArrayList<Artist>();

			for (int i = 0; i < artistlist.getLength(); i++) {
				Node curNode = artistlist.item(i);
				// Every node here came from a tag-name search, so it is an element and
				// getAttributes returns its attribute map.
				NamedNodeMap nodeMap = curNode.getAttributes();

				Artist artistData = new Artist();

				fillArtist(nodeMap, artistData);

				listArtist.add(artistData);
			}
			RingListResult<Artist> retartist = new RingListResult<Artist>();
			retartist.items = listArtist;
			retartist.hasMore = hasmore;
			retartist.area = area;
			retartist.baseUrl = baseurl;
			retartist.sig = sig;

			return retartist;
		} catch (IOException e) {
			// Each caught failure prints its trace and falls through to the final return null; any
			// items already parsed are dropped.
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same steps as parseArtists, but collects the collect elements and fills them through
	 * fillCollect.
	 */
	public static RingListResult<Collect> parseCollects(InputStream stream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			if (null == factory) {
				return null;
			}
			disableExternalEntities(factory);
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();

			if (null == builder) {
				return null;
			}
			Document doc;
			if (null == stream) {
				return null;
			}

			doc = builder.parse(stream);
			if (null == doc) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (null == root) {
				return null;
			}

			boolean hasmore = false;
			String hasmoreStr = root.getAttribute("hasmore");
			if (hasmoreStr.equalsIgnoreCase("true")) {
				hasmore = true;
			}

			String area = root.getAttribute("area");
			String baseurl = root.getAttribute("baseurl");
			String sig = root.getAttribute("sig");

			// Only the tag name and fill helper differ from parseArtists; the root attributes are
			// read the same way.
			NodeList collectlist = root.getElementsByTagName("collect");
			if (collectlist == null) {
				return null;
			}

			ArrayList<Collect> listCollect = new ArrayList<Collect>();

			for (int i = 0; i < collectlist.getLength(); i++) {
				Node curNode = collectlist.item(i);
				NamedNodeMap nodeMap = curNode.getAttributes();

				Collect collectData = new Collect();

				fillCollect(nodeMap, collectData);

				listCollect.add(collectData);
			}

			RingListResult<Collect> retcollect = new RingListResult<Collect>();
			retcollect.items = listCollect;
			retcollect.hasMore = hasmore;
			retcollect.area = area;
			retcollect.baseUrl = baseurl;
			retcollect.sig = sig;

			return retcollect;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Opens the file, parses it as a collect list and closes the stream in finally, whether
	 * parseCollects returns a list or null. A missing file prints its trace and gives null.
	 */
	public static RingListResult<Collect> parseCollectsFromFile(String path) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path);
			// The return value is computed before finally runs, so the stream is closed only after
			// parsing has finished.
			return parseCollects(fis);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(fis);
		}

		return null;
	}

	/**
	 * Parses ring elements. Unlike artists and collections, each RingData item also gets the root
	 * baseurl, besides the copy stored on the result object.
	 */
	public static RingListResult<RingData> parseRings(InputStream stream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			if (null == factory) {
				return null;
			}
			disableExternalEntities(factory);
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();

			if (null == builder) {
				return null;
			}
			Document doc;
			if (null == stream) {
				return null;
			}

			doc = builder.parse(stream);

			if (null == doc) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (null == root) {
				return null;
			}

			boolean hasmore = false;
			String hasmoreStr = root.getAttribute("hasmore");
			if (hasmoreStr.equalsIgnoreCase("true")) {
				hasmore = true;
			}

			String area = root.getAttribute("area");
			String baseurl = root.getAttribute("baseurl");
			String sig = root.getAttribute("sig");

			NodeList ringlist = root.getElementsByTagName("ring");
			if (ringlist == null) {
				return null;
			}

			ArrayList<RingData> listRing = new ArrayList<RingData>();

			for (int i = 0; i < ringlist.getLength(); i++) {
				Node curNode = ringlist.item(i);
				NamedNodeMap nodeMap = curNode.getAttributes();

				RingData ringData = new RingData();
				// fillRing does not touch the base URL, so this value survives the fill below.
				ringData.setBaseUrl(baseurl);
				fillRing(nodeMap, ringData);

				listRing.add(ringData);
			}

			RingListResult<RingData> retring = new RingListResult<RingData>();
			retring.items = listRing;
			retring.hasMore = hasmore;
			retring.area = area;
			retring.baseUrl = baseurl;
			retring.sig = sig;

			return retring;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Walks ring elements as parseRings does, but builds MakeRingData. fillRing accepts these as
	 * RingData, and four extra fields are then read from the same element's attributes.
	 */
	public static RingListResult<MakeRingData> parseMakeRings(InputStream stream) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			if (null == factory) {
				return null;
			}
			disableExternalEntities(factory);
			DocumentBuilder builder;

			builder = factory.newDocumentBuilder();

			if (null == builder) {
				return null;
			}
			Document doc;
			if (null == stream) {
				return null;
			}

			doc = builder.parse(stream);

			if (null == doc) {
				return null;
			}
			Element root = doc.getDocumentElement();
			if (null == root) {
				return null;
			}

			boolean hasmore = false;
			String hasmoreStr = root.getAttribute("hasmore");
			if (hasmoreStr.equalsIgnoreCase("true")) {
				hasmore = true;
			}

			String area = root.getAttribute("area");
			String baseurl = root.getAttribute("baseurl");
			String sig = root.getAttribute("sig");

			NodeList ringlist = root.getElementsByTagName("ring");
			if (ringlist == null) {
				return null;
			}

			ArrayList<MakeRingData> listRing = new ArrayList<MakeRingData>();
			Logger.info("DataParse", "parseContent: listRing size = " + listRing.size());
			for (int i = 0; i < ringlist.getLength(); i++) {
				Node curNode = ringlist.item(i);

				NamedNodeMap nodeMap = curNode.getAttributes();

				MakeRingData ringData = new MakeRingData();
				ringData.setBaseUrl(baseurl);
				fillRing(nodeMap, ringData);

				// These extra fields are read from the same attribute map after fillRing, so they
				// do not affect the shared ring fields.
				ringData.makeName = DeviceInfo.getStringAttr(nodeMap, "date");
				ringData.makeType = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "upload"), 0);
				ringData.makeTime = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "makeType"), 0);
				ringData.localPath = DeviceInfo.getStringAttr(nodeMap, "localPath");

				listRing.add(ringData);
			}

			RingListResult<MakeRingData> retring = new RingListResult<MakeRingData>();
			retring.items = listRing;
			retring.hasMore = hasmore;
			retring.area = area;
			retring.baseUrl = baseurl;
			retring.sig = sig;
			return retring;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return null;
	}

	// Keeps the parser from loading external entities and DTDs; features the parser does not support are skipped.
	private static void disableExternalEntities(DocumentBuilderFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (ParserConfigurationException ignored) {
			}
		}
	}

	/**
	 * Copies one artist element's attributes into the bean. The flag is read from the camel-case
	 * attribute isNew, while fillCollect reads lowercase isnew, so the two elements are not
	 * interchangeable. sale passes 100 as parseInt's second argument.
	 */
	private static void fillArtist(NamedNodeMap nodeMap, Artist artist) {
		artist.pic = DeviceInfo.getStringAttr(nodeMap, "pic");
		artist.isNew = DeviceInfo.getBooleanAttr(nodeMap, "isNew", false);
		artist.sale = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "sale"), 100);
		artist.work = DeviceInfo.getStringAttr(nodeMap, "work");
		artist.name = DeviceInfo.getStringAttr(nodeMap, "name");
		artist.id = DeviceInfo.getStringAttr(nodeMap, "id");
	}

	/**
	 * Copies one collect element's attributes into the bean; every field except isNew stays a
	 * string.
	 */
	private static void fillCollect(NamedNodeMap nodeMap,
			Collect collectData) {
		collectData.pic = DeviceInfo.getStringAttr(nodeMap, "pic");
		collectData.artist = DeviceInfo.getStringAttr(nodeMap, "artist");
		collectData.title = DeviceInfo.getStringAttr(nodeMap, "title");
		collectData.content = DeviceInfo.getStringAttr(nodeMap, "content");
		collectData.time = DeviceInfo.getStringAttr(nodeMap, "time");
		collectData.isNew = DeviceInfo.getBooleanAttr(nodeMap, "isnew", false);
		collectData.fav = DeviceInfo.getStringAttr(nodeMap, "fav");
		collectData.id = DeviceInfo.getStringAttr(nodeMap, "id");
	}

	/**
	 * Maps the short ring attribute names onto RingData fields. The three audio variants
	 * (hbr/hurl, lbr/lurl, mp3br/mp3url) each set a bitrate and URL pair through setters, while
	 * the remaining ids, dates, prices and states go straight into public fields. price and
	 * ctprice pass 200 as parseInt's second argument, where the other numbers pass 0.
	 */
	private static void fillRing(NamedNodeMap nodeMap, RingData ringData) {
		ringData.name = DeviceInfo.getStringAttr(nodeMap, "name");
		ringData.artist = DeviceInfo.getStringAttr(nodeMap, "artist");
		ringData.duration = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "duration"), 0);
		ringData.score = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "score"), 0);
		ringData.playCount = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "playcnt"), 0);
		ringData.rid = DeviceInfo.getStringAttr(nodeMap, "rid");
		ringData.bdUrl = DeviceInfo.getStringAttr(nodeMap, "bdurl");
		ringData.setHqAacBitrate(IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "hbr"), 0));
		ringData.setHqAacUrl(DeviceInfo.getStringAttr(nodeMap, "hurl"));
		ringData.setAacBitrate(IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "lbr"), 0));
		ringData.setAacUrl(DeviceInfo.getStringAttr(nodeMap, "lurl"));
		ringData.setMp3Bitrate(IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "mp3br"), 0));
		ringData.setMp3Url(DeviceInfo.getStringAttr(nodeMap, "mp3url"));
		// isnew is parsed as an int here, whereas Artist and Collect read it through
		// getBooleanAttr.
		ringData.isNew = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "isnew"), 0);
		ringData.cmccId = DeviceInfo.getStringAttr(nodeMap, "cid");
		ringData.cmccValidDate = DeviceInfo.getStringAttr(nodeMap, "valid");
		ringData.singerId = DeviceInfo.getStringAttr(nodeMap, "singerId");
		ringData.price = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "price"), 200);
		// Field and attribute names differ here (cmccState reads hasmedia, ctccState reads
		// cthasmedia), so search by attribute name when tracing server data.
		ringData.cmccState = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "hasmedia"), 0);
		ringData.ctccId = DeviceInfo.getStringAttr(nodeMap, "ctcid");
		ringData.ctccValidDate = DeviceInfo.getStringAttr(nodeMap, "ctvalid");
		ringData.ctPrice = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "ctprice"), 200);
		ringData.ctccState = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "cthasmedia"), 0);
		ringData.ctccFeeType = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "ctvip"), 0);
		ringData.wavUrl = DeviceInfo.getStringAttr(nodeMap, "wavurl");
		ringData.cuccFeeType = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "cuvip"), 0);
		ringData.cuFtp = DeviceInfo.getStringAttr(nodeMap, "cuftp");
		ringData.cuccId = DeviceInfo.getStringAttr(nodeMap, "cucid");
		ringData.cuccSid = DeviceInfo.getStringAttr(nodeMap, "cusid");
		ringData.cuccUrl = DeviceInfo.getStringAttr(nodeMap, "cuurl");
		ringData.cuccValidDate = DeviceInfo.getStringAttr(nodeMap, "cuvalid");
		ringData.hasShow = IntParser.parseInt(DeviceInfo.getStringAttr(nodeMap, "hasshow"), 0);
	}
}
