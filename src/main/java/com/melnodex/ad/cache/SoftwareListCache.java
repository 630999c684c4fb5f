package com.melnodex.ad.cache;

import com.melnodex.base.bean.SoftwareInfo;
import com.melnodex.util.BaseCache;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

class SoftwareListCache extends BaseCache<ArrayList<SoftwareInfo>>{
	SoftwareListCache(String name) {
		super(name);
	}
	
	public ArrayList<SoftwareInfo> read() {
		ArrayList<SoftwareInfo> p = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(cacheDir + cacheName);
			p = SoftwareFamily.parseXml(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return p;
	}
}
