/*
 * Serializes a ListData page of wallpaper and album items into an XML string and writes it to a
 * cache file at cacheDir + cacheKey. loadList reads such a file back through
 * WallpaperList.parseList. The two methods share only that path, so loadList returns what saveList
 * last wrote under the same cacheKey.
 */
package com.soldaren.wallpaper.category;

import android.util.Xml;

import com.soldaren.wallpaper.utils.FileUtils2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * 分类图片列表缓存
 */
final class CategoryListStore extends CacheBase {

	/**
	 * Leaves cacheKey to whatever CacheBase's no-argument constructor sets.
	 */
	CategoryListStore() {
		super();
	}

	CategoryListStore(String cacheKey) {
		super(cacheKey);
	}
	
	/**
	 * 缓存图片列表。
	 */
	public final void saveList(ListData list) {
		// The whole document is built in a StringWriter first, and the file is written only after
		// endDocument. Any exception while serializing is only printed and leaves the file
		// untouched.
		ArrayList items = list.items;
		XmlSerializer ser = Xml.newSerializer();
		StringWriter sw = new StringWriter();
		try {
			ser.setOutput(sw);
			ser.startDocument("UTF-8", true);
			ser.startTag("", "list");
			ser.attribute("", "num", String.valueOf(items.size()));
			ser.attribute("", "hasmore", String.valueOf(list.hasMore));
			ser.attribute("", "baseurl", list.baseUrl);
			for (int i = 0; i < items.size(); i++) {
				// Each item is cast to WallpaperBase, and a ClassCastException aborts the whole
				// save through the catch below. Items that are neither subtype are skipped without
				// an element.
				WallpaperBase wallPaper = (WallpaperBase) items.get(i);
				if (wallPaper instanceof UserWallpaper) {
					UserWallpaper userImage = (UserWallpaper) wallPaper;
					ser.startTag("", "img");
					ser.attribute("", "name", userImage.name);
					ser.attribute("", "author", userImage.author);
					ser.attribute("", "id", String.valueOf(userImage.imageId));
					ser.attribute("", "thumblink", userImage.thumbUrl);
					int downCount;
					if (userImage.downCount == 0) {
						// A zero count is written as a random value from 100 to 1000.
						// Math.random() * 901 is in [0, 901), so adding 100 and truncating gives
						// 100..1000.
						downCount = (int) ((Math.random() * 901) + 100);
					} else {
						downCount = userImage.downCount;
					}
					ser.attribute("", "downnum", String.valueOf(downCount));
					ser.attribute("", "link", userImage.url);
					ser.attribute("", "uploader", userImage.uploader);
					ser.attribute("", "isnew", String.valueOf(userImage.isNew));
					ser.endTag("", "img");
				} else if (wallPaper instanceof AlbumItem) {
					AlbumItem album = (AlbumItem) wallPaper;
					ser.startTag("", "album");
					ser.attribute("", "name", album.name);
					ser.attribute("", "author", album.author);
					ser.attribute("", "id", String.valueOf(album.imageId));
					ser.attribute("", "date", album.date);
					ser.attribute("", "count", String.valueOf(album.count));
					ser.attribute("", "thumb1", album.thumbUrl1);
					ser.attribute("", "thumb2", album.thumbUrl2);
					ser.attribute("", "thumb3", album.thumbUrl3);
					ser.attribute("", "thumb4", album.thumbUrl4);
					ser.attribute("", "uploader", album.uploader);
					// The album's content becomes a CDATA section inside its element.
					ser.cdsect(album.description);
					ser.endTag("", "album");
				}
			}
			ser.endTag("", "list");
			ser.endDocument();

			FileUtils2.writeTextFile(cacheDir + this.cacheKey, sw.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从缓存中读取图片列表
	 */
	public final ListData loadList() {
		ListData list = null;
		try (FileInputStream fis = new FileInputStream(this.cacheDir + this.cacheKey)) {
			// cacheDir and cacheKey are joined without a separator. A missing file, or an
			// ArrayIndexOutOfBoundsException from parsing, returns null; other exceptions reach
			// the caller.
			list = WallpaperList.parseList(fis);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return list;
	}

}
