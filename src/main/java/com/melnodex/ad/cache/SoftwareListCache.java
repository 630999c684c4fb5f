package com.melnodex.ad.cache;

import com.melnodex.base.bean.SoftwareInfo;
import com.melnodex.util.BaseCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

class SoftwareListCache extends BaseCache<ArrayList<SoftwareInfo>>{
	SoftwareListCache(String name) {
		super(name);
	}
	
	public ArrayList<SoftwareInfo> read() {
		ArrayList<SoftwareInfo> p = null;
		try {
			p = SoftwareFamily.parseXml(new FileInputStream(cacheDir + cacheName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return p;
	}
}
