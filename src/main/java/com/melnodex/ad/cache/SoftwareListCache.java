/*
 * BaseCache specialization whose read opens the file at cacheDir plus cacheName and parses it with
 * SoftwareFamily.parseXml; a missing file or a parse failure yields null, and the stream is closed
 * either way.
 */
package com.melnodex.ad.cache;

import com.melnodex.base.bean.SoftwareInfo;
import com.melnodex.util.BaseCache;
import com.melnodex.util.FileUtils2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

class SoftwareListCache extends BaseCache<ArrayList<SoftwareInfo>>{
	SoftwareListCache(String name) {
		super(name);
	}
	
	public ArrayList<SoftwareInfo> read() {
		ArrayList<SoftwareInfo> softwares = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(cacheDir + cacheName);
			softwares = SoftwareFamily.parseXml(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(in);
		}
		return softwares;
	}
}
