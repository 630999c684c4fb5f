/*
 * Stores a keyword list as a small XML file at cacheDir + cacheKey and reads it back through
 * KeywordLoader.parseKeywords.
 */
package com.soldaren.wallpaper.category;

import android.util.Xml;

import com.soldaren.wallpaper.utils.FileUtils2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

final class KeyListCache extends CacheBase{		
	KeyListCache() {
		
	}	
	
	KeyListCache(String cacheKey) {
		super(cacheKey);
	}

	/**
	 * A null list writes nothing. The document, a root whose num is the count plus one key element
	 * per keyword in txt, is built in memory before writing. An exception, such as from a
	 * non-String entry, is only printed and leaves the file as it was.
	 */
	public final void save(ArrayList keywords) {
		if(keywords == null){
			return;
		}
		
		XmlSerializer serializer = Xml.newSerializer();
        StringWriter xml = new StringWriter();
		try {
			serializer.setOutput(xml);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "root");
			serializer.attribute("", "num", String.valueOf(keywords.size()));
			for (int i = 0; i < keywords.size(); i++) {
				String keyword = (String) keywords.get(i);
				serializer.startTag("", "key");
				serializer.attribute("", "txt", keyword);
				serializer.endTag("", "key");
			}
			serializer.endTag("", "root");
			serializer.endDocument();
			
			String path = cacheDir + cacheKey;
			FileUtils2.writeTextFile(path, xml.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	/**
	 * A missing file gives null.
	 */
	public final ArrayList load() {
		ArrayList keyWords = null;
        try (FileInputStream fis = new FileInputStream(cacheDir + cacheKey)) {
            keyWords = KeywordLoader.parseKeywords(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }       
		return keyWords;
	}

}
